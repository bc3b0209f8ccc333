/*
 * Calls the SvrCoupon services in process for corp 201001 and checks coupon editing, numbering,
 * input checks, use on a sales document and the customer reports. A published coupon takes four
 * calls: append, modify with customer rows, saveConfig and updateFinal. issue wraps these four for
 * tests that need one. setUp clears this corp's coupon tables and adds the salesman, two customers
 * and three parts the tests refer to. All tests share the static handle; couponReports points it
 * at corp 202001 for its own run and restores it afterwards.
 */
package site.obvoro.mall.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.LocalService;
import site.obvoro.mall.TestDb;

public class SvrCouponTest {
    private static final String CORP = "201001";
    /**
     * Rebate config with Amount_ 100 and CouponAmount_ 20, which the services describe as
     * 满100元减20元.
     */
    private static final String REBATE = "{\"head\":{\"Amount_\":100,\"CouponAmount_\":20}}";
    /**
     * Both call helpers and issue read this field, so reassigning it moves every later call to
     * another corp.
     */
    private static IHandle handle;

    @BeforeAll
    public static void setUp() {
        handle = TestDb.handle(CORP, "20100101");
        // Coupon heads and bodies of this corp are deleted first, so none left from earlier runs
        // remain. C001 belongs to the handle's own user 20100101 with OutUPLevel_ 2; C002 belongs
        // to salesman 20100102 with level 1.
        TestDb.execute(handle, "delete from t_coupon_h where CorpNo_='201001'",
                "delete from t_coupon_b where CorpNo_='201001'",
                "insert into s_userinfo (CorpNo_,Code_,Name_) values ('201001','20100101','王业务')",
                "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,SalesCode_,CusType_,OutUPLevel_) values "
                        + "('201001','C001','甲商行','100001','20100101','1',2),"
                        + "('201001','C002','乙商行','100002','20100102','2',1)",
                "insert into PartInfo (CorpNo_,Code_,Desc_,Brand_) values ('201001','P1','机油','壳牌'),"
                        + "('201001','P2','滤芯','博世'),('201001','G1','毛巾','赠品')");
    }

    private static ServiceSign call(String service, Object... keyValues) {
        // Head-only call: ServiceSign.callLocal sends the key-value pairs as the request head.
        return new ServiceSign("SvrCoupon." + service).callLocal(handle, DataRow.of(keyValues));
    }

    /**
     * For services that take body rows. It builds the request DataSet by hand, head first and then
     * one appended row per DataRow, and runs it through LocalService.
     */
    private static LocalService call(String service, DataRow head, DataRow... rows) {
        DataSet dataIn = new DataSet();
        dataIn.head().copyValues(head);
        for (DataRow row : rows)
            dataIn.append().current().copyValues(row);
        LocalService svr = new LocalService(handle.getSession(), "SvrCoupon." + service, dataIn);
        svr.exec();
        return svr;
    }

    /**
     * Collects one field from every row, in row order; assertions that compare whole lists depend
     * on that order.
     */
    private static List<String> column(DataSet ds, String field) {
        List<String> items = new ArrayList<>();
        for (DataRow row : ds)
            items.add(row.getString(field));
        return items;
    }

    /**
     * Today's date moved by the given number of days, negative for the past; for example, -1 is
     * yesterday.
     */
    private static String today(int days) {
        return new Datetime().inc(Datetime.DateType.Day, days).getDate();
    }

    /** A published coupon of the class and config, issued to C001 with the given dates. */
    private static String issue(String couponClass, String config, int fromDays, int toDays) {
        // The calls must run in this order, because updateFinal refuses a coupon that has no
        // config yet. modify issues the coupon to C001 only.
        String code = call("append", "BeginDate_", today(fromDays), "EndDate_", today(toDays), "Class_", couponClass,
                "Num_", 1).dataOut().head().getString("Code_");
        assertTrue(call("modify", DataRow.of("Code_", code, "Subject_", couponClass, "BeginDate_", today(fromDays),
                "EndDate_", today(toDays), "Num_", 1), DataRow.of("CusCode_", "C001", "VineCorp_", "100001")).isOk());
        assertTrue(call("saveConfig", "Code_", code, "Config_", config).isOk());
        assertTrue(call("updateFinal", "Code_", code, "Final_", true).isOk());
        return code;
    }

    @Test
    public void couponAdmin() {
        ServiceSign svr = call("append", "BeginDate_", today(0), "EndDate_", today(30), "Class_", "couponRebate`返利券",
                "Num_", 2, "Remark_", "年终返利");
        assertTrue(svr.isOk(), svr.message());
        String code = svr.dataOut().head().getString("Code_");
        // Codes are YHQ followed by six digits.
        assertTrue(code.matches("YHQ\\d{6}"));

        LocalService modify = call("modify", DataRow.of("Code_", code, "Subject_", "年终返利券", "BeginDate_", today(0),
                "EndDate_", today(30), "Num_", 2), DataRow.of("CusCode_", "C001", "VineCorp_", "100001"),
                DataRow.of("CusCode_", "C002", "VineCorp_", "100002", "Remark_", "老客户"));
        assertTrue(modify.isOk(), modify.message());
        svr = call("download", "Code_", code);
        assertEquals("年终返利券", svr.dataOut().head().getString("Subject_"));
        // Body rows are numbered from 1 in the order sent. Customer name and level are filled in
        // from cusinfo.
        assertEquals(List.of("1", "2"), column(svr.dataOut(), "It_"));
        assertEquals(List.of("甲商行", "乙商行"), column(svr.dataOut(), "CusName_"));
        assertEquals(List.of("2", "1"), column(svr.dataOut(), "OutUPLevel_"));

        // 删除一个下游后重新编号
        svr.dataOut().first();
        // The downloaded head is sent back with only C002's row, so C001 is dropped from the
        // coupon.
        modify = call("modify", svr.dataOut().head(), DataRow.of("It_", 2, "CusCode_", "C002", "Remark_", "保留"));
        assertTrue(modify.isOk(), modify.message());
        assertEquals(List.of("C002"), column(call("download", "Code_", code).dataOut(), "CusCode_"));

        assertTrue(call("saveConfig", "Code_", code, "Config_", REBATE).isOk());
        assertTrue(call("updateFinal", "Code_", code, "Final_", true).isOk());
        // search with Final_ true finds the coupon only while it is published. After unpublishing,
        // the Status_ 0 and begin-date filters still find it.
        assertEquals(List.of(code), column(call("search", "SearchText_", "年终", "Final_", true).dataOut(), "Code_"));
        assertTrue(call("updateFinal", "Code_", code, "Final_", false).isOk());
        assertEquals(List.of(), column(call("search", "SearchText_", "年终", "Final_", true).dataOut(), "Code_"));
        assertEquals(List.of(code), column(call("search", "SearchText_", "年终", "Status_", 0, "BeginDateFrom",
                today(-1), "BeginDateTo", today(1)).dataOut(), "Code_"));

        assertTrue(call("saveConfig", "Code_", code, "Config_",
                "{\"head\":{\"Amount_\":100},\"body\":[{\"PartCode_\":\"P1\",\"Num_\":1}]}").isOk());
        // With P1 in the config, searchPart leaves P1 out. The sort removes any dependence on
        // result order.
        assertEquals(List.of("G1", "P2"), column(call("searchPart", "Code_", code, "MaxRecord_", 10).dataOut(), "Code_")
                .stream().sorted().toList());
        // SearchText_ here is a bracketed list of codes, and P1 is again left out.
        assertEquals(List.of("P2"), column(call("searchPart", "Code_", code, "SearchText_", "[P1,P2]").dataOut(), "Code_"));
        assertEquals(List.of("C001"), column(call("searchCus").dataOut(), "Code_"));

        // The copy gets a new code but keeps the subject and the remaining C002 row.
        svr = call("copyCoupon", "CopyCode_", code);
        String copy = svr.dataOut().head().getString("Code_");
        assertEquals(List.of("C002"), column(call("download", "Code_", copy).dataOut(), "CusCode_"));
        assertEquals("年终返利券", call("download", "Code_", copy).dataOut().head().getString("Subject_"));

        assertTrue(call("delete", "Code_", copy).isOk());
        // Once deleted, download fails with this message.
        assertEquals("优惠券不存在！", call("download", "Code_", copy).message());
    }

    @Test
    public void numberingFollowsTheLastCoupon() {
        // Numbering continues from the existing code: 123456 becomes 123457.
        TestDb.execute(handle, "insert into t_coupon_h (CorpNo_,Code_,Subject_) values ('201001','YHQ123456','旧券')");
        ServiceSign svr = call("append", "BeginDate_", today(0), "EndDate_", today(1), "Class_", "couponRebate", "Num_", 1);
        assertEquals("YHQ123457", svr.dataOut().head().getString("Code_"));
    }

    @Test
    public void checksRefuseHarmlessMistakes() {
        // append without BeginDate_ is refused with this message.
        assertEquals("生效日期不允许为空！", call("append", "EndDate_", today(1), "Class_", "couponRebate").message());
        String code = call("append", "BeginDate_", today(0), "EndDate_", today(1), "Class_", "couponRebate", "Num_", 1)
                .dataOut().head().getString("Code_");
        // Publishing before saveConfig is refused.
        assertEquals("此优惠券还未进行配置，不允许生效！", call("updateFinal", "Code_", code, "Final_", true).message());
        // This adds C001 to the coupon. From then on Num_ is locked, so changing it from 1 to 3
        // fails.
        call("modify", DataRow.of("Code_", code, "Subject_", "券", "BeginDate_", today(0), "EndDate_", today(1), "Num_", 1),
                DataRow.of("CusCode_", "C001", "VineCorp_", "100001"));
        LocalService svr = call("modify", DataRow.of("Code_", code, "Subject_", "券", "BeginDate_", today(0),
                "EndDate_", today(1), "Num_", 3));
        assertFalse(svr.isOk());
        assertEquals("已存在优惠券使用明细，不允许修改发行数量", svr.message());
    }

    @Test
    public void couponsOnADocument() throws Exception {
        // Document DE20100101 has P1 at 3 × 50 = 150 and P2 at 1 × 50 = 50, so its total is 200.
        String tbNo = "DE" + CORP + "01";
        TestDb.update(handle, "insert into TranDEH (CorpNo_,TBNo_,TOriAmount_) values ('201001',?,200)", tbNo);
        TestDb.update(handle, "insert into TranDEB (CorpNo_,TBNo_,It_,PartCode_,Num_,OriUP_,OriAmount_) values "
                + "('201001',?,1,'P1',3,50,150),('201001',?,2,'P2',1,50,50)", tbNo, tbNo);
        String rebate = issue("couponRebate", REBATE, -1, 10);
        // Combination on P2 with Amount_ 100, while the P2 line is 50; it is expected not to be
        // offered.
        String tooSmall = issue("couponCombination",
                "{\"head\":{\"Amount_\":100},\"body\":[{\"PartCode_\":\"P2\",\"IsFree_\":false}]}", -1, 10);
        // Combination on P1, which is 150 on the document, with G1 as a free gift; it is expected
        // to be usable.
        String gift = issue("couponCombination", "{\"head\":{\"Amount_\":100},\"body\":[{\"PartCode_\":\"P1\","
                + "\"IsFree_\":false},{\"PartCode_\":\"G1\",\"Num_\":1,\"IsFree_\":true}]}", -1, 10);
        // Valid from ten days ago until yesterday, so it has expired.
        String expired = issue("couponRebate", REBATE, -10, -1);

        ServiceSign svr = call("getCouponData", "CusCode_", "C001", "TBNo_", tbNo);
        List<String> usable = column(svr.dataOut(), "Code_");
        assertTrue(usable.containsAll(List.of(rebate, gift)), usable.toString());
        assertFalse(usable.contains(tooSmall) || usable.contains(expired), usable.toString());
        svr.dataOut().locate("Code_", rebate);
        // ConfigInfo renders the REBATE head as 满100元减20元.
        assertEquals("满100元减20元", svr.dataOut().getString("ConfigInfo"));

        // The rebate is applied with a head only. The gift coupon sends a body row asking for two
        // of G1.
        assertTrue(call("selectCoupon", "CusCode_", "C001", "TBNo_", tbNo, "Code_", rebate).isOk());
        LocalService use = call("selectCoupon", DataRow.of("CusCode_", "C001", "TBNo_", tbNo, "Code_", gift),
                DataRow.of("PartCode_", "G1", "Num_", 2));
        assertTrue(use.isOk(), use.message());
        // Applying the same coupon a second time is refused.
        assertEquals("此优惠券已使用，不允许再次使用！",
                call("selectCoupon", "CusCode_", "C001", "TBNo_", tbNo, "Code_", rebate).message());

        MysqlQuery lines = new MysqlQuery(handle);
        lines.add("select * from TranDEB where CorpNo_='201001' and TBNo_=? order by It_");
        lines.addParam(tbNo);
        lines.openReadonly();
        // Applying the coupons adds a {09} line for the rebate and a G1 line for the gift after
        // the original two lines.
        assertEquals(List.of("P1", "P2", "{09}", "G1"), column(lines, "PartCode_"));
        lines.locate("PartCode_", "{09}");
        // The rebate line carries minus the coupon amount: 20 becomes -20.
        assertEquals(-20, lines.getDouble("OriAmount_"));
        lines.locate("PartCode_", "G1");
        // The gift line takes its count from the request (2), not from the config's 1, and is
        // marked free.
        assertEquals(2, lines.getDouble("Num_"));
        assertTrue(lines.getBoolean("IsFree_"));
        // the head's total follows its lines: 150 + 50 - 20 + the gift at 0
        MysqlQuery head = new MysqlQuery(handle);
        head.add("select TOriAmount_ from TranDEH where CorpNo_='201001' and TBNo_=?");
        head.addParam(tbNo);
        assertEquals(180, head.openReadonly().getDouble("TOriAmount_"));

        // For the customer's corp 100001, Status_ 0 lists unused coupons, 1 used ones and -2
        // expired ones.
        assertEquals(List.of(tooSmall), column(call("getMyCoupon", "VineCorp_", "100001", "Status_", 0).dataOut(), "Code_"));
        List<String> used = column(call("getMyCoupon", "VineCorp_", "100001", "Status_", 1).dataOut(), "Code_");
        assertTrue(used.containsAll(List.of(rebate, gift)) && used.size() == 2, used.toString());
        assertEquals(List.of(expired), column(call("getMyCoupon", "VineCorp_", "100001", "Status_", -2).dataOut(), "Code_"));
    }

    @Test
    public void couponReports() {
        // Keeps the class handle so finally can put it back, because call and issue read the
        // static field.
        IHandle own = handle;
        handle = TestDb.handle("202001", "20200101");
        try {
            // Receivable balance of 880 for C001 in the current year-month, reported by
            // searchCusCoupon as EndAmount_.
            TestDb.update(handle, "insert into ARAPamount (CorpNo_,YM_,TB_,ObjCode_,EndAmount_) values "
                    + "('202001',?,'AR','C001',880)", new Datetime().getYearMonth());
            // The salesman's name becomes SalesName_. The posted order line for {09} at -20 is
            // read by couponUseDetail as a use of 20.
            TestDb.execute(handle, "insert into s_userinfo (CorpNo_,Code_,Name_) values ('202001','20200101','李业务')",
                    "insert into cusinfo (CorpNo_,Code_,ShortName_,VineCorp_,SalesCode_) values "
                            + "('202001','C001','丙商行','100001','20200101')",
                    "insert into OrdH (CorpNo_,TBNo_,TBDate_,CusCode_) values ('202001','OD001',curdate(),'C001')",
                    "insert into OrdB (CorpNo_,TBNo_,It_,PartCode_,Desc_,OriAmount_,Final_) values "
                            + "('202001','OD001',1,'{09}','返利抵扣',-20,1)");
            String first = issue("couponRebate", REBATE, -1, 10);
            // A second rebate worth 15, so the customer's coupon total below is 20 + 15 = 35.
            issue("couponRebate", "{\"head\":{\"Amount_\":50,\"CouponAmount_\":15}}", -1, 10);

            DataSet ds = call("searchCusUseDetail", "CusCode_", "C001").dataOut();
            assertEquals(2, ds.size());
            ds.locate("Code_", first);
            assertEquals("丙商行", ds.getString("CusName_"));
            assertEquals("满100元减20元", ds.getString("ConfigInfo"));

            ds = call("searchCusCoupon").dataOut();
            assertEquals(1, ds.size());
            assertEquals("C001", ds.getString("CusCode_"));
            assertEquals(35, ds.getDouble("CouponAmount_"));
            assertEquals(880, ds.getDouble("EndAmount_"));
            assertEquals("李业务", ds.getString("SalesName_"));

            ds = call("couponUseDetail", "CusCode_", "C001").dataOut();
            // The two issue rows add 20 and 15, and the order line adds 0 and uses 20. The values
            // are compared as sorted strings, which here matches numeric order.
            assertEquals(List.of("0", "15", "20"), column(ds, "AddAmount_").stream().sorted().toList());
            assertTrue(ds.locate("UseAmount_", 20));
            // The use row takes its subject from the order line's Desc_ and its TBNo_ from the
            // order.
            assertEquals("返利抵扣", ds.getString("Subject_"));
            assertEquals("OD001", ds.getString("TBNo_"));
        } finally {
            // Restored even when an assertion fails, so the other tests keep corp 201001.
            handle = own;
        }
    }
}
