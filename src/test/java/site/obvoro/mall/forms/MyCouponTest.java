/*
 * Checks the buyer's coupon pages, and the applying of coupons to orders, against data that setUp
 * writes before any test. The data holds eleven coupon headers from supplier 450011, coupon rows
 * for customers K1 and K2, supplier and customer records, and link cards. It also holds a saved
 * supplier for user 45000101, four parts, and two K2 orders. Tests open pages through TestHost and
 * read the HTML, the coupon codes that CODE pulls out and the part codes that parts pulls out. The
 * confirm tests then read coupon status and order lines back from the database. Several requests
 * rely on the supplier, document or customer left by an earlier request of the same user.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static site.obvoro.mall.TestHost.all;
import static site.obvoro.mall.TestHost.body;
import static site.obvoro.mall.TestHost.enc;
import static site.obvoro.mall.TestHost.parts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.mall.TestDb;
import site.obvoro.mall.TestHost;

/**
 * The buyer's coupons: supplier 450011 (M45 in the buyers' books) issues coupons to buyer 450001 (its
 * customer K1) and buyer 450002 (its customer K2). K1 holds two coupons in force (a discount and a gift), a used cash
 * coupon and an expired one; K2 holds the coupons applied to its documents DE450002001 and DE450002002.
 */
public class MyCouponTest {
    /**
     * Captures the coupon code from each choice input on the selectCoupon page.
     */
    private static final Pattern CODE = Pattern.compile("name='code' value='(YHQ\\d+)'");
    /** A gift coupon: buy A-01 for 50 (one gift for each 50), pick G-01 or G-02. */
    private static final String GIFT = "{\"head\":{\"Amount_\":50,\"Num_\":0},\"body\":[{\"PartCode_\":\"A-01\",\"IsFree_\":false},"
            + "{\"PartCode_\":\"G-01\",\"Num_\":1,\"IsFree_\":true},{\"PartCode_\":\"G-02\",\"Num_\":1,\"IsFree_\":true}]}";
    /**
     * Spend 100 and get 20 off. Five coupons share this config, and one of them is expired.
     */
    private static final String CASH = "{\"head\":{\"Amount_\":100,\"CouponAmount_\":20}}";
    /**
     * User 45000101, whose saved supCode M45 lets FrmMyCoupon name the supplier without one in the
     * request.
     */
    private static IHandle buyer;

    @BeforeAll
    public static void setUp() {
        buyer = TestDb.handle("450001", "45000101");
        // The headers must exist before the execute below, whose insert-select copies codes
        // YHQ450011 to YHQ450017 from t_coupon_h into K2's coupon rows.
        coupon("YHQ450001", "全场85折", "couponRebate", "{\"head\":{\"Amount_\":100,\"Discount_\":0.85}}", 0);
        coupon("YHQ450002", "扳手送毛巾", "couponCombination", GIFT, 0);
        coupon("YHQ450003", "满100减20", "couponRebate", CASH, 0);
        // YHQ450004 is K1's expired coupon. Its row keeps Status_ 0, so only the header's end date
        // puts it under the expired tab.
        coupon("YHQ450004", "满200减10", "couponRebate", "{\"head\":{\"Amount_\":200,\"CouponAmount_\":10}}", -1);
        coupon("YHQ450011", "满100减20", "couponRebate", CASH, 0);
        coupon("YHQ450012", "扳手送毛巾", "couponCombination", GIFT, 0);
        coupon("YHQ450013", "满1000减100", "couponRebate", "{\"head\":{\"Amount_\":1000,\"CouponAmount_\":100}}", 0);
        // YHQ450014 is expired, so selectCoupon must not offer it to K2.
        coupon("YHQ450014", "满100减20", "couponRebate", CASH, -1);
        coupon("YHQ450015", "满100减20", "couponRebate", CASH, 0);
        coupon("YHQ450016", "满100减20", "couponRebate", CASH, 0);
        coupon("YHQ450017", "扳手送毛巾", "couponCombination", GIFT, 0);
        // K1 gets 001 and 002 unused, 003 used on a fixed date, and 004 unused but expired. The
        // between range compares codes of equal length as strings, so it picks all seven K2
        // coupons. DE450002001 totals 150 + 30 = 180, of which 150 is A-01; DE450002002 totals
        // 200, all of it A-01.
        TestDb.execute(buyer,
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('450001','M45','四五商','450011'),"
                        + " ('450002','M45','四五商','450011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,CusType_) values ('450011','K1','甲','450001','1'),"
                        + " ('450011','K2','乙','450002','1')",
                "insert into s_link_card (CorpNo_,CusCorpNo_,CardNo_) values ('450011','450001','LC45001'),"
                        + " ('450011','450002','LC45002')",
                "insert into s_mall_config (CorpNo_,UserCode_,Key_,Value_) values ('450001','45000101','supCode','M45')",
                "insert into PartInfo (CorpNo_,Code_,Desc_,Spec_,Unit_,Brand_,Class1_,Class2_,PYCode_,OutUP_,OutUP2_,"
                        + "Stock_,SalesStatus_) values ('450011','A-01','扳手','12mm','把','B45','工具','扳手','BS',50,48,9,1),"
                        + " ('450011','A-02','钳子','','把','B45','工具','钳子','QZ',30,28,9,1),"
                        + " ('450011','G-01','毛巾','','条','B45','赠品','毛巾','MJ',5,4,9,1),"
                        + " ('450011','G-02','手套','','副','B45','赠品','手套','ST',6,5,9,1)",
                "insert into CusShareBrand (CorpNo_,CusCode_,Brand_) values ('450011','K1','B45'),('450011','K2','B45')",
                "insert into t_coupon_b (CorpNo_,Code_,It_,Status_,CusCode_,VineCorp_,UseDate_) values"
                        + " ('450011','YHQ450001',1,0,'K1','450001',null), ('450011','YHQ450002',1,0,'K1','450001',null),"
                        + " ('450011','YHQ450003',1,1,'K1','450001','2024-05-06 10:00:00'),"
                        + " ('450011','YHQ450004',1,0,'K1','450001',null)",
                "insert into t_coupon_b (CorpNo_,Code_,It_,Status_,CusCode_,VineCorp_) select '450011',Code_,1,0,'K2','450002'"
                        + " from t_coupon_h where CorpNo_='450011' and Code_ between 'YHQ450011' and 'YHQ450017'",
                "insert into TranDEH (CorpNo_,TBNo_,TBDate_,CusCorpNo_,CusCode_,Status_,AppUser_) values"
                        + " ('450011','DE450002001',curdate(),'450002','K2',0,'45000299'),"
                        + " ('450011','DE450002002',curdate(),'450002','K2',0,'45000299')",
                "insert into TranDEB (CorpNo_,TBNo_,It_,PartCode_,Desc_,Num_,OriUP_,OriAmount_) values"
                        + " ('450011','DE450002001',1,'A-01','扳手',3,50,150), ('450011','DE450002001',2,'A-02','钳子',1,30,30),"
                        + " ('450011','DE450002002',1,'A-01','扳手',4,50,200)");
    }

    /** A published coupon in force today, or expired when {@code days} < 0. */
    private static void coupon(String code, String subject, String couponClass, String config, int days) {
        // The coupon begins 60 days ago and ends 30 days ahead, or ends yesterday when days < 0;
        // the interval is bound as a parameter.
        TestDb.update(buyer, "insert into t_coupon_h (CorpNo_,Code_,Subject_,BeginDate_,EndDate_,Final_,Status_,Num_,"
                + "Class_,Config_) values ('450011',?,?,curdate() - interval 60 day,curdate() + interval ? day,1,1,1,?,?)",
                code, subject, days < 0 ? -1 : 30, couponClass, config);
    }

    private static IHandle user(String corpNo, String no) {
        // The user code is the corp number followed by no; for example, ("450002", "03") gives
        // 45000203.
        return TestDb.handle(corpNo, corpNo + no);
    }

    /**
     * Returns the lines of supplier 450011's document in item order; the buyer handle serves only
     * as a connection.
     */
    private static MysqlQuery lines(String tbNo) {
        MysqlQuery ds = new MysqlQuery(buyer);
        ds.add("select * from TranDEB where CorpNo_='450011' and TBNo_=? order by It_");
        ds.addParam(tbNo);
        ds.openReadonly();
        return ds;
    }

    private static int status(String code) {
        MysqlQuery ds = new MysqlQuery(buyer);
        ds.add("select Status_ from t_coupon_b where CorpNo_='450011' and Code_=?");
        ds.addParam(code);
        ds.openReadonly();
        // Each code has one row (It_ 1), so the first row's status is the coupon's status.
        return ds.getInt("Status_");
    }

    @Test
    public void myCouponsByStatus() {
        String unused = body(buyer, "FrmMyCoupon");
        // No supCode is sent, so the name comes from 45000101's saved mall setting.
        assertTrue(unused.contains("value='四五商' readonly"), unused);
        // Discount_ 0.85 is shown as 8.5 折.
        assertTrue(unused.contains("<span class='number'>8.5<i>折</i></span><span class='numberDescribe'>折扣卷</span>"), unused);
        // The gift coupon's Amount_ of 50 becomes 满50可用.
        assertTrue(unused.contains("<i class='isFree freeType'>赠</i></span><span class='numberDescribe'>满50可用</span>"), unused);
        assertTrue(unused.contains("<a href='TFrmProSearch.useCoupon?couponCode=YHQ450001'>立即使用</a>")
                && unused.contains("<a href='TFrmProSearch.useCoupon?couponCode=YHQ450002'>立即使用</a>"), unused);
        // YHQ450003 is used and YHQ450004 is expired, so neither appears in the unused list.
        assertFalse(unused.contains("YHQ450003") || unused.contains("YHQ450004"), unused);

        String used = body(buyer, "FrmMyCoupon?Status_=1&submit=search");
        // This is YHQ450003's CASH config, 20 off at 100, with its fixed use date below.
        assertTrue(used.contains("<i>￥</i>20</span><span class='numberDescribe'>满100可用</span>"), used);
        assertTrue(used.contains("使用时间：2024-05-06 10:00:00") && !used.contains("立即使用"), used);
        assertFalse(used.contains("折扣卷") || used.contains("满200可用"), used);

        String expired = body(buyer, "FrmMyCoupon?Status_=-2&submit=search");
        // YHQ450004: 10 off at 200.
        assertTrue(expired.contains("<i>￥</i>10</span><span class='numberDescribe'>满200可用</span>"), expired);
        assertTrue(expired.contains("<div class='endDate hasuse'>已失效</div>"), expired);
        assertFalse(expired.contains("满100可用") || expired.contains("折扣卷"), expired);
    }

    @Test
    public void phoneMyCouponsByStatusTab() {
        IHandle handle = user("450001", "02");
        String unused = body(handle, "FrmMyCoupon?device=phone&supCode=M45");
        assertTrue(unused.contains("<a class='active' href='FrmMyCoupon?status=0'>未使用</a>"), unused);
        // The discount shows as it does on desktop, and the gift coupon has its use link.
        assertTrue(unused.contains("8.5<i>折</i>") && unused.contains("TFrmProSearch.useCoupon?couponCode=YHQ450002"), unused);
        // the supplier stays in the buffer for the tabs
        String used = body(handle, "FrmMyCoupon?device=phone&status=1");
        assertTrue(used.contains("<a class='active' href='FrmMyCoupon?status=1'>已使用</a>"), used);
        assertTrue(used.contains("<i>￥</i>20") && used.contains("使用时间：2024-05-06 10:00:00"), used);
        String expired = body(handle, "FrmMyCoupon?device=phone&status=-2");
        // Only 004 is expired; the coupons with a threshold of 100 are either unused or used.
        assertTrue(expired.contains("满200可用") && expired.contains("已失效") && !expired.contains("满100可用"), expired);
    }

    @Test
    public void useCouponListsThePartsItAppliesToAndSearchGoesOn() {
        IHandle handle = user("450001", "03");
        String body = body(handle, "TFrmProSearch.useCoupon?code=M45&couponCode=YHQ450002");
        assertTrue(body.contains("限时优惠：扳手送毛巾"), body);
        // A-01 is the gift coupon's only part with IsFree_ false; the G- parts are its gifts.
        assertEquals(List.of("A-01"), parts(body));
        assertTrue(body.contains("<form id='form2' method='post' action='TFrmProSearch.mallIndex'>")
                && body.contains("name='searchBox'"), body);
        // An unknown coupon code ends on the refusal text instead of a part list.
        assertTrue(body(handle, "TFrmProSearch.useCoupon?couponCode=NOPE").contains("您无法使用此优惠券！"));

        // A search from the coupon page is passed on to commoditySearch, with the supplier taken
        // from the request above.
        assertEquals("TFrmProSearch.commoditySearch?code=M45&submit=true",
                TestHost.redirect(handle, "TFrmProSearch.useCoupon?couponCode=YHQ450002&searchBox=" + enc("钳") + "&submit=search"));
        // The search text 钳 survives the redirect, which carries only code and submit, and matches
        // A-02 钳子.
        assertEquals(List.of("A-02"), parts(body(handle, "TFrmProSearch.commoditySearch?code=M45&submit=true")));
    }

    @Test
    public void phoneUseCouponListsThePartsItAppliesTo() {
        String body = body(user("450001", "04"), "TFrmProSearch.useCoupon?device=phone&code=M45&couponCode=YHQ450002");
        assertTrue(body.contains("<input type='hidden' name='couponCode' id='couponCode' value='YHQ450002'/>"), body);
        assertTrue(body.contains("限时优惠：扳手送毛巾"), body);
        assertEquals(List.of("A-01"), parts(body));
    }

    @Test
    public void selectCouponListsTheCouponsUsableOnTheDocument() {
        IHandle handle = user("450002", "01");
        // DE450002001 totals 180, of which 150 is A-01. YHQ450011 (spend 100) and YHQ450012 (spend
        // 50 on A-01) qualify, while YHQ450013 needs 1000 and YHQ450014 has expired.
        String body = body(handle, "FrmMyCoupon.selectCoupon?supCode=M45&tbNo=DE450002001&cusCode=K2");
        List<String> codes = all(CODE, body);
        assertTrue(codes.containsAll(List.of("YHQ450011", "YHQ450012")), codes.toString());
        assertFalse(codes.contains("YHQ450013") || codes.contains("YHQ450014"), codes.toString());
        assertTrue(body.contains("<form id='form2' method='post' action='FrmMyCoupon.confirmCoupon'>")
                && body.contains("name='tbNo' id='tbNo' value='DE450002001'") && body.contains("value='K2'"), body);
        assertTrue(body.contains("<a href='TFrmTranDE.modify'>修改</a>") && body.contains(">确定</a>"), body);

        // a gift coupon chosen: its card is checked and 确定 opens the gift picker
        body = body(handle, "FrmMyCoupon.selectCoupon?code=YHQ450012");
        assertTrue(body.contains("value='YHQ450012' checked"), body);
        assertTrue(body.contains("showFreePart('YHQ450012','DE450002001','K2')"), body);
    }

    @Test
    public void selectFreePartShowsTheLimitAndTheGifts() {
        IHandle handle = user("450002", "02");
        String page = "FrmMyCoupon.selectFreePart?supCode=M45&tbNo=DE450002001&cusCode=K2&couponCode=YHQ450012";
        String body = body(handle, page);
        // Num_ 0: one gift for each 50 of A-01 on the document (150)
        assertTrue(body.contains("您最多可以选择3个赠品！"), body);
        // Each gift value joins the part code and Num_ with a backtick, the form that
        // confirmFreePart reads as checkBoxName[].
        assertTrue(body.contains("value=\"G-01`1\"") && body.contains("value=\"G-02`1\""), body);
        assertEquals(List.of("G-01", "G-02"), parts(body));
        assertTrue(body.contains("<a href=\"TFrmProSearch.productDetail?partCode=G-01&supCode=M45\""), body);
        assertTrue(body.contains("javascript:confirmFreePart();"), body);

        body = body(handle, page + "&device=phone");
        assertTrue(body.contains("<a href=\"TFrmProSearch.productDetail?partCode=G-02&supCode=M45\" target=\"_blank\">"
                + "[赠品-手套] 手套"), body);
        assertEquals(200, TestHost.open(handle, "TFrmProSearch.productDetail?partCode=G-02&supCode=M45&device=phone").statusCode());
    }

    @Test
    public void confirmCouponAppliesItAndGoesOnToTheDocument() {
        IHandle handle = user("450002", "03");
        // Opens selectCoupon first, so that confirmCoupon finds this user's document context.
        body(handle, "FrmMyCoupon.selectCoupon?supCode=M45&tbNo=DE450002002&cusCode=K2");
        // Desktop goes back to the order's modify page, and phone goes to its confirm page.
        assertEquals("TFrmTranDE.modify",
                TestHost.redirect(handle, "FrmMyCoupon.confirmCoupon?tbNo=DE450002002&cusCode=K2&code=YHQ450015"));
        assertEquals("TFrmTranDE.confirm",
                TestHost.redirect(handle, "FrmMyCoupon.confirmCoupon?device=phone&tbNo=DE450002002&cusCode=K2&code=YHQ450016"));
        // Both cash coupons are marked used once they are applied.
        assertEquals(1, status("YHQ450015"));
        assertEquals(1, status("YHQ450016"));
        MysqlQuery lines = lines("DE450002002");
        // A cash coupon becomes its own order line: part code {09}, an amount of minus the
        // coupon's 20, and the coupon code in Remark_.
        assertTrue(lines.locate("Remark_", "YHQ450015"));
        assertEquals("{09}", lines.getString("PartCode_"));
        assertEquals(-20, lines.getDouble("OriAmount_"));
        assertTrue(lines.locate("Remark_", "YHQ450016"));

        // a used coupon: back to the choice, which tells why once
        assertEquals("FrmMyCoupon.selectCoupon",
                TestHost.redirect(handle, "FrmMyCoupon.confirmCoupon?tbNo=DE450002002&cusCode=K2&code=YHQ450015"));
        assertTrue(body(handle, "FrmMyCoupon.selectCoupon").contains("<div role='message'>此优惠券已使用，不允许再次使用！</div>"));
        assertFalse(body(handle, "FrmMyCoupon.selectCoupon").contains("role='message'"));
    }

    @Test
    public void confirmCouponWithoutChoiceAsksForOne() {
        IHandle handle = user("450002", "04");
        // selectCoupon first sets the document; the empty code then counts as no choice.
        body(handle, "FrmMyCoupon.selectCoupon?supCode=M45&tbNo=DE450002002&cusCode=K2");
        assertEquals("FrmMyCoupon.selectCoupon",
                TestHost.redirect(handle, "FrmMyCoupon.confirmCoupon?tbNo=DE450002002&cusCode=K2&code="));
        assertTrue(body(handle, "FrmMyCoupon.selectCoupon").contains("<div role='message'>请先选择优惠券！</div>"));
    }

    @Test
    public void confirmFreePartAppliesTheChosenGifts() {
        IHandle handle = user("450002", "05");
        // Opening the picker first sets the document context that the confirm uses.
        body(handle, "FrmMyCoupon.selectFreePart?supCode=M45&tbNo=DE450002002&cusCode=K2&couponCode=YHQ450017");
        // The field name is checkBoxName[] encoded, and G-02`2 asks for two G-02. DE450002002 has
        // 200 of A-01, so up to 4 gifts are allowed.
        assertEquals("{\"result\":true,\"message\":\"\"}", body(handle,
                "FrmMyCoupon.confirmFreePart?tbNo=DE450002002&cusCode=K2&code=YHQ450017&" + enc("checkBoxName[]") + "="
                        + enc("G-02`2")));
        // Applying gifts also marks the gift coupon as used.
        assertEquals(1, status("YHQ450017"));
        MysqlQuery lines = lines("DE450002002");
        assertTrue(lines.locate("PartCode_", "G-02"));
        assertEquals(2, lines.getDouble("Num_"));
        assertTrue(lines.getBoolean("IsFree_"));
        assertEquals("YHQ450017", lines.getString("Remark_"));
        assertFalse(lines.locate("PartCode_", "G-01"));
    }

    @Test
    public void confirmFreePartWithoutGiftsAsksForThem() {
        // The request is sent without checkBoxName[] and without an earlier selectFreePart visit
        // by this user.
        assertEquals("{\"result\":false,\"message\":\"请先选择需要的赠品\"}", body(user("450002", "06"),
                "FrmMyCoupon.confirmFreePart?tbNo=DE450002002&cusCode=K2&code=YHQ450017"));
    }
}
