/*
 * Tests the product detail page, the favourites list and the favourite add and cancel actions of
 * TFrmProSearch, each for PC and phone, plus the form's build method called directly. setUp seeds
 * two suppliers, only one of which has a link card for the buyer. It also adds shared brands,
 * plain parts, a model with two sub-parts, an image document in s_mongo, and three promotions.
 * Each test takes its own user from user, so favourites and per-user settings don't carry over.
 * Pages come back as HTML through TestHost.body, or as JSON through json, and collected checks the
 * PartCollect table directly.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static site.obvoro.mall.TestHost.body;
import static site.obvoro.mall.TestHost.enc;
import static site.obvoro.mall.TestHost.parts;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.Gson;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.Application;
import site.obvoro.common.pdm.entity.EasyDetail_Recoder;
import site.obvoro.mall.TestDb;

/**
 * A product's detail and the favourites: buyer 460001 (customer K01, type 1, at both suppliers) buys from
 * 460011 (L46, linked by a link card; a part with images and promotions, a model with two sub-parts) and 460012 (U46,
 * no link card). Each test signs in as its own user of the buyer, so favourites, carts and settings don't meet.
 */
public class ProductDetailTest {
    /**
     * The model's option definitions as stored in Option_: two values for the first option and one
     * for the second. The detail pages turn each value into a button.
     */
    private static final String OPTIONS = "{\"body\":[{\"Name_\":\"尺寸\",\"Option_\":\"小号,大号\"},"
            + "{\"Name_\":\"颜色\",\"Option_\":\"红色\"}]}";

    @BeforeAll
    public static void setUp() {
        // The link card exists only between 460011 and the buyer. CusShareBrand gives K01 brands
        // BA and BB at 460011 and UB at 460012, which covers every part inserted below.
        IHandle handle = TestDb.handle("460001", "46000101");
        TestDb.execute(handle,
                "insert into s_ourinfo (CorpNo_,ShortName_,Name_) values ('460011','四六商','四六商有限公司'),"
                        + " ('460012','散商','散商有限公司')",
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('460001','L46','四六商','460011'),"
                        + " ('460001','U46','散商','460012')",
                "insert into s_link_card (CorpNo_,CusCorpNo_,CardNo_) values ('460011','460001','LC460011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,CusType_) values ('460011','K01','买方','460001','1'),"
                        + " ('460012','K01','买方','460001','1')",
                "insert into PartInfo (CorpNo_,Code_,Desc_,Spec_,Unit_,Brand_,Class1_,Class2_,PYCode_,Classify_,ListUP_,"
                        + "OutUP_,Stock_,SalesStatus_,Marque_,Option_) values"
                        + " ('460011','D-001','活动扳手','10寸','把','BA','工具','扳手','HDBS',0,30,18,5,3,'',''),"
                        + " ('460011','D-002','平垫圈','M8','包','BB','紧固件','垫圈','PDQ',0,5,3,100,1,'',''),"
                        + " ('460011','DM-01','电动扳手','','台','BA','电动','电扳','DDBS',1,0,0,0,2,'','" + OPTIONS + "'),"
                        + " ('460011','DM-01-S','电动扳手','小号','台','BA','电动','电扳','DDBS',2,200,150,2,2,'DM-01',''),"
                        + " ('460011','DM-01-L','电动扳手','大号','台','BA','电动','电扳','DDBS',2,300,220,0,2,'DM-01',''),"
                        + " ('460012','U-001','散装灯','','只','UB','照明','灯','SZD',0,18,12,7,1,'','')",
                "insert into CusShareBrand (CorpNo_,CusCode_,Brand_) values ('460011','K01','BA'),('460011','K01','BB'),"
                        + " ('460012','K01','UB')",
                "insert into s_mongo (CorpNo_,Collection_,Document_) values ('460011','partInfo','{\"corpNo_\":\"460011\","
                        + "\"partCode_\":\"D-001\",\"mainImages_\":[\"http://img.test/d001-1.jpg\",\"http://img.test/d001-2.jpg\"],"
                        + "\"otherImages_\":[\"http://img.test/d001-real.jpg\"]}')",
                "insert into TranSPH (CorpNo_,TBNo_,SPType_,Subject_,Remark_,BeginDate_,EndDate_,Status_) values"
                        + " ('460011','SP46001',0,'八五折','工具类八五折','2020-01-01','2099-12-31',1),"
                        + " ('460011','SP46002',1,'买扳手送垫圈','','2020-01-01','2099-12-31',1),"
                        + " ('460011','SP46003',0,'草稿促销','','2020-01-01','2099-12-31',0)",
                "insert into TranSPB (CorpNo_,TBNo_,It_,PartCode_,Num_,Discount_,OriUP_,IsSpare_) values"
                        + " ('460011','SP46001',1,'D-002',1,0.85,2.55,0), ('460011','SP46001',2,'D-001',1,0.85,17,0),"
                        + " ('460011','SP46002',1,'D-001',1,1,18,0), ('460011','SP46002',2,'D-002',10,0,0,1),"
                        + " ('460011','SP46003',1,'D-001',1,0.5,10,0)");
    }

    private static IHandle user(String no) {
        // Builds the user code by appending the two-digit number, so "01" gives 46000101.
        return TestDb.handle("460001", "460001" + no);
    }

    private static Map<?, ?> json(IHandle handle, String page) {
        // Parses the JSON body into a Map. JSON true becomes Boolean, so it compares equal to the
        // Map.of values in the tests.
        return new Gson().fromJson(body(handle, page), Map.class);
    }

    /**
     * Checks the favourite row for this handle's user at supplier 460011 only, so favourites at
     * 460012 never count here.
     */
    private static boolean collected(IHandle handle, String partCode) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select UID_ from PartCollect where CorpNo_='460001' and UserCode_=? and SupCorpNo_='460011' and PartCode_=?");
        ds.addParam(handle.getUserCode());
        ds.addParam(partCode);
        ds.openReadonly();
        return !ds.eof();
    }

    @Test
    public void pcDetailShowsImagesPricesPromotionsModelAndFavourite() {
        IHandle handle = user("01");
        // User 01 gets an empty DE cart row and an existing favourite for D-001 before the page is
        // read.
        TestDb.execute(handle, "insert into s_shopping (CorpNo_,UserCode_,TB_,TBNo_,Count_) values ('460001','46000101','DE','DE-T01',0)",
                "insert into PartCollect (CorpNo_,UserCode_,SupCorpNo_,PartCode_) values ('460001','46000101','460011','D-001')");
        String body = body(handle, "TFrmProSearch.productDetail?partCode=D-001&supCode=L46");
        // Both main images go into the zoom area, and the other images are shown as the real-item
        // pictures.
        assertTrue(body.contains("<div class='shopZoom'>") && body.contains("<img src='http://img.test/d001-2.jpg'/>"), body);
        assertTrue(body.contains("<img src='http://img.test/d001-real.jpg'>"), body);
        // SalesStatus_ 3 on D-001 adds the special-offer tag ahead of the name and spec.
        assertTrue(body.contains("<span>[特价]</span><span>活动扳手</span><span>,10寸</span>"), body);
        // The buying price is OutUP_ 18 and the retail price is ListUP_ 30, each printed with one
        // decimal.
        assertTrue(body.contains("进货价：<i class='money'>￥18.0</i>") && body.contains("零售价：<i class='saleMoney'>￥30.0</i>"), body);
        assertTrue(body.contains("商品品牌：<i>BA</i>") && body.contains("商品系列：<i>工具,扳手,</i>"), body);
        // the discount promotion with this part's line only, the combination with all its lines; not the draft
        assertTrue(body.contains("促销包：单项打折") && body.contains("\"tbNo\":\"SP46001\",\"its\":\"2\""), body);
        assertTrue(body.contains("促销说明：工具类八五折") && body.contains("当前商品折扣: 0.85"), body);
        assertTrue(body.contains("促销包：组合优惠") && body.contains("促销说明：买扳手送垫圈"), body);
        // The combination lists its free line: D-002 at price 0, marked as a gift.
        assertTrue(body.contains("品名规格： 平垫圈，M8 单位： 包，单价：0<font color='red'>（送）</font>"), body);
        assertFalse(body.contains("草稿促销") || body.contains("SP46003"), body);
        // a favourite: the button cancels it, and the favourites box lists it with its stock (linked supplier)
        assertTrue(body.contains("<a class='collectBtn' onclick='cancelCollect(this,\"D-001\")'>"
                + "<img src='images/shopping_collected.png'><span>已收藏</span>"), body);
        // The stock and unit show because 460011 has a link card with the buyer.
        assertTrue(body.contains("库存量: <i>5 把</i>"), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=D-002&supCode=L46");
        assertTrue(body.contains("onclick='addCollect(this,\"D-002\")'><img src='images/shopping_collect.png'><span>收藏</span>"), body);
        // D-002 has no s_mongo document, so both image areas show their empty-state text.
        assertTrue(body.contains("暂无商品主图") && body.contains("暂无商品实物图片"), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=DM-01&supCode=L46");
        // The model has no price of its own, so it shows the range of its sub-parts' OutUP_: 150
        // for the small size and 220 for the large.
        assertTrue(body.contains("进货价：<i class='money'>￥150.0-220.0</i>"), body);
        assertTrue(body.contains("<div id='option1' class='option'><label for='property_尺寸'>尺寸：</label>"
                + "<button value='尺寸'>小号</button><button value='尺寸'>大号</button></div>"), body);
        assertTrue(body.contains("<div id='option2' class='option'><label for='property_颜色'>"), body);
        // The small sub-part's row pairs its buying price 150 with its retail price 200.
        assertTrue(body.contains("<td>150</td><td align='right'>200</td>"), body);
        assertTrue(parts(body).containsAll(List.of("DM-01-S", "DM-01-L")), body);
        assertTrue(body.contains("addCollect(this,\"DM-01\")"), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=NONE&supCode=L46");
        // An unknown part code gives the message about the upstream product not being found or not
        // authorised.
        assertTrue(body.contains("未查询到上游商品，请确认上游是否授权"), body);
    }

    @Test
    public void phoneDetailShowsImagesPricesPromotionsModelAndFavourite() {
        IHandle handle = user("02");
        TestDb.execute(handle,
                "insert into PartCollect (CorpNo_,UserCode_,SupCorpNo_,PartCode_) values ('460001','46000102','460011','D-001')");
        String body = body(handle, "TFrmProSearch.productDetail?partCode=D-001&supCode=L46&device=phone");
        // The phone view gives the stored http image addresses with the scheme switched to https
        // and loads them lazily through data-original.
        assertTrue(body.contains("<div class='block601 swiper-container'>")
                && body.contains("data-original='https://img.test/d001-1.jpg'"), body);
        assertTrue(body.contains("<div class='block602'><img src='https://img.test/d001-real.jpg'/>"), body);
        // The class list here has no trailing comma, unlike the PC page.
        assertTrue(body.contains("商品品牌：<i style='color:#666;'>BA</i>") && body.contains("商品类别：<i style='color:#666;'>工具,扳手</i>"), body);
        assertTrue(body.contains("进货价：<i style='color:#f20000;'>18</i>") && body.contains("零售价：<i style='color:#f20000;'>30</i>"), body);
        assertTrue(body.contains("促销包：单项打折") && body.contains("当前商品折扣: 0.85") && body.contains("促销说明：工具类八五折"), body);
        assertTrue(body.contains("促销包：组合优惠") && body.contains("单位：包，单价：0<font color='red'>（送）</font>"), body);
        assertFalse(body.contains("草稿促销"), body);
        assertTrue(body.contains("<span class='collectBtn' onclick='cancelCollect(this, \"D-001\")'>"
                + "<img src='images/shopping_collected.png'/><span>已收藏</span>"), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=D-002&supCode=L46&device=phone");
        assertTrue(body.contains("onclick='addCollect(this, \"D-002\")'><img src='images/shopping_collect.png'/><span>收藏</span>"), body);
        assertTrue(body.contains("暂无商品主图"), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=DM-01&supCode=L46&device=phone");
        // The phone view shows the same 150 to 220 range as the PC page.
        assertTrue(body.contains("进货价：<i style='color:#f20000;'>150.0-220.0</i>"), body);
        assertTrue(body.contains("<label for='property_尺寸'>尺寸：</label><div><button name='1' value='尺寸' type='button'>小号</button>"), body);
        assertTrue(body.contains("<button name='2' value='颜色' type='button'>红色</button>"), body);
        // The large sub-part's row shows its buying price 220.
        assertTrue(body.contains("<label>进货价：</label>220</td>"), body);
        assertTrue(parts(body).containsAll(List.of("DM-01-S", "DM-01-L")), body);

        body = body(handle, "TFrmProSearch.productDetail?partCode=NONE&supCode=L46&device=phone");
        assertTrue(body.contains("未查询到上游商品，请确认上游是否授权"), body);
    }

    @Test
    public void buildFillsTheRecordFromAPartRow() {
        IHandle handle = user("05");
        // The form is obtained as an Application bean for this handle so that build can be called
        // directly.
        TFrmProSearch form = Application.getBean(handle, TFrmProSearch.class);
        EasyDetail_Recoder item = new EasyDetail_Recoder();
        form.build(item, DataRow.of("PartCode_", "D-001", "Desc_", "活动扳手", "Spec_", "10寸", "OriUP_", 18.5, "GoodUP_", "未授权",
                "OutUP2_", 17, "ListUP_", 30, "Stock_", 5, "Brand_", "BA", "Class1_", "工具", "Class2_", "扳手", "Class3_", "",
                "Unit_", "把", "Unit1_", "箱", "Rate1_", 12, "Code_", "MY-001", "OwnStock_", 3.5, "ImgUrl_", "http://img.test/d.jpg",
                "SalesStatus_", 3, "TBNo_", "SP46001", "LowerShelf_", true, "sales_", 1, "Classify_", 1));
        // The mapping renames several fields, for example Rate1_ to boxNum, Code_ to ownCode and
        // OutUP2_ to outup2. Most values come out as strings, while ownStock stays the number 3.5.
        // SalesStatus_ 3 sets only specialOffer, a TBNo_ sets promotion, and sales_ 1 sets sales.
        assertEquals("{\"partCode\":\"D-001\",\"desc\":\"活动扳手\",\"spec\":\"10寸\",\"oriup\":\"18.5\",\"goodUP\":\"未授权\","
                + "\"outup2\":\"17\",\"listup\":\"30\",\"stock\":\"5\",\"brand\":\"BA\",\"class1\":\"工具\",\"class2\":\"扳手\","
                + "\"class3\":\"\",\"unit\":\"把\",\"unit1\":\"箱\",\"boxNum\":\"12\",\"ownCode\":\"MY-001\",\"ownStock\":3.5,"
                + "\"imgUrl\":\"http://img.test/d.jpg\",\"newProductImg\":false,\"heatSale\":false,\"specialOffer\":true,"
                + "\"classic\":false,\"promotion\":true,\"lowerShelf\":true,\"sales\":true,\"classify\":1}",
                new Gson().toJson(item));

        // The same record is reused with only a code and SalesStatus_ 1. newProductImg turns on,
        // and the flags from the first call fall back to false or 0, so build resets them rather
        // than keeping the old values.
        form.build(item, DataRow.of("PartCode_", "D-002", "SalesStatus_", 1));
        String json = new Gson().toJson(item);
        assertTrue(json.contains("\"newProductImg\":true,\"heatSale\":false,\"specialOffer\":false"), json);
        assertTrue(json.contains("\"promotion\":false,\"lowerShelf\":false,\"sales\":false,\"classify\":0"), json);
    }

    @Test
    public void pcFavouritesAddCancelFilterAndAuthorisedPrices() {
        IHandle handle = user("03");
        // Passing code=L46 selects the supplier. The calls without code that follow still act on
        // 460011.
        assertEquals(Map.of("msg", "收藏成功", "result", true), json(handle, "TFrmProSearch.addCollect?code=L46&partCode=D-001"));
        // A second add of the same part is refused with result false.
        assertEquals(Map.of("msg", "此商品已收藏", "result", false), json(handle, "TFrmProSearch.addCollect?partCode=D-001"));
        assertEquals(Map.of("msg", "收藏成功", "result", true), json(handle, "TFrmProSearch.addCollect?partCode=D-002"));
        assertTrue(collected(handle, "D-001") && collected(handle, "D-002"));

        String body = body(handle, "TFrmProSearch.myCollect");
        // Favourites list in the order they were added, with the buying and retail prices shown
        // because the supplier is linked.
        assertEquals(List.of("D-001", "D-002"), parts(body));
        assertTrue(body.contains("进价<i>18.0</i>&nbsp;&nbsp;售价<i style='color:#058FCA'>30.0</i>"), body);
        assertTrue(body.contains("库存量: <i>5 把</i>") && !body.contains("未开放"), body);
        assertTrue(body.contains("deleteCollect(this,\"D-001\")") && body.contains(">紧固件</span>"), body);
        // Filtering by the first-level class keeps only D-002.
        assertEquals(List.of("D-002"), parts(body(handle, "TFrmProSearch.myCollect?class1=" + enc("紧固件") + "&submit=true")));

        assertEquals(Map.of("msg", "取消收藏成功", "result", true), json(handle, "TFrmProSearch.cancelCollect?partCode=D-001"));
        // Cancelling a part that is no longer a favourite is refused.
        assertEquals(Map.of("msg", "此商品尚未收藏", "result", false), json(handle, "TFrmProSearch.cancelCollect?partCode=D-001"));
        assertFalse(collected(handle, "D-001"));
        assertEquals(List.of("D-002"), parts(body(handle, "TFrmProSearch.myCollect")));
        assertEquals(Map.of("msg", "取消收藏成功", "result", true), json(handle, "TFrmProSearch.cancelCollect?partCode=D-002"));
        body = body(handle, "TFrmProSearch.myCollect");
        // After both are cancelled the list shows its no-data text.
        assertTrue(body.contains("<span>暂无数据</span>") && parts(body).isEmpty(), body);

        // a supplier without a link card: the list price only, no stock
        assertEquals(Map.of("msg", "收藏成功", "result", true), json(handle, "TFrmProSearch.addCollect?code=U46&partCode=U-001"));
        body = body(handle, "TFrmProSearch.myCollect");
        assertEquals(List.of("U-001"), parts(body));
        // Without a link card only the list price 18 shows, and the stock is printed as not open
        // followed by the unit.
        assertTrue(body.contains("<span role='remark'>售价<i>18.0</i></span>") && body.contains("库存量: <i>未开放 只</i>"), body);
    }

    @Test
    public void phoneFavouritesFilterByClassAndShowAuthorisedPrices() {
        IHandle handle = user("04");
        // Favourites are inserted directly, so this test does not depend on addCollect.
        TestDb.execute(handle, "insert into PartCollect (CorpNo_,UserCode_,SupCorpNo_,PartCode_) values"
                + " ('460001','46000104','460011','D-001'), ('460001','46000104','460011','D-002')");
        String body = body(handle, "TFrmProSearch.myCollect?code=L46&device=phone");
        assertEquals(List.of("D-001", "D-002"), parts(body));
        // The phone layout shows the retail price before the buying price.
        assertTrue(body.contains("<span class='price'>售价<i style='color:#058FCA'>30.0</i></span><span class='price'>进价<i>18.0</i></span>"), body);
        assertTrue(body.contains("库存量: <i>5 把</i>") && !body.contains("未开放"), body);
        // Each class label links back to the list filtered by that class.
        assertTrue(body.contains("TFrmProSearch.myCollect?class1=" + enc("紧固件") + "&submit=true"), body);

        // Filtering by D-001's class leaves just D-001. A class no favourite has gives the empty
        // list.
        assertEquals(List.of("D-001"), parts(body(handle, "TFrmProSearch.myCollect?class1=" + enc("工具") + "&submit=true&device=phone")));
        body = body(handle, "TFrmProSearch.myCollect?class1=" + enc("电动") + "&submit=true&device=phone");
        assertTrue(body.contains("<span>暂无数据</span>") && parts(body).isEmpty(), body);

        assertEquals(Map.of("msg", "取消收藏成功", "result", true), json(handle, "TFrmProSearch.cancelCollect?partCode=D-001"));
        // An empty class1 with submit applies no filter, so the remaining favourite D-002 shows.
        assertEquals(List.of("D-002"), parts(body(handle, "TFrmProSearch.myCollect?class1=&submit=true&device=phone")));

        TestDb.execute(handle, "insert into PartCollect (CorpNo_,UserCode_,SupCorpNo_,PartCode_) values ('460001','46000104','460012','U-001')");
        // With U46 chosen, only U-001 lists even though D-002 is still a favourite at 460011, so
        // the list follows the selected supplier.
        body = body(handle, "TFrmProSearch.myCollect?code=U46&device=phone");
        assertEquals(List.of("U-001"), parts(body));
        assertTrue(body.contains("<span role='remark'>售价<i>18.0</i></span>") && body.contains("库存量: <i>未开放 只</i>"), body);
    }
}
