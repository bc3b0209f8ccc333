/*
 * Drives the supplier pages of TFrmProSearch over HTTP for one buyer and checks the HTML, the
 * redirect targets and the stored rows they produce. setUp writes the whole scenario once for the
 * class: company cards, the buyer's three supplier books, one link card, a customer record on each
 * supplier's side, a saved supCode of K01 for two users and a bookInfo document for 420012. Pages
 * are read with TestHost.body. Redirects are not followed; location reads their Location header,
 * and count measures what was written. The cart test runs under its own user code, 42000103.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static site.obvoro.mall.TestHost.body;

import java.net.http.HttpResponse;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.mall.TestDb;
import site.obvoro.mall.TestHost;

/**
 * Switching and following suppliers: buyer 420001 has in its books itself (K00), the certified supplier
 * 420011 (K01, linked by a link card, its current supplier) and the uncertified 420012 (K02, not linked, main goods
 * and attest level 3 set).
 */
public class SupplierChoiceTest {
    /**
     * Buyer user 42000101, shared by most tests. Its saved supCode K01 is what the list shows as
     * the current supplier, 420011.
     */
    private static IHandle buyer;

    @BeforeAll
    public static void setUp() {
        buyer = TestDb.handle("420001", "42000101");
        // 420012 gets Authentication_ 0, AttestCategory_ 3 and a Readme_, which the list shows as
        // 未认证 and 螺丝螺母. The null Readme_ of 420011 shows as (未设置).
        TestDb.execute(buyer,
                "insert into s_ourinfo (CorpNo_,ShortName_,Name_,Contact_,Address_,Tel_,Authentication_,AttestCategory_,Readme_)"
                        + " values ('420001','采购方','采购方有限公司','甲','甲地','001',1,0,null),"
                        + " ('420011','一号商','一号商有限公司','乙','乙地','002',1,0,null),"
                        + " ('420012','二号商','二号商有限公司','丙','丙地','003',0,3,'螺丝螺母')",
                "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('420001','K00','自己','420001'),"
                        + " ('420001','K01','一号商','420011'), ('420001','K02','二号商','420012')",
                "insert into s_link_card (CorpNo_,CusCorpNo_,CardNo_) values ('420011','420001','LC420011')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_) values ('420011','C01','采购方','420001'),"
                        + " ('420012','C01','采购方','420001')",
                "insert into s_mall_config (CorpNo_,UserCode_,Key_,Value_) values ('420001','42000101','supCode','K01'),"
                        + " ('420001','42000102','supCode','K01')",
                "insert into s_mongo (CorpNo_,Collection_,Document_) values ('420012','bookInfo',"
                        + " '{\"corpNo_\":\"420012\",\"ourImages_\":[\"http://img.test/licence.jpg\"]}')");
    }

    /** The blocks of the supplier list, one per supplier. */
    private static List<String> blocks(String body) {
        // Splitting on the block marker leaves the page text before the first block at index 0,
        // and subList drops it. A page with no marker gives an empty list.
        List<String> items = Arrays.asList(body.split("class='block301'"));
        return items.subList(1, items.size());
    }

    @Test
    public void listShowsEachSupplierOnceWithBadgeGoodsAndCheckMark() {
        List<String> blocks = blocks(body(buyer, "TFrmProSearch?sourcePage=TFrmProSearch.shopCar"));
        // Three books exist but only two blocks are expected, because K00 points at the buyer's
        // own corp and is not listed.
        assertEquals(2, blocks.size(), blocks.toString());
        String certified = blocks.get(0), other = blocks.get(1);
        // The request's sourcePage is carried into the selectSup link, so choosing a supplier can
        // return to the cart.
        assertTrue(certified.contains("TFrmProSearch.selectSup?supCorpNo=420011&sourcePage=TFrmProSearch.shopCar"), certified);
        assertTrue(certified.contains("<span role='green'>已认证</span> 一号商"), certified);
        assertTrue(certified.contains("主营商品") && certified.contains("(未设置)"), certified);
        assertTrue(certified.contains("role='nowSupCorpNo'"), certified);
        assertTrue(other.contains("TFrmProSearch.selectSup?supCorpNo=420012"), other);
        assertTrue(other.contains("<span role='red'>未认证</span> 二号商"), other);
        assertTrue(other.contains("螺丝螺母") && !other.contains("role='nowSupCorpNo'"), other);
    }

    @Test
    public void phoneListShowsAttestLevelIcons() {
        List<String> blocks = blocks(body(buyer, "TFrmProSearch?device=phone"));
        assertEquals(2, blocks.size(), blocks.toString());
        // On a phone the certified current supplier shows grass.png with 已认证. 420012, with
        // AttestCategory_ 3, shows moon.png and no 认证 text at all.
        assertTrue(blocks.get(0).contains("grass.png") && blocks.get(0).contains("已认证"), blocks.get(0));
        assertTrue(blocks.get(0).contains("nowSupCorpNo"), blocks.get(0));
        assertTrue(blocks.get(1).contains("moon.png") && !blocks.get(1).contains("认证"), blocks.get(1));
        assertTrue(blocks.get(1).contains("TFrmProSearch.selectSup?supCorpNo=420012"), blocks.get(1));
    }

    @Test
    public void selectSupClearsTheCartAndEntersTheMall() {
        IHandle user = TestDb.handle("420001", "42000103");
        // The cart row belongs to a separate user code, so clearing it touches no row another test
        // reads.
        TestDb.execute(user, "insert into s_shopping (CorpNo_,UserCode_,TB_,TBNo_,Count_) values ('420001','42000103','DE','DE42',2)");
        // Choosing 420012 redirects to the mall index under the buyer's own book code for it, K02,
        // and empties that user's cart.
        assertEquals("TFrmProSearch.mallIndex?code=K02", location(user, "TFrmProSearch.selectSup?supCorpNo=420012"));
        assertEquals(0, count(user, "select * from s_shopping where CorpNo_='420001' and UserCode_='42000103'"));
        // When sourcePage names a page of this app, the redirect goes back to it.
        assertEquals("TFrmProSearch.shopCar",
                location(user, "TFrmProSearch.selectSup?supCorpNo=420011&sourcePage=TFrmProSearch.shopCar"));
        // An absolute outside address in sourcePage is not used; the redirect falls back to the
        // mall index for K01.
        assertEquals("TFrmProSearch.mallIndex?code=K01",
                location(user, "TFrmProSearch.selectSup?supCorpNo=420011&sourcePage=https://example.com/"));
    }

    @Test
    public void selectSupWithoutSupplierComesBackToTheListWithTheMessage() {
        IHandle user = TestDb.handle("420001", "42000102");
        // An empty supCorpNo sends the browser back to the list, with the message kept for the
        // next page.
        assertEquals("TFrmProSearch", location(user, "TFrmProSearch.selectSup?supCorpNo="));
        assertTrue(body(user, "TFrmProSearch").contains("供应商帐套不允许为空！"));
        // The message is shown once: a second load of the list no longer carries it.
        assertFalse(body(user, "TFrmProSearch").contains("供应商帐套不允许为空！"));
    }

    @Test
    public void ourInfoShowsTheCompanyCardAndEntersTheMallOnlyForAnotherCorp() {
        String card = body(buyer, "TFrmProSearch.showOurInfo?corpNo=420012");
        // The bookInfo image stored with http is expected on the card as https. The enter-mall
        // link appears because 420012 is another corp.
        for (String text : new String[] { "企业简称: 二号商", "企业全称: 二号商有限公司", "联系人: 丙", "联系地址: 丙地",
                "联系电话: 003", "企业认证: 未认证", "证件信息", "https://img.test/licence.jpg",
                "href='TFrmProSearch.selectSup?supCorpNo=420012'>进入商城" })
            assertTrue(card.contains(text), text + " in " + card);
        // For the buyer's own corp the card shows 已认证 and has no 进入商城 link.
        String own = body(buyer, "TFrmProSearch.showOurInfo?corpNo=420001");
        assertTrue(own.contains("企业认证: 已认证") && !own.contains("进入商城"), own);
    }

    @Test
    public void setFollowAddsAndRemovesTheSupplierShownByShowMoreSup() {
        assertEquals("【420012】 关注成功！", body(buyer, "TFrmProSearch.setFollow?corpNo=420012&follow=true"));
        String page = body(buyer, "TFrmProSearch.showMoreSup");
        // showMoreSup lists linked suppliers as checkboxes, checked when followed, and leaves out
        // the buyer's own corp.
        assertTrue(page.contains("value='420012' checked='checked'") && page.contains("value='420011'>"), page);
        assertFalse(page.contains("value='420001'"), page);
        // The follow is expected in exactly one bookInfo document of the buyer, under loveList_,
        // holding just 420012.
        assertEquals(1, count(buyer, "select * from s_mongo where Collection_='bookInfo' and CorpNo_='420001'"
                + " and Document_ like '%\"loveList_\":[\"420012\"]%'"));

        assertEquals("【420012】 已取消关注！", body(buyer, "TFrmProSearch.setFollow?corpNo=420012&follow=false"));
        assertTrue(body(buyer, "TFrmProSearch.showMoreSup").contains("value='420012'>"));
        // An empty corpNo returns the message as a JSON body instead of the plain text of the
        // other answers.
        assertEquals("{\"msg\":\"供应商帐套不允许为空！\"}", body(buyer, "TFrmProSearch.setFollow?corpNo=&follow=true"));
    }

    /**
     * Asserts a 302 status and returns its Location header, or an empty string when the header is
     * missing.
     */
    private static String location(IHandle handle, String page) {
        HttpResponse<String> response = TestHost.open(handle, page);
        assertEquals(302, response.statusCode(), response.body());
        return response.headers().firstValue("Location").orElse("");
    }

    /**
     * Runs the query read-only and returns the number of rows read, which the tests use as a count
     * of matches.
     */
    private static int count(IHandle handle, String sql) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add(sql);
        ds.openReadonly();
        return ds.size();
    }
}
