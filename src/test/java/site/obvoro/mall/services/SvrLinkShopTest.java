/*
 * Runs the SvrLinkShop services in process for corp 911001 and checks shop records, access tokens,
 * warehouse mappings, input checks and the main entry point. Shops are added through append, read
 * straight from s_link_shop_info with query and shop, and service result lists are gathered with
 * codes. Image files live in a JUnit temporary folder passed in through the oss.folder system
 * property. Each test starts with this corp's shop and warehouse rows deleted, so shop codes start
 * again at 911001-001.
 */
package site.obvoro.mall.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import site.obvoro.common.core.ObvoroOss;
import site.obvoro.mall.TestDb;
import site.obvoro.platform.SelfMallServer;

public class SvrLinkShopTest {
    private static final String CORP = "911001";
    private static IHandle handle;
    /**
     * Shared by all tests of the class. The test writes image files here, and the image services
     * are expected to remove the ones they replace or delete.
     */
    @TempDir
    static Path oss;

    @BeforeAll
    public static void setUp() {
        handle = TestDb.handle(CORP, "91100101");
        // Points the oss.folder property at the temporary folder before any service runs.
        System.setProperty("oss.folder", oss.toString());
    }

    @BeforeEach
    public void clean() {
        // Cleared before every test, so each test numbers its shops from 001.
        TestDb.execute(handle, "delete from s_link_shop_info where corp_no_='911001'",
                "delete from s_shop_cw_code where corp_no_='911001'");
    }

    private static ServiceSign call(String service, Object... keyValues) {
        return new ServiceSign("SvrLinkShop." + service).callLocal(handle, DataRow.of(keyValues));
    }

    private static String append(String platform, String name, String ownerId) {
        // Asserts success and returns the shop_code_ the service assigned.
        ServiceSign svr = call("append", "platform_", platform, "shop_name_", name, "owner_id_", ownerId);
        assertTrue(svr.isOk(), svr.message());
        return svr.dataOut().head().getString("shop_code_");
    }

    private static DataSet query(String sql, Object... values) {
        MysqlQuery query = new MysqlQuery(handle);
        query.add(sql);
        for (Object value : values)
            query.addParam(value);
        // Parameters are bound in the order given, one for each placeholder in the SQL.
        query.openReadonly();
        return query;
    }

    private static DataRow shop(String shopCode) {
        // The first row matching the shop code.
        return query("select * from s_link_shop_info where shop_code_=?", shopCode).current();
    }

    /**
     * Fails the test with the service message when the call failed, then gathers the field from
     * each output row in order.
     */
    private static List<String> codes(ServiceSign svr, String field) {
        assertTrue(svr.isOk(), svr.message());
        List<String> items = new ArrayList<>();
        for (DataRow row : svr.dataOut())
            items.add(row.getString(field));
        return items;
    }

    @Test
    public void shopAdmin() throws IOException {
        // Codes are the corp number, a dash and a three-digit sequence, so the third shop is
        // 911001-003.
        assertEquals("911001-001", append("TB", "淘宝一店", "tb-owner"));
        assertEquals("911001-002", append("JD", "京东店", "jd-owner"));
        // A SELF_MALL shop with an empty owner_id_ is expected to take its shop name as owner and
        // start at status_ 0, as read through SelfMallServer.
        assertEquals("911001-003", append("SELF_MALL", "自营店", ""));
        DataRow mall = SelfMallServer.getShop(CORP, "911001-003");
        assertEquals("自营店", mall.getString("owner_id_"));
        assertEquals(0, mall.getInt("status_"));

        ServiceSign svr = call("download", "shop_code_", "911001-001");
        assertTrue(svr.isOk(), svr.message());
        assertEquals("淘宝一店", svr.dataOut().head().getString("shop_name_"));
        assertEquals("tb-owner", svr.dataOut().head().getString("owner_id_"));

        svr = call("modify", "shop_code_", "911001-001", "platform_", "TB", "status_", 1, "exchange_", 1.5,
                "service_tel_", "0755-1234", "hot_word_", "机油");
        assertTrue(svr.isOk(), svr.message());
        // exchange_ is kept between 0 and 1: -0.5 is stored as 0 and, for the JD shop, 1.5 as 1.
        assertTrue(call("modify", "shop_code_", "911001-001", "platform_", "TB", "status_", 1, "exchange_", -0.5)
                .isOk());
        DataRow row = shop("911001-001");
        assertEquals(1, row.getInt("status_"));
        assertEquals(0, row.getDouble("exchange_"));
        assertEquals("机油", row.getString("hot_word_"));
        assertEquals("", row.getString("service_tel_"));
        assertTrue(call("modify", "shop_code_", "911001-002", "platform_", "JD", "exchange_", 1.5).isOk());
        assertEquals(1, shop("911001-002").getDouble("exchange_"));
        // After these modify calls exactly one warehouse row exists: the type_ 0 warehouse 仓库 of
        // the TB shop.
        DataSet cw = query("select * from s_shop_cw_code where corp_no_='911001'");
        assertEquals(1, cw.size());
        assertEquals("911001-001", cw.getString("shop_code_"));
        assertEquals(0, cw.getInt("type_"));
        assertEquals("仓库", cw.getString("cw_code_"));
        assertEquals("TB", cw.getString("platform_"));

        Files.writeString(oss.resolve("logo-a.png"), "a");
        Files.writeString(oss.resolve("logo-b.png"), "b");
        Files.writeString(oss.resolve("cover-a.png"), "c");
        assertTrue(call("saveImage", "shop_code_", "911001-003", "logo_", "logo-a.png", "cover_", "cover-a.png").isOk());
        // Replacing the logo removes the old file and keeps the new one. cover_, which is not
        // sent, keeps its value.
        assertTrue(call("saveImage", "shop_code_", "911001-003", "logo_", "logo-b.png").isOk());
        assertFalse(Files.exists(oss.resolve("logo-a.png")));
        assertTrue(Files.exists(oss.resolve("logo-b.png")));
        // Each stored value is the OSS host, a slash and the file name.
        assertEquals(ObvoroOss.host() + "/logo-b.png", shop("911001-003").getString("logo_"));
        assertEquals(ObvoroOss.host() + "/cover-a.png", shop("911001-003").getString("cover_"));
        // deleteImage removes both the file and the stored value of the named field.
        assertTrue(call("deleteImage", "shop_code_", "911001-003", "field", "cover_").isOk());
        assertFalse(Files.exists(oss.resolve("cover-a.png")));
        assertEquals("", shop("911001-003").getString("cover_"));
        assertEquals(ObvoroOss.host() + "/logo-b.png", SelfMallServer.getShop(CORP, "911001-003").getString("logo_"));

        // sort_ is sent as text and read back as an integer.
        assertTrue(call("adminModify", "shop_code_", "911001-002", "sort_", "1", "margin_", 500, "withdrawal_fee_", 0.6)
                .isOk());
        assertTrue(call("adminModify", "shop_code_", "911001-003", "sort_", "2").isOk());
        row = shop("911001-002");
        assertEquals(1, row.getInt("sort_"));
        assertEquals(500, row.getDouble("margin_"));
        assertEquals(0.6, row.getDouble("withdrawal_fee_"));
        assertEquals(2, SelfMallServer.getShop(CORP, "911001-003").getInt("sort_"));

        assertEquals(List.of("911001-001"), codes(call("search", "SearchText_", "淘宝"), "shop_code_"));
        TestDb.execute(handle, "delete from s_link_shop_info where corp_no_='911002'",
                "insert into s_link_shop_info (corp_no_,shop_code_,shop_name_,platform_) values ('911002','911002-001','他店','JD')");
        // PlatForm_ alone searches only this corp, so the other corp's JD shop 911002-001 is not
        // returned; CorpNo_ switches the corp.
        assertEquals(List.of("911001-002"), codes(call("search", "PlatForm_", "JD"), "shop_code_"));
        assertEquals(List.of("911002-001"), codes(call("search", "CorpNo_", "911002"), "shop_code_"));
        assertEquals(List.of("911001-001"), codes(call("search", "status_", "1"), "shop_code_"));
        assertEquals(List.of("911001-001", "911001-002", "911001-003"), codes(call("search"), "shop_code_"));
        // IsSortShow_ orders by sort_: 002 has 1, 003 has 2, and 001, never given a sort, comes
        // last.
        assertEquals(List.of("911001-002", "911001-003", "911001-001"),
                codes(call("search", "IsSortShow_", true), "shop_code_"));
    }

    @Test
    public void accessToken() {
        String shopCode = append("TB", "淘宝一店", "tb-owner");
        // expires_time_ is sent as a lifetime in seconds and stored as a date-time that many
        // seconds from now.
        ServiceSign svr = call("modifyAccessToken", "shop_code_", shopCode, "access_token_", "AT-1", "refresh_token_",
                "RT-1", "expires_time_", 7200, "taobao_user_id_", "u-88");
        assertTrue(svr.isOk(), svr.message());
        DataRow row = shop(shopCode);
        assertEquals("AT-1", row.getString("access_token_"));
        assertEquals("RT-1", row.getString("refresh_token_"));
        assertEquals("u-88", row.getString("taobao_user_id_"));
        // The stored text has a space between date and time, and LocalDateTime.parse needs a T
        // there.
        LocalDateTime expires = LocalDateTime.parse(row.getString("expires_time_").replace(' ', 'T'));
        long seconds = Duration.between(LocalDateTime.now(), expires).getSeconds();
        // Allows 100 seconds for the time between the call and this check.
        assertTrue(seconds > 7100 && seconds <= 7200, String.valueOf(seconds));
    }

    @Test
    public void warehouseMapping() {
        String shopCode = append("TB", "淘宝一店", "tb-owner");
        // type_ 0 holds the single main warehouse (销售主仓), and type_ 1 holds any number of 销售分仓.
        assertTrue(call("appendCWCode", "shop_code_", shopCode, "type_", "0", "cw_code_", "A仓").isOk());
        assertTrue(call("appendCWCode", "shop_code_", shopCode, "type_", "1", "cw_code_", "B仓").isOk());
        assertTrue(call("appendCWCode", "shop_code_", shopCode, "type_", "1", "cw_code_", "C仓").isOk());
        // The same code added twice under one type is refused.
        ServiceSign svr = call("appendCWCode", "shop_code_", shopCode, "type_", "1", "cw_code_", "C仓");
        assertEquals("销售分仓 下 C仓 已存在", svr.message());

        assertEquals(List.of("A仓", "B仓", "C仓"), codes(call("searchCWCode", "shop_code_", shopCode), "cw_code_"));
        assertEquals(List.of("B仓", "C仓"), codes(call("searchCWCode", "shop_code_", shopCode, "type_", "1"), "cw_code_"));
        // search_text_ matches part of the code, and each row carries the shop's platform.
        svr = call("searchCWCode", "shop_code_", shopCode, "search_text_", "B");
        assertEquals(List.of("B仓"), codes(svr, "cw_code_"));
        assertEquals("TB", svr.dataOut().current().getString("platform_"));

        assertTrue(call("modifyCWCode", "shop_code_", shopCode, "type_", "1", "old_cw_code_", "B仓", "cw_code_", "D仓")
                .isOk());
        // Renaming onto an existing code is refused with the same message as adding it.
        svr = call("modifyCWCode", "shop_code_", shopCode, "type_", "1", "old_cw_code_", "D仓", "cw_code_", "C仓");
        assertEquals("销售分仓 下 C仓 已存在", svr.message());
        assertTrue(call("deleteCWCode", "shop_code_", shopCode, "type_", "1", "cw_code_", "C仓").isOk());
        assertEquals(List.of("A仓", "D仓"), codes(call("searchCWCode", "shop_code_", shopCode), "cw_code_"));
    }

    @Test
    public void harmlessMistakes() {
        append("TB", "淘宝一店", "tb-owner");
        assertEquals("店铺名称不允许为空", call("append", "platform_", "TB", "owner_id_", "x").message());
        assertEquals("店铺代码不允许为空", call("append", "platform_", "TB", "shop_name_", "淘宝二店").message());
        // owner_id_ may not repeat on the same platform.
        assertEquals("当前平台已存在tb-owner 店铺代码，不允许重复添加！",
                call("append", "platform_", "TB", "shop_name_", "淘宝三店", "owner_id_", "tb-owner").message());
        // Only the first shop is saved; the three refused appends leave one row.
        assertEquals(1, query("select * from s_link_shop_info where corp_no_='911001'").size());

        assertTrue(call("appendCWCode", "shop_code_", "911001-001", "type_", "0", "cw_code_", "A仓").isOk());
        assertEquals("销售主仓只能有一个",
                call("appendCWCode", "shop_code_", "911001-001", "type_", "0", "cw_code_", "B仓").message());
        // sort_ must be a whole number greater than 0.
        assertEquals("显示次序只能输入大于0的整数", call("adminModify", "shop_code_", "911001-001", "sort_", "0").message());
        ServiceSign svr = call("download", "shop_code_", "911001-999");
        assertFalse(svr.isOk());
        // A missing shop fails with its code in the message.
        assertEquals("911001-999 店铺不存在", svr.message().trim());
        // Without access_token_ the token update is refused, with a message that names the access
        // token.
        svr = call("modifyAccessToken", "shop_code_", "911001-001", "refresh_token_", "RT", "expires_time_", 60);
        assertFalse(svr.isOk());
        assertTrue(svr.message().contains("访问令牌"), svr.message());
    }

    @Test
    public void main() {
        // System.out is swapped for a UTF-8 buffer and put back in finally, so output is restored
        // for later tests even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            SvrLinkShop.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // The printed text is expected to hold shop code 911001-012 and the service name
        // SvrLinkShop.append in quotes.
        assertTrue(text.contains("911001-012"), text);
        assertTrue(text.contains("\"SvrLinkShop.append\""), text);
    }
}
