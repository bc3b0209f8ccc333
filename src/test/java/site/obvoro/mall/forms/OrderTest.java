/*
 * Exercises the buyer's order pages in TFrmProSearch: the list with its progress tabs, the detail
 * view, and the updateStatus action that submits, revokes or cancels a document. setUp stores the
 * DE headers and lines at the supplier, along with a delivery address under the buyer and images
 * and logistics as JSON in s_mongo. The tests read pages through TestHost.body and read document
 * status straight from the database. updateStatus works on whichever document the same user last
 * opened in orderDetail, so each status test opens a detail first. It then calls updateStatus
 * through change and reads the status back with status.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static site.obvoro.mall.TestHost.body;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.other.MemoryBuffer;
import site.obvoro.common.core.BufferType;
import site.obvoro.mall.TestDb;
import site.obvoro.mall.TestHost;

/**
 * The buyer's orders: buyer 440001 (list and detail) and buyer 440002 (status changes) keep their DE documents
 * at supplier 440011, which they know as S44; each test signs in as its own user, so carts don't meet.
 */
public class OrderTest {
    /**
     * Captures the document number that follows the order-number label in the list and detail
     * markup.
     */
    private static final Pattern TBNO = Pattern.compile("订单单号：(DE\\w+)");
    /**
     * The supplier company that owns every DE document here. status uses it as CorpNo_.
     */
    private static final String SUP = "440011";

    @BeforeAll
    public static void setUp() {
        IHandle handle = TestDb.handle("440001", "44000101");
        // The rows cover each state the pages tell apart. DE4401 and DE4421 are drafts (Status_
        // 0). DE4402 is in effect with Process_ 0. DE4403 and DE4422 have Process_ 1. DE4404 has
        // Process_ 2, DE4405 Process_ 3, and DE4406 is cancelled (Status_ −1). DE4403 also has a
        // gift line priced 0 under promotion SP1.
        TestDb.execute(handle,
                "insert into s_ourinfo (CorpNo_,ShortName_,Name_) values ('440011','订货商','订货商有限公司')",
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('440001','S44','订货商','440011'),"
                        + " ('440002','S44','订货商','440011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,CusType_) values"
                        + " ('440011','K1','买方一','440001','1'), ('440011','K2','买方二','440002','1')",
                "insert into s_mall_config (CorpNo_,UserCode_,Key_,Value_) values ('440001','44000101','supCode','S44'),"
                        + " ('440001','44000102','supCode','S44'), ('440002','44000201','supCode','S44'),"
                        + " ('440002','44000202','supCode','S44')",
                "insert into TranDEH (CorpNo_,TBNo_,TBDate_,CusCorpNo_,CusCode_,Status_,Process_,TOriAmount_,Remark_,AppUser_)"
                        + " values ('440011','DE4401','2024-09-10','440001','K1',0,0,72,'','other'),"
                        + " ('440011','DE4402','2024-09-05','440001','K1',1,0,170.5,'','other'),"
                        + " ('440011','DE4403','2024-09-03','440001','K1',1,1,398,'','other'),"
                        + " ('440011','DE4404','2024-08-25','440001','K1',1,2,244.5,'分两批','other'),"
                        + " ('440011','DE4405','2024-08-10','440001','K1',1,3,130,'','other'),"
                        + " ('440011','DE4406','2024-08-01','440001','K1',-1,0,36,'','other'),"
                        + " ('440011','DE4421','2024-09-11','440002','K2',0,0,20,'','other'),"
                        + " ('440011','DE4422','2024-09-12','440002','K2',1,1,20,'','other')",
                "insert into TranDEB (CorpNo_,TBNo_,It_,PartCode_,Desc_,Spec_,Marque_,Num_,SpareNum_,ListUP_,GoodUP_,OriUP_,"
                        + "OriAmount_,SPNo_,Remark_) values"
                        + " ('440011','DE4401',1,'X-3','螺丝','M4','',10,0,12,7.2,7.2,72,'',''),"
                        + " ('440011','DE4402',1,'X-1','扳手','12mm','',5,0,25,16.5,16.5,82.5,'',''),"
                        + " ('440011','DE4402',2,'X-2','钢丝钳','8寸','',4,0,35,22,22,88,'',''),"
                        + " ('440011','DE4403',1,'X-4V','电钻','12V','X-4',2,0,299,199,199,398,'',''),"
                        + " ('440011','DE4403',2,'X-5','螺母','M6','',2,2,10,0,0,0,'SP1','买电钻赠'),"
                        + " ('440011','DE4404',1,'X-5','螺母','M6','',5,0,10,6.5,6.5,32.5,'',''),"
                        + " ('440011','DE4405',1,'X-1','扳手','12mm','',2,0,25,17.5,17.5,35,'',''),"
                        + " ('440011','DE4406',1,'X-5','螺母','M6','',6,0,10,6,6,36,'',''),"
                        + " ('440011','DE4421',1,'X-1','扳手','12mm','',1,0,25,20,20,20,'',''),"
                        + " ('440011','DE4422',1,'X-1','扳手','12mm','',1,0,25,20,20,20,'','')",
                "insert into TranDEBook (CorpNo_,TBNo_,Contact_,Mobile_,Address_) values"
                        + " ('440001','DE4403','刘仓管','13800440001','上海市仓储路8号')",
                "insert into s_mongo (CorpNo_,Collection_,Document_) values"
                        + " ('440011','partInfo','{\"corpNo_\":\"440011\",\"partCode_\":\"X-2\",\"mainImages_\":[\"https://img.test/x2.jpg\"]}'),"
                        + " ('440011','partInfo','{\"corpNo_\":\"440011\",\"partCode_\":\"X-4\",\"mainImages_\":[\"https://img.test/x4.jpg\"]}'),"
                        + " ('440011','TranDEH','{\"corpNo_\":\"440011\",\"tbNo_\":\"DE4404\",\"logistics_\":\"顺丰速运\",\"fastMail_\":\"SF4404\"}')");
    }

    /** The documents the list shows, in page order (an empty cart, kept hidden, included). */
    private static List<String> documents(String body) {
        // Gathers every number the pattern finds, in the order the page shows them.
        List<String> result = new ArrayList<>();
        Matcher matcher = TBNO.matcher(body);
        while (matcher.find())
            result.add(matcher.group(1));
        // Keeps only this test's DE44 numbers, which drops the empty cart the page also labels
        // with an order number.
        result.removeIf(tbNo -> !tbNo.startsWith("DE44"));
        return result;
    }

    private static int status(String tbNo) {
        // Reads Status_ as the supplier, since the header rows belong to 440011 rather than the
        // buyer.
        MysqlQuery ds = new MysqlQuery(TestDb.handle("440011", "44001101"));
        ds.add("select Status_ from TranDEH where CorpNo_=? and TBNo_=?");
        ds.addParam(SUP);
        ds.addParam(tbNo);
        ds.openReadonly();
        return ds.getInt("Status_");
    }

    /** Runs updateStatus as a footer button does and opens the detail it comes back to. */
    private static String change(IHandle handle, int status) {
        // updateStatus must redirect back to orderDetail. The follow-up request passes no tbNo, so
        // it shows the document this handle opened last.
        assertEquals("TFrmProSearch.orderDetail",
                TestHost.redirect(handle, String.format("TFrmProSearch.updateStatus?status=%s&supCorpNo=%s", status, SUP)));
        return body(handle, "TFrmProSearch.orderDetail");
    }

    @Test
    public void orderListsTheDocumentsOfTheProgressTab() {
        IHandle handle = TestDb.handle("440001", "44000101");
        String body = body(handle, "TFrmProSearch.order");
        // The default progress tab lists DE4401 to DE4405 newest date first and leaves out
        // cancelled DE4406.
        assertEquals(List.of("DE4401", "DE4402", "DE4403", "DE4404", "DE4405"), documents(body));
        // the most expensive part first, with its image, the number of parts, the total and the date
        assertTrue(body.contains("https://img.test/x2.jpg") && body.contains("钢丝钳,8寸"), body);
        // DE4402 has two lines, 82.5 and 88, so it shows 2 kinds of goods and a total of 170.5.
        // The 88 line comes first and brings its part's image.
        assertTrue(body.contains("共2种商品") && body.contains("总金额: 170.5") && body.contains("下单日期：2024-09-05"), body);
        assertTrue(body.contains("TFrmProSearch.orderDetail?tbNo=DE4402"), body);

        body = body(handle, "TFrmProSearch.order?status=0");
        // The status parameter selects by Process_: tab 0 holds DE4401 and DE4402, tab 1 holds
        // DE4403 and tab 2 holds DE4404.
        assertEquals(List.of("DE4401", "DE4402"), documents(body));
        assertTrue(body.contains("DE4401(草稿)") && body.contains("DE4402(生效)"), body);
        assertEquals(List.of("DE4403"), documents(body(handle, "TFrmProSearch.order?status=1")));
        assertEquals(List.of("DE4404"), documents(body(handle, "TFrmProSearch.order?status=2")));

        body = body(TestDb.handle("440002", "44000202"), "TFrmProSearch.order?status=2");
        // Buyer 440002's documents have Process_ 0 and 1, so its tab 2 is empty and shows the
        // no-data text.
        assertTrue(body.contains("暂无数据") && documents(body).isEmpty(), body);
    }

    @Test
    public void orderDetailShowsReceiverLinesTotalsLogisticsAndButtons() {
        IHandle handle = TestDb.handle("440001", "44000102");
        // DE4403 has Status_ 1 and Process_ 1. The receiver comes from the buyer's TranDEBook row.
        String body = body(handle, "TFrmProSearch.orderDetail?tbNo=DE4403");
        assertTrue(body.contains("刘仓管") && body.contains("13800440001") && body.contains("上海市仓储路8号"), body);
        assertTrue(body.contains("出货进度：等待出货") && body.contains("订单状态：生效状态"), body);
        // The line's part code is X-4V, but the image stored for X-4 shows, so the lookup goes
        // through Marque_.
        assertTrue(body.contains("https://img.test/x4.jpg") && body.contains("电钻,12V"), body);
        // The zero-priced line with SPNo_ and SpareNum_ set is tagged both as a promotion and as a
        // gift.
        assertTrue(body.contains("<span role='sales'>促销</span> <span role='spare'>赠</span> 螺母,M6"), body);
        // Quantity 4.0 is 2 + 2, and the total 398 is 398 + 0 for the free line.
        assertTrue(body.contains("共 2 件商品") && body.contains("数量： 4.0") && body.contains("共计：￥ 398"), body);
        // Once the supplier has taken the document (Process_ 1), no status buttons are offered.
        assertFalse(body.contains("updateStatus?"), body);

        body = body(handle, "TFrmProSearch.orderDetail?tbNo=DE4404");
        // Logistics company and tracking number come from the TranDEH document in s_mongo for
        // DE4404.
        assertTrue(body.contains("物流公司：顺丰速运") && body.contains("物流单号：SF4404"), body);
        assertTrue(body.contains("出货进度：部分出货") && body.contains("备注信息：分两批"), body);

        body = body(handle, "TFrmProSearch.orderDetail?tbNo=DE4402");
        // A document in effect that has not been taken yet (Process_ 0) can only be revoked back
        // to draft (status 0).
        assertTrue(body.contains("TFrmProSearch.updateStatus?status=0&supCorpNo=440011'>撤销"), body);

        // a draft offers cancel and submit, and becomes the cart the document pages edit
        body = body(handle, "TFrmProSearch.orderDetail?tbNo=DE4401");
        assertTrue(body.contains("updateStatus?status=-1&supCorpNo=440011'>取消订单")
                && body.contains("updateStatus?status=1&supCorpNo=440011'>提交订单"), body);
        // Opening the draft saved its number in this user's buffer for TFrmTranDE.modify, keyed by
        // user code. This is why each test signs in as a different user.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, "44000102", "TFrmTranDE.modify")) {
            assertEquals("DE4401", buff.getString("tbNo"));
        }
    }

    @Test
    public void updateStatusSubmitsRevokesAndCancels() {
        IHandle handle = TestDb.handle("440002", "44000201");
        // Opens DE4421 so that the updateStatus calls inside change act on it.
        body(handle, "TFrmProSearch.orderDetail?tbNo=DE4421");
        String body = change(handle, 1);
        assertTrue(body.contains("单据提交成功！") && body.contains("订单状态：生效状态") && body.contains(">撤销<"), body);
        // The page and the database agree after each step: draft 0, then submitted 1, then revoked
        // 0, then cancelled −1.
        assertEquals(1, status("DE4421"));

        body = change(handle, 0);
        assertTrue(body.contains("单据撤销成功！") && body.contains("订单状态：草稿状态") && body.contains(">提交订单<"), body);
        assertEquals(0, status("DE4421"));

        body = change(handle, -1);
        assertTrue(body.contains("单据作废成功！") && body.contains("订单状态：作废状态"), body);
        // A cancelled document offers no further status buttons.
        assertFalse(body.contains("updateStatus?"), body);
        assertEquals(-1, status("DE4421"));
        // the message is shown once
        assertFalse(body(handle, "TFrmProSearch.orderDetail").contains("单据作废成功！"));
    }

    @Test
    public void updateStatusRefusesWhatTheDocumentStateDoesNotAllow() {
        IHandle handle = TestDb.handle("440002", "44000202");
        body(handle, "TFrmProSearch.orderDetail?tbNo=DE4422");
        String body = change(handle, 0);
        // DE4422 has Process_ 1, so revoking is refused because the supplier has taken it, and
        // cancelling is refused because it is not a draft.
        assertTrue(body.contains("单据撤销失败，原因：单据 DE4422 供应商已接收，不能撤销！"), body);
        body = change(handle, -1);
        assertTrue(body.contains("单据作废失败，原因：单据 DE4422 不是草稿，不能作废！"), body);
        // Both refusals leave Status_ at 1.
        assertEquals(1, status("DE4422"));
    }
}
