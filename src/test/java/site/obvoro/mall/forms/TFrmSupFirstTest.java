/*
 * Checks which supplier TFrmSupFirst settles on when a buyer enters the mall, and where it sends
 * the browser. buyer builds a fresh corp with supplier books and link cards, and open reads the
 * 302 target. Each test then reads the choice back from EasyDefault, MallConfig and s_mall_config.
 * Every test uses its own corp number, so no rows are cleared between tests.
 */
package site.obvoro.mall.forms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;

import org.junit.jupiter.api.Test;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.Application;
import site.obvoro.common.admin.options.user.EasyDefault;
import site.obvoro.common.core.TBType;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.mall.TestDb;
import site.obvoro.mall.TestHost;
import site.obvoro.mall.config.MallConfig;

/** Entering the mall: TFrmSupFirst opened through the host as a browser would, redirects not followed. */
public class TFrmSupFirstTest {
    /** Opens TFrmSupFirst as corpNo:userCode and returns where the page sends the browser. */
    private static String open(IHandle handle, String query) {
        HttpResponse<String> response = TestHost.open(handle, "TFrmSupFirst" + query);
        assertEquals(302, response.statusCode(), response.body());
        return response.headers().firstValue("Location").orElse("");
    }

    /** A buyer whose books hold the suppliers (code, corp) given; each linked one has issued it a link card. */
    private static IHandle buyer(String corpNo, String[][] suppliers, String... linkedCorps) {
        // The user code is the corp number with 01 appended; for example, 300201 gives 30020101.
        IHandle handle = TestDb.handle(corpNo, corpNo + "01");
        for (String[] sup : suppliers)
            TestDb.update(handle, "insert into supinfo (CorpNo_,Code_,ShortName_,VineCorp_) values (?,?,?,?)",
                    corpNo, sup[0], "供应商" + sup[0], sup[1]);
        // A link card row is owned by the supplier's corp (CorpNo_) and names the buyer as
        // CusCorpNo_.
        for (String supCorpNo : linkedCorps)
            TestDb.update(handle, "insert into s_link_card (CorpNo_,CusCorpNo_,CardNo_) values (?,?,?)",
                    supCorpNo, corpNo, "LC" + supCorpNo);
        return handle;
    }

    private static String config(IHandle handle, String key) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Value_ from s_mall_config where CorpNo_=? and UserCode_=? and Key_=?");
        ds.addParam(handle.getCorpNo());
        ds.addParam(handle.getUserCode());
        ds.addParam(key);
        ds.openReadonly();
        // Returns an empty string when the user has no row for the key.
        return ds.eof() ? "" : ds.getString("Value_");
    }

    @Test
    public void noSupplierGoesToTheMenuWithTheMessage() throws Exception {
        IHandle handle = buyer("300101", new String[][] {});
        String menu = open(handle, "");
        // With no supplier books at all, the buyer is sent to the purchase module menu.
        assertEquals("WebDefault.moduleMenu?module=TPur", menu);
        String body = TestHost.body(handle, menu);
        assertTrue(body.contains("<div role='message'>您当前还未与任何上游供应商进行对接"), body);
        // The message shows only on the first load of the menu; the second load has none.
        assertFalse(TestHost.body(handle, menu).contains("role='message'"));
    }

    @Test
    public void oneLinkedSupplierIsSavedAsTheDefault() throws Exception {
        IHandle handle = buyer("300201", new String[][] { { "A01", "300202" } }, "300202");
        TestDb.execute(handle, "insert into s_shopping (CorpNo_,UserCode_,TB_,TBNo_,Count_) "
                + "values ('300201','30020101','DE','DE300201',3)");
        // A single linked supplier is chosen without asking. Its code goes to both the user option
        // and the mall config, and the DE cart row inserted above is cleared.
        assertEquals("TFrmProSearch.mallIndex", open(handle, ""));
        assertEquals("A01", EasyDefault.value(handle));
        assertEquals("A01", MallConfig.getSupCode(handle));
        assertNull(Application.getBean(handle, ShoppingImpl.class).read(TBType.DE));

        // execute keeps the code only; the supplier's name and corp come with getAndSetDefaultBook, which the
        // other mall pages call through FirstSupBookImpl
        TFrmSupFirst form = Application.getBean(TFrmSupFirst.class);
        form.setSession(handle.getSession());
        assertEquals("A01", form.getAndSetDefaultBook());
        assertEquals("供应商A01", config(handle, "name"));
        assertEquals("300202", config(handle, "vineCorp"));
    }

    @Test
    public void savedDefaultAmongTwoLinksIsChosen() throws Exception {
        IHandle handle = buyer("300301", new String[][] { { "B01", "300311" }, { "B02", "300312" } },
                "300311", "300312");
        // A saved EasyDefault of B02 wins over B01, even though both suppliers are linked.
        TestDb.execute(handle, "insert into s_user_options (CorpNo_,UserCode_,Code_,Value_) "
                + "values ('300301','30030101','EasyDefault','B02')");
        assertEquals("TFrmProSearch.mallIndex", open(handle, ""));
        assertEquals("B02", MallConfig.getSupCode(handle));
        assertEquals("B02", EasyDefault.value(handle));
    }

    @Test
    public void firstListedLinkedSupplierIsChosenWithoutSavedDefault() throws Exception {
        // C01 has no link card, and the card for C03 is inserted before the one for C02. C02 is
        // still expected, so the pick follows the book list, not the order the cards were added.
        IHandle handle = buyer("300401",
                new String[][] { { "C01", "300411" }, { "C02", "300412" }, { "C03", "300413" } },
                "300413", "300412");
        assertEquals("TFrmProSearch.mallIndex", open(handle, ""));
        assertEquals("C02", MallConfig.getSupCode(handle));
        assertEquals("C02", EasyDefault.value(handle));
    }

    @Test
    public void phoneWithTwoLinksIsSentToChoose() throws Exception {
        IHandle handle = buyer("300501", new String[][] { { "D01", "300511" }, { "D02", "300512" } },
                "300511", "300512");
        // On a phone, two links and no saved default lead to the supplier list, and nothing is
        // saved.
        assertEquals("TFrmProSearch", open(handle, "?device=phone"));
        assertEquals("", MallConfig.getSupCode(handle));
        assertEquals("", EasyDefault.value(handle));
    }
}
