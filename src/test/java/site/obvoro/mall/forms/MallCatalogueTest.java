/*
 * Checks the mall's home, catalogue and cart pages end to end against one data set that setUp
 * writes before any test. The data holds two supplier corps, the buyer's supplier and customer
 * records, and a link card for one supplier only. It also holds parts with sales statuses, a model
 * with sub-parts, per-customer-type prices, shared brands, an ad, a news item and an image
 * document. Each test opens form pages through TestHost and checks the HTML by substrings and by
 * the part codes that parts pulls out. Some tests also read the draft and cart rows back. Several
 * requests leave the supplier out and rely on an earlier request by the same user having named it.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static site.obvoro.mall.TestHost.body;
import static site.obvoro.mall.TestHost.enc;
import static site.obvoro.mall.TestHost.parts;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.mall.TestDb;
import site.obvoro.mall.TestHost;

/**
 * The mall home, the catalogue and the cart: buyer 410001 (its customer code K01 at both suppliers)
 * buys from 410011 (L41, linked by a link card, customer type 2) and 410012 (U41, no link card). Each test signs in
 * as its own user of the buyer, so carts, settings and search buffers don't meet.
 */
public class MallCatalogueTest {
    /**
     * Signs in as 41000101, the same user code that user("01") gives. setUp and the N41 insert use
     * it only as a connection for SQL.
     */
    private static IHandle buyer;

    @BeforeAll
    public static void setUp() {
        buyer = TestDb.handle("410001", "41000101");
        StringBuilder bulk = new StringBuilder();
        // Builds 26 bulk parts, Q-001 to Q-026, of brand BB and class 批量. That is one more than
        // the 25-part page, so the paging check sees 25 parts on page 1 and only Q-026 on page 2.
        // Each row ends in a comma, and the substring below cuts the last one.
        for (int i = 1; i <= 26; i++)
            bulk.append(String.format("('410011','Q-%03d','批量件%d','','个','BB','批量','批量二','QPJ',0,1,1,10,0,0,0,'',''),",
                    i, i));
        // By the data, K01 is customer type 2 at 410011, so A-001's type-2 row (18.5) is its
        // price. Z-001's brand BZ is not shared with K01, and A-OLD has SalesStatus_ -2. M-01 is a
        // model (Classify_ 1) whose sub-parts name it in Marque_. Among the shared parts, only
        // A-002 has Sales_ 1, and only A-001 and M-01 have PartViewTop_ 1.
        TestDb.execute(buyer,
                "insert into s_ourinfo (CorpNo_,ShortName_,Name_) values ('410011','联商','联商有限公司'),"
                        + " ('410012','散商','散商有限公司')",
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('410001','L41','联商','410011'),"
                        + " ('410001','U41','散商','410012')",
                "insert into s_link_card (CorpNo_,CusCorpNo_,CardNo_) values ('410011','410001','LC410011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,CusType_) values ('410011','K01','买方','410001','2'),"
                        + " ('410012','K01','买方','410001','1')",
                "insert into PartInfo (CorpNo_,Code_,Desc_,Spec_,Unit_,Brand_,Class1_,Class2_,PYCode_,Classify_,ListUP_,"
                        + "OutUP_,Stock_,SalesStatus_,Sales_,PartViewTop_,Barcode_,Marque_) values"
                        + " ('410011','A-001','活动扳手','10寸','把','BA','工具','扳手','HDBS',0,30,20,5,1,0,1,'6900000000011',''),"
                        + " ('410011','A-002','套筒扳手','','套','BA','工具','扳手','TTBS',0,60,45,0,2,1,0,'',''),"
                        + " ('410011','A-003','老虎钳','','把','BB','工具','钳子','LHQ',0,25,15,8,3,0,0,'',''),"
                        + " ('410011','B-001','平垫圈','M8','包','BB','紧固件','垫圈','PDQ',0,5,3,100,3,0,0,'6900000000028',''),"
                        + " ('410011','M-01','电动扳手','','台','BA','电动','电扳','DDBS',1,0,0,0,2,0,1,'',''),"
                        + " ('410011','M-01-S','电动扳手','小号','台','BA','电动','电扳','DDBS',2,200,150,2,2,0,0,'6900000000035','M-01'),"
                        + " ('410011','M-01-L','电动扳手','大号','台','BA','电动','电扳','DDBS',2,300,220,0,2,0,0,'','M-01'),"
                        + " ('410011','A-OLD','旧扳手','','把','BA','工具','扳手','JBS',0,9,9,1,-2,0,0,'',''),"
                        + " ('410011','Z-001','未共享件','','个','BZ','工具','扳手','WGXJ',0,9,9,1,1,0,1,'',''),"
                        + bulk.substring(0, bulk.length() - 1) + ","
                        + " ('410012','U-001','散装灯','','只','UB','照明','灯','SZD',0,18,12,7,1,0,1,'','')",
                "insert into PartPrice (CorpNo_,PartCode_,CusType_,OriUP_) values ('410011','A-001',2,18.5),"
                        + " ('410011','A-001',1,19.5)",
                "insert into CusShareBrand (CorpNo_,CusCode_,Brand_) values ('410011','K01','BA'),('410011','K01','BB'),"
                        + " ('410012','K01','UB')",
                "insert into t_corp_ad (CorpNo_,Source_,SrcType_,FileUrl_) values ('410011','pc',5,'http://img.test/ad41.jpg')",
                "insert into t_journalism (CorpNo_,Title_,NewsUrl_,LinkUrl_,Value_,UpdateDate_) values"
                        + " ('410011','联商春季订货会','','','<p>欢迎</p>','2026-03-01 09:00:00')",
                "insert into s_mongo (CorpNo_,Collection_,Document_) values ('410011','partInfo',"
                        + " '{\"corpNo_\":\"410011\",\"partCode_\":\"A-001\",\"mainImages_\":[\"http://img.test/a001.jpg\"]}')");
    }

    /**
     * Gives each test its own user of the buyer; for example, "03" gives 41000103, the code the
     * cart test deletes by.
     */
    private static IHandle user(String no) {
        return TestDb.handle("410001", "410001" + no);
    }

    /**
     * Every value goes through enc, so an empty filter is sent as an empty parameter. Chinese
     * class names are percent-encoded the way the pages write them into their own links, which
     * lets the tests compare links directly.
     */
    private static String search(String brand, String class1, String class2, String text) {
        return String.format("brand=%s&class1=%s&class2=%s&searchBox=%s&submit=search", enc(brand), enc(class1),
                enc(class2), enc(text));
    }

    /**
     * Reads only supplier 410011's order headers whose AppUser_ is this handle's user, so one
     * test's drafts never show up in another test's count.
     */
    private static MysqlQuery documents(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from TranDEH where CorpNo_='410011' and AppUser_=?");
        ds.addParam(handle.getUserCode());
        ds.openReadonly();
        return ds;
    }

    private static String cart(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select TBNo_ from s_shopping where CorpNo_='410001' and UserCode_=? and TB_='DE'");
        ds.addParam(handle.getUserCode());
        ds.openReadonly();
        // An empty string means there is no cart record; if there are several, only the first
        // row's TBNo_ is returned.
        return ds.eof() ? "" : ds.getString("TBNo_");
    }

    @Test
    public void homeShowsClassesAdNewsAndGroupsBySalesStatus() {
        IHandle handle = user("01");
        String body = body(handle, "TFrmProSearch.mallIndex?code=L41");
        assertTrue(body.contains("TFrmProSearch.commoditySearch?" + search("", "工具", "", "")), body);
        assertTrue(body.contains(">紧固件</span>") && body.contains(">电动</span>"), body);
        assertTrue(body.contains("http://img.test/ad41.jpg"), body);
        assertTrue(body.contains("联商春季订货会") && body.contains("TFrmProSearch.newsDetails?title="), body);
        // Tabs 98 and 99 sit beside statuses 1 to 3; what they list is checked in
        // moreGoodsShowsOneSalesStatusTab.
        for (String status : new String[] { "98", "1", "2", "3", "99" })
            assertTrue(body.contains("TFrmProSearch.moreGoods?salesStatus=" + status + "&code=L41"), status);
        assertFalse(body.contains("salesStatus=4&"), body);
        // the part image comes from the partInfo collection, the price from the customer type's price
        assertTrue(body.contains("http://img.test/a001.jpg") && body.contains("进价<i>18.5</i>"), body);
        // a model shows the price range of its sub-parts; parts of unshared brands and stopped parts are not shown
        assertTrue(body.contains("进价<i>150.0-220.0</i>"), body);
        List<String> parts = parts(body);
        assertTrue(parts.containsAll(List.of("A-001", "A-002", "A-003", "B-001", "M-01")), parts.toString());
        // M-01-S is left out because only its model, M-01, is listed on the home page.
        assertFalse(parts.contains("Z-001") || parts.contains("A-OLD") || parts.contains("M-01-S"), parts.toString());

        // The request names no supplier, so the expected code=L41 depends on the mallIndex visit
        // above by the same user.
        assertEquals("TFrmProSearch.commoditySearch?code=L41&submit=true",
                TestHost.redirect(handle, "TFrmProSearch.mallIndex?searchBox=abc&submit=search"));
    }

    @Test
    public void phoneHomeShowsNewsNavigationAndRecommendedParts() {
        String body = body(user("02"), "TFrmProSearch.mallIndex?code=L41&device=phone");
        assertTrue(body.contains("TFrmProSearch.shopCar") && body.contains("联商春季订货会"), body);
        assertTrue(body.contains("TFrmProSearch.commodityClassification?salesStatus=99&"), body);
        // These are exactly the shared, unstopped parts with PartViewTop_ 1; Z-001 has the flag,
        // but its brand is not shared.
        assertEquals(List.of("A-001", "M-01"), parts(body));
    }

    @Test
    public void cartRefreshCreatesTheDocumentOnceAndShopCarOpensIt() throws Exception {
        IHandle handle = user("03");
        // Opening the home page by itself creates the draft order and the cart record.
        body(handle, "TFrmProSearch.mallIndex?code=L41");
        MysqlQuery docs = documents(handle);
        assertEquals(1, docs.size());
        String tbNo = docs.getString("TBNo_");
        assertEquals("410001", docs.getString("CusCorpNo_"));
        assertEquals(tbNo, cart(handle));
        // The two lines, 2 × 18.5 = 37 and 10 × 3 = 30, give the 合计：67 that the document page is
        // checked for.
        TestDb.update(handle, "insert into TranDEB (CorpNo_,TBNo_,It_,PartCode_,Desc_,Num_,OriUP_,OriAmount_) values"
                + " ('410011',?,1,'A-001','活动扳手',2,18.5,37), ('410011',?,2,'B-001','平垫圈',10,3,30)", tbNo, tbNo);

        // the cart record gone (as after choosing a supplier), the refresh finds the draft and refreshes it
        TestDb.execute(handle, "delete from s_shopping where CorpNo_='410001' and UserCode_='41000103'");
        body(handle, "TFrmProSearch.commoditySearch?code=L41");
        docs = documents(handle);
        assertEquals(1, docs.size());
        assertEquals(tbNo, docs.getString("TBNo_"));
        // The refreshed draft's receive date is set to three days from today.
        assertEquals(LocalDate.now().plusDays(3).toString(), docs.getString("ReceiveDate_"));
        assertEquals(tbNo, cart(handle));

        String page = TestHost.redirect(handle, "TFrmProSearch.shopCar");
        assertEquals("TFrmTranDE.modify", page);
        String body = body(handle, page);
        assertTrue(body.contains("单据编号：" + tbNo) && body.contains("合计：67"), body);
        assertTrue(body.contains("<td>A-001</td><td>活动扳手</td><td align='right'>2</td><td align='right'>18.5</td>"
                + "<td align='right'>37</td>") && body.contains("<td>B-001</td><td>平垫圈</td>"), body);
        // Viewing the cart through shopCar and then the document does not add a second draft.
        assertEquals(1, documents(handle).size());
    }

    @Test
    public void unknownSupplierEndsOnTheMessage() {
        IHandle handle = user("10");
        String page = TestHost.redirect(handle, "TFrmProSearch.mallIndex?code=NOPE");
        // An unknown code redirects to the order page, which shows a message naming the code.
        assertEquals("TFrmTranDE", page);
        assertTrue(body(handle, page).contains("<div role='message'>供应商 NOPE 不存在</div>"));
    }

    @Test
    public void phoneHeaderKeepsAQuotedSupplierNameInsideItsString() {
        // The name is bound as a parameter, so its apostrophe reaches the database as it is. N41
        // points at 410011, the linked supplier.
        TestDb.update(buyer, "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('410001','N41',?,'410011')",
                "O'Neil");
        String body = body(user("11"), "TFrmProSearch.mallIndex?code=N41&device=phone");
        assertTrue(body.contains("window.customAppHeader = 'O\\u0026#39;Neil<span"), body);
    }

    @Test
    public void commoditySearchFiltersShowsConditionsAndPages() {
        IHandle handle = user("04");
        String body = body(handle, "TFrmProSearch.commoditySearch?code=L41&" + search("BA", "工具", "", ""));
        // A-OLD is also BA and 工具 but is stopped, and M-01 is class 电动, so two parts remain.
        assertEquals(List.of("A-001", "A-002"), parts(body));
        assertTrue(body.contains(">品牌：BA</a>") && body.contains(">大类：工具</a>"), body);
        assertTrue(body.contains("<a href='?" + search("", "", "", "") + "'>清除条件</a>"), body);
        // The offered 钳子 link keeps brand BA, even though 钳子's only part, A-003, is brand BB.
        assertTrue(body.contains("<strong>中类</strong>") && body.contains("?" + search("BA", "工具", "钳子", "")), body);

        // There is no code here, so the supplier comes from the request above in this test.
        body = body(handle, "TFrmProSearch.commoditySearch?" + search("BB", "工具", "钳子", ""));
        assertEquals(List.of("A-003"), parts(body));
        assertTrue(body.contains(">中类：钳子</a>"), body);
        // The text 扳手 matches the three listed names that contain it. The stopped 旧扳手 and the
        // sub-parts named 电动扳手 are not listed.
        assertEquals(List.of("A-001", "A-002", "M-01"),
                parts(body(handle, "TFrmProSearch.commoditySearch?" + search("", "", "", "扳手"))));

        String page1 = body(handle, "TFrmProSearch.commoditySearch?" + search("BB", "批量", "", ""));
        assertEquals(25, parts(page1).size());
        assertTrue(page1.contains("var pageSize=25;"), page1);
        assertEquals(List.of("Q-026"), parts(body(handle, "TFrmProSearch.commoditySearch?" + search("BB", "批量", "", "") + "&pageno=2")));

        body = body(handle, "TFrmProSearch.commoditySearch?" + search("", "", "", "没有这种东西"));
        assertEquals(List.of(), parts(body));
        assertTrue(body.contains("暂无该种类商品，请重新选择条件进行搜索！"), body);
    }

    @Test
    public void phoneCatalogueFiltersByPriceAndBarcodeAndKeepsTheBrand() {
        IHandle handle = user("05");
        String page = "TFrmProSearch.commodityClassification?device=phone&code=L41&";
        // Of the shared parts, A-001 (out price 20, type price 18.5) and A-003 (15) lie between 10
        // and 20, while B-001 (3) and A-002 (45) do not.
        String body = body(handle, page + search("", "", "", "") + "&priceFrom=10&priceTo=20");
        assertEquals(List.of("A-001", "A-003"), parts(body));
        assertEquals(List.of("B-001"), parts(body(handle, page + "barcode=6900000000028")));
        // A barcode search finds a sub-part by its own barcode, although sub-parts are not listed
        // otherwise.
        assertEquals(List.of("M-01-S"), parts(body(handle, page + "barcode=6900000000035")));

        // Empty price bounds apply no price filter, which leaves brand BA, 工具 and 扳手: A-001 and
        // A-002.
        body = body(handle, page + search("BA", "工具", "扳手", "") + "&priceFrom=&priceTo=");
        assertEquals(List.of("A-001", "A-002"), parts(body));
        // 全部中类 keeps the brand, as 全部大类 and the class links do
        assertTrue(body.contains("\"?" + search("BA", "工具", "", "") + "\")'>全部中类</span>"), body);
        assertTrue(body.contains("\"?" + search("BA", "", "", "") + "\")'>全部大类</span>"), body);
    }

    @Test
    public void moreGoodsShowsOneSalesStatusTab() {
        IHandle handle = user("06");
        String body = body(handle, "TFrmProSearch.moreGoods?code=L41&salesStatus=3");
        // These are the two shared parts with SalesStatus_ 3; A-OLD's status of -2 gets no tab.
        assertEquals(List.of("A-003", "B-001"), parts(body));
        assertTrue(body.contains("class='active' onclick='window.location.href = \"TFrmProSearch.moreGoods?salesStatus=3\"'>特价"), body);
        assertFalse(body.contains("salesStatus=-2"), body);
        // Without code, the supplier comes from the first moreGoods request. By the data, 99 lists
        // A-002, the only shared part with Sales_ 1, and 98 lists the PartViewTop_ parts.
        assertEquals(List.of("A-002"), parts(body(handle, "TFrmProSearch.moreGoods?salesStatus=99")));
        assertEquals(List.of("A-001", "M-01"), parts(body(handle, "TFrmProSearch.moreGoods?salesStatus=98")));
    }

    @Test
    public void phoneSalesStatusListSavesAndRestoresUnderOneKey() {
        String body = body(user("07"), "TFrmProSearch.salesStatusList?device=phone&code=L41&salesStatus=2&searchBox=");
        // M-01's sub-parts also have status 2, but only the model is listed.
        assertEquals(List.of("A-002", "M-01"), parts(body));
        // The history key joins the page name with the buyer's corp number.
        assertTrue(body.contains("recoverHistory_new('main', 'salesStatusList_410001')"), body);
        assertTrue(body.contains("saveHistory_new(\"main\", \"salesStatusList_410001\""), body);
    }

    @Test
    public void productInfoAndModelPartsFromTheSavedSupplier() {
        IHandle handle = user("08");
        String body = body(handle, "TFrmProSearch.getProductInfo?supCode=L41&pattern=" + enc("品牌") + "&brand=BA");
        // Here sub-parts are listed along with their model, in part-code order. A-OLD and the BZ
        // part are left out.
        assertEquals(List.of("A-001", "A-002", "M-01", "M-01-L", "M-01-S"), parts(body));
        assertTrue(body.contains("recoverHistory_new('main', 'productInfo_410001')"), body);
        // There is no supCode, so the supplier saved by the request above is used.
        assertEquals(List.of("A-002"), parts(body(handle, "TFrmProSearch.getProductInfo?pattern=" + enc("促销")
                + "&salesStatus=99")));
        // The model's sub-parts come back as JSON, ordered by code.
        assertEquals("{\"partCodes\":[\"M-01-L\",\"M-01-S\"]}", body(handle, "TFrmProSearch.getPartList?partCode=M-01&supCode=L41"));
    }

    @Test
    public void withoutLinkCardPricesAreHidden() {
        IHandle handle = user("09");
        String body = body(handle, "TFrmProSearch.mallIndex?code=U41");
        // U41 has no link card, but K01 at 410012 still shares brand UB, so U-001 is listed.
        assertTrue(parts(body).contains("U-001"), body);
        // Only the list price 售价 (ListUP_ 18) is shown, with 未开放 in place of 进价.
        assertTrue(body.contains("售价<i>18.0</i>") && body.contains("未开放"), body);
        assertFalse(body.contains("进价"), body);
        // Again there is no code; the U41 visit above decides the supplier.
        body = body(handle, "TFrmProSearch.commoditySearch?" + search("", "", "", ""));
        assertEquals(List.of("U-001"), parts(body));
        assertFalse(body.contains("进价"), body);
    }
}
