/*
 * Handles coupon maintenance and redemption: each public method reads parameters from the input
 * head, and sometimes its body rows, and writes results to the output dataset. A coupon is a
 * header row in t_coupon_h, keyed by company and code, plus numbered per-customer lines in
 * t_coupon_b whose Status_ records use. append or copyCoupon creates a header, saveConfig stores
 * its Config_ JSON, modify maintains its lines, and updateFinal activates it only once a config
 * and at least one line exist. Redemption runs getCouponData and then selectCoupon, and both hand
 * eligibility and application to an ICoupon bean named by the header's Class_. Input strings
 * embedded in hand-built MysqlQuery text are passed through escapeSql first.
 */
package site.obvoro.mall.services;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.BuildQuery;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.db.mysql.Transaction;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.LastModified;

import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.ObvoroCommon;
import site.obvoro.common.admin.options.user.ShowAllCus;
import site.obvoro.common.core.TBType;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.crm.bo.CusNotFindException;
import site.obvoro.common.crm.entity.CusInfoEntity;
import site.obvoro.common.pdm.PdmTools;
import site.obvoro.common.trade.coupon.ICoupon;

/**
 * Prototype scope gives each bean lookup a fresh service instance. Public methods return true on
 * success and reject bad input by throwing DataValidateException with a user-facing message.
 */
@Component
@Scope("prototype")
@LastModified(main = "张明", name = "张明", date = "2024-03-08")
public class SvrCoupon extends CustomService {

    /**
     * Lists coupon headers of the caller's company, adding one filter for each optional head field
     * present; the output is empty when nothing matches.
     */
    public boolean search() {
        DataRow headIn = dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("CorpNo_", this.getCorpNo());
        // Only the From field is tested, so a request with BeginDateFrom but no BeginDateTo still
        // builds a between condition with an empty upper bound.
        if (headIn.hasValue("BeginDateFrom"))
            f.byBetween("BeginDate_", headIn.getFastDate("BeginDateFrom"), headIn.getFastDate("BeginDateTo"));
        if (headIn.hasValue("EndDateFrom"))
            f.byBetween("EndDate_", headIn.getFastDate("EndDateFrom"), headIn.getFastDate("EndDateTo"));
        if (headIn.hasValue("SearchText_"))
            f.byLink(new String[]{"Code_", "Subject_", "Remark_"}, headIn.getString("SearchText_"));
        if (headIn.hasValue("Final_"))
            f.byField("Final_", headIn.getBoolean("Final_"));
        if (headIn.hasValue("Status_")) {
            // A Status_ of -2 is a wildcard for every status of 0 or more; any other value is
            // matched exactly.
            if (headIn.getInt("Status_") == -2)
                f.byParam("Status_ > -1");
            else
                f.byField("Status_", headIn.getInt("Status_"));
        }
        f.add("select * from %s", "t_coupon_h");
        f.openReadonly();
        dataOut().appendDataSet(f.dataSet());
        return true;
    }

    /**
     * Creates an inactive coupon header with a newly generated code and returns that code in the
     * output head. Subject_ is taken from the coupon class bean, not from the input.
     */
    public boolean append() throws DataValidateException, WorkingException {
        DataRow headIn = dataIn().head();

        String beginDate = headIn.getString("BeginDate_");
        DataValidateException.stopRun("生效日期不允许为空！", Utils.isEmpty(beginDate));

        String endDate = headIn.getString("EndDate_");
        DataValidateException.stopRun("失效日期不允许为空！", Utils.isEmpty(endDate));

        // Class_ may arrive as several parts joined by backticks, and only the first part, the
        // bean name, is stored and resolved. For example, "couponRebate`extra" becomes
        // couponRebate.
        String couponClass = headIn.getString("Class_").split("`")[0];
        DataValidateException.stopRun("优惠券类型不允许为空！", Utils.isEmpty(couponClass));

        int num = headIn.getInt("Num_");
        String remark = headIn.getString("Remark_");
        // The code is generated before the bean lookup, so an unknown class fails only after a
        // number has been computed, and nothing has been written at that point.
        String couponNo = this.getNewCouponNo();
        ICoupon obj = Application.getBean(this, couponClass);
        String subject = obj.getSubject();
        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), couponNo);
        dsH.open();
        // Guards against a generated code that already exists, for instance when two requests pick
        // the same next number at the same moment.
        if (!dsH.eof())
            throw new DataValidateException("此优惠券编号已存在！");
        dsH.append();
        dsH.setValue("CorpNo_", this.getCorpNo());
        dsH.setValue("Code_", couponNo);
        dsH.setValue("Subject_", subject);
        dsH.setValue("BeginDate_", beginDate);
        dsH.setValue("EndDate_", endDate);
        // New coupons always start unactivated; updateFinal is the only shown path that sets
        // Final_ to true.
        dsH.setValue("Final_", false);
        dsH.setValue("Remark_", remark);
        dsH.setValue("Num_", num);
        dsH.setValue("Class_", couponClass);
        dsH.setValue("UpdateUser_", this.getUserCode());
        dsH.setValue("UpdateDate_", new Datetime());
        dsH.setValue("AppUser_", this.getUserCode());
        dsH.setValue("AppDate_", new Datetime());
        dsH.post();

        dataOut().head().setValue("Code_", couponNo);
        return true;
    }

    /**
     * Builds the next code from the most recently inserted code that matches the pattern, chosen
     * by UID_ and not by the highest number, so codes are sequential only while they are inserted
     * in order.
     */
    private String getNewCouponNo() throws WorkingException {
        int i = 1;
        BuildQuery f = new BuildQuery(this);
        f.setMaximum(1);
        f.byField("CorpNo_", this.getCorpNo());
        // Restricting to length 9 skips hand-entered codes of another shape, so they never feed
        // the counter.
        f.byParam("Code_ like 'YHQ%%' and length(Code_)=9");
        f.add("select Code_ from %s", "t_coupon_h");
        f.setOrderText("order by UID_ desc");
        f.openReadonly();
        if (!f.dataSet().eof()) {
            String code = f.dataSet().getString("Code_");
            // The digits after the three-letter prefix are parsed and incremented; if they are not
            // numeric the parse gives 0 and numbering restarts at 1. Example: YHQ000123 gives i =
            // 124.
            i = Utils.strToIntDef(Utils.copy(code, 4, code.length()), 0) + 1;
        }
        // Six digits is the capacity of the code, so 999999 is the last number that can be issued.
        if (i > 999999)
            throw new WorkingException("编码总数大于 999999，系统暂不支持！");
        // Left-pads with zeros and keeps the trailing six digits, so 124 becomes "000000000124"
        // and then YHQ000124, which matches the length-9 filter above.
        String str = "000000000" + Utils.intToStr(i);
        return "YHQ" + Utils.copy(str, str.length() - 5, str.length());
    }

    /**
     * Returns one coupon: the header fields go into the output head, and its customer lines become
     * output rows enriched with customer details.
     */
    public boolean download() throws DataValidateException, CusNotFindException {
        String code = dataIn().head().getString("Code_");
        DataValidateException.stopRun("优惠券条码不允许为空！", "".equals(code));

        MysqlQuery dsH = new MysqlQuery(this);
        // Code_ is matched exactly within the caller's company; a missing header stops the call
        // before any lines are read.
        dsH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
        dsH.openReadonly();
        DataValidateException.stopRun("优惠券不存在！", dsH.eof());
        dataOut().head().copyValues(dsH.current());

        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(code));
        dsB.openReadonly();
        dataOut().appendDataSet(dsB);

        // Loads customer entities in one batch so that the per-row lookups below do not query the
        // database once per line.
        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);
        while (dataOut().fetch()) {
            dataOut().setValue("CusName_", cl.getOrDefault(CusInfoEntity::getShortName_, dataOut().getString("CusCode_")));
            // CusType_ and OutUPLevel_ require the customer to exist; a line pointing at an
            // unknown customer aborts the whole download with CusNotFindException.
            dataOut().setValue("CusType_", cl.get(dataOut().getString("CusCode_"))
                    .orElseThrow(() -> new CusNotFindException(dataOut().getString("CusCode_"))).getCusType_());
            dataOut().setValue("OutUPLevel_", cl.get(dataOut().getString("CusCode_"))
                    .orElseThrow(() -> new CusNotFindException(dataOut().getString("CusCode_"))).getOutUPLevel_());
        }
        return true;
    }

    /**
     * Updates header fields, then makes the stored lines match the input body rows by It_: it
     * deletes missing lines, edits matching ones, appends new ones, and finally renumbers all of
     * them.
     */
    public boolean modify() throws DataValidateException {
        DataRow headIn = dataIn().head();

        String code = headIn.getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", "".equals(code));

        String subject = headIn.getString("Subject_");
        DataValidateException.stopRun("优惠券标题不允许为空", Utils.isEmpty(subject));

        String beginDate = headIn.getFastDate("BeginDate_").getDate();
        DataValidateException.stopRun("生效日期不允许为空", Utils.isEmpty(beginDate));

        String endDate = headIn.getFastDate("EndDate_").getDate();
        DataValidateException.stopRun("失效日期不允许为空", Utils.isEmpty(endDate));

        int num = headIn.getInt("Num_");
        // The quantity must be at least 1 here, although append stores whatever Num_ it receives.
        DataValidateException.stopRun("发行数量不允许小于等于0", num <= 0);

        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
        dsH.open();
        DataValidateException.stopRun("优惠券不存在！", dsH.eof());
        int oldNum = dsH.getInt("Num_");
        dsH.edit();
        dsH.setValue("Subject_", subject);
        dsH.setValue("BeginDate_", beginDate);
        dsH.setValue("EndDate_", endDate);
        dsH.setValue("Remark_", headIn.getString("Remark_"));
        // Num_ is rewritten only when it actually changes, and checkCouponB rejects that change
        // once any line exists, so an unchanged quantity never triggers the check.
        if (oldNum != num) {
            checkCouponB(code, num);
            dsH.setValue("Num_", num);
        }
        dsH.setValue("UpdateUser_", this.getUserCode());
        dsH.setValue("UpdateDate_", new Datetime());
        dsH.post();

        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(code));
        dsB.open();

        // 删除的
        DataSet dataIn = dataIn();
        // First pass: any stored line whose It_ has no matching input body row is deleted.
        while (dsB.fetch()) {
            if (!dataIn.locate("It_", dsB.getInt("It_")))
                dsB.delete();
        }

        // 更改的
        dsB.first();
        dataIn.first();
        while (dataIn.fetch()) {
            // Second pass: an input row with a known It_ edits that line, and only Remark_ is
            // updated on it. The customer of an existing line is never changed here.
            if (dsB.locate("It_", dataIn.getInt("It_"))) {
                dsB.edit();
            } else {
                dsB.append();
                dsB.setValue("CorpNo_", this.getCorpNo());
                dsB.setValue("Code_", code);
                // The temporary number is the appended record's position; the renumbering pass
                // below overwrites it anyway.
                dsB.setValue("It_", dsB.recNo());
                dsB.setValue("Status_", 0);
                dsB.setValue("CusCode_", dataIn.getString("CusCode_"));
                dsB.setValue("VineCorp_", dataIn.getString("VineCorp_"));
            }
            dsB.setValue("Remark_", dataIn.getString("Remark_"));
            dsB.post();
        }

        // 重新编号
        dsB.first();
        while (dsB.fetch()) {
            dsB.edit();
            dsB.setValue("It_", dsB.recNo());
            dsB.post();
        }
        return true;
    }

    /**
     * Throws if the coupon has any line at all, whatever its status, so the issue quantity can
     * change only before customers are assigned.
     */
    private void checkCouponB(String code, int num) throws DataValidateException {
        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(code));
        dsB.open();
        if (!dsB.eof()) {
            throw new DataValidateException("已存在优惠券使用明细，不允许修改发行数量");
        }
    }

    public boolean delete() throws DataValidateException {
        String code = dataIn().head().getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", "".equals(code));

        // Header and lines are deleted in one transaction; if the header is missing, stopRun
        // throws before commit and nothing is removed.
        try (Transaction tx = new Transaction(this)) {
            MysqlQuery dsH = new MysqlQuery(this);
            dsH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
            dsH.open();
            DataValidateException.stopRun("优惠券编号不存在", dsH.eof());
            dsH.delete();
            MysqlQuery dsB = new MysqlQuery(this);
            dsB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(code));
            dsB.open();
            // Every line of the coupon is removed, including lines already marked as used.
            while (dsB.fetch())
                dsB.delete();

            tx.commit();
        }
        return true;
    }

    /**
     * Activates or deactivates a coupon. Activation needs a saved config and at least one line;
     * deactivation is refused once any line has Status_ 1.
     */
    public boolean updateFinal() throws DataValidateException {
        DataRow headIn = dataIn().head();

        String code = headIn.getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", "".equals(code));

        MysqlQuery dsH = new MysqlQuery(this);
        dsH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
        dsH.open();
        DataValidateException.stopRun("优惠券不存在！", dsH.eof());

        String config = dsH.getString("Config_");
        if (Utils.isEmpty(config) && headIn.getBoolean("Final_"))
            throw new DataValidateException("此优惠券还未进行配置，不允许生效！");

        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(code));
        dsB.open();
        if (dsB.eof() && headIn.getBoolean("Final_"))
            throw new DataValidateException("此优惠券还未添加可以使用的下游，不允许生效！");
        // locate scans for any line with Status_ 1, which other methods treat as a used coupon
        // line.
        if (dsB.locate("Status_", 1) && !headIn.getBoolean("Final_"))
            throw new DataValidateException("此优惠券已有下游使用，不允许撤销！");

        dsH.edit();
        dsH.setValue("Final_", headIn.getBoolean("Final_"));
        // The header Status_ follows Final_, 1 when active and 0 otherwise; searchCusCoupon and
        // couponUseDetail filter on that header status.
        dsH.setValue("Status_", headIn.getBoolean("Final_") ? 1 : 0);
        dsH.setValue("UpdateUser_", this.getUserCode());
        dsH.setValue("UpdateDate_", new Datetime());
        dsH.post();
        return true;
    }

    /**
     * Stores the Config_ text as given, with no validation. Other methods parse it with
     * DataSet.setJson, and an empty value blocks activation in updateFinal.
     */
    public boolean saveConfig() throws DataValidateException {
        DataRow headIn = dataIn().head();

        String code = headIn.getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", "".equals(code));

        String config = headIn.getString("Config_");

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
        ds.open();
        DataValidateException.stopRun("优惠券不存在！", ds.eof());
        ds.edit();
        ds.setValue("Config_", config);
        ds.setValue("UpdateUser_", this.getUserCode());
        ds.setValue("UpdateDate_", new Datetime());
        ds.post();
        return true;
    }

    // 查询零件信息，供优惠券配置选择
    public boolean searchPart() throws DataValidateException {
        // Lists candidate parts for configuring a coupon and drops the parts its config already
        // lists, unless the coupon is of the combination class.
        DataRow headIn = dataIn().head();
        String code = headIn.getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", "".equals(code));

        BuildQuery f = new BuildQuery(this);
        f.byField("CorpNo_", this.getCorpNo());
        // Only parts with Used_ below 2 and Classify_ other than 1 are offered.
        f.byParam("Used_<2 and Classify_<>1");
        if (headIn.hasValue("Brand_"))
            f.byField("Brand_", headIn.getString("Brand_"));
        if (headIn.hasValue("Class1_"))
            f.byField("Class1_", headIn.getString("Class1_"));
        if (headIn.hasValue("Class2_"))
            f.byField("Class2_", headIn.getString("Class2_"));
        if (headIn.hasValue("Class3_"))
            f.byField("Class3_", headIn.getString("Class3_"));
        if (headIn.hasValue("SearchText_")) {
            // If the search text parses into a list, the codes are matched exactly as a set;
            // otherwise the text is a fuzzy match across code, description, spec, classes and
            // pinyin code.
            List<String> items = ObvoroCommon.stringAsList(headIn.getString("SearchText_"));
            if (items.size() > 0) {
                f.byRange("Code_", items.toArray(new String[]{}));
            } else {
                f.byLink(new String[]{"Code_", "Desc_", "Spec_", "Class1_", "Class2_", "Class3_", "PYCode_"}, headIn.getString("SearchText_"));
            }
        }
        // Caps the result at 100 rows unless the caller passes MaxRecord_.
        if (headIn.hasValue("MaxRecord_"))
            f.setMaximum(headIn.getInt("MaxRecord_"));
        else
            f.setMaximum(100);
        f.add("select Code_,Desc_,Spec_,Unit_,Brand_,Class1_,Class2_,Class3_");
        f.add("from %s", "PartInfo");
        f.openReadonly();

        dataOut().appendDataSet(f.dataSet());

        // 根据优惠券信息，从上一步查询结果中排除已配置的信息，配置指定零件的优惠券不存在此判断
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(code));
        ds.open();
        // The coupon is checked only after the part query has run, so a bad code still throws
        // before the call returns.
        DataValidateException.stopRun("优惠券不存在！", ds.eof());
        String config = ds.getString("Config_");
        DataSet dataSet = new DataSet();
        dataSet.setJson(config);

        boolean isCombination = "couponCombination".equals(ds.getString("Class_"));

        while (dataOut().fetch()) {
            // Removes a part whose code appears in any config row's PartCode_; for
            // couponCombination every part stays selectable.
            if (!isCombination && dataSet.locate("PartCode_", dataOut().getString("Code_")))
                dataOut().delete();
        }
        return true;
    }

    /*
     * 设置优惠券时,客户选择
     */
    public boolean searchCus() {
        // Lists active customers for assigning to a coupon. When showing all customers is off, the
        // list is limited to customers whose sales code is the caller's user code.
        DataRow headIn = dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("c.CorpNo_", this.getCorpNo());
        f.byField("c.Disable_", false);
        if (headIn.hasValue("SearchText_")) {
            f.byLink(new String[]{"c.Code_", "c.ShortName_", "c.PYCode_", "c.Name_", "c.ERPCode_", "c.VineCorp_"}, headIn.getString("SearchText_"));
        }

        // 允许显示所有客户时可按业务员筛选，否则只显示自己负责的客户
        if (ShowAllCus.isOn(this)) {
            // With the option on, SalesCode_ narrows the list only when it is given; otherwise
            // every salesperson's customers are included.
            if (headIn.hasValue("SalesCode_")) {
                f.byField("c.SalesCode_", headIn.getString("SalesCode_"));
            }
        } else {
            f.byField("c.SalesCode_", this.getUserCode());
        }

        if (headIn.hasValue("CusType_")) {
            f.byField("c.CusType_", headIn.getString("CusType_"));
        }
        if (headIn.hasValue("OutUPLevel_")) {
            f.byField("c.OutUPLevel_", headIn.getInt("OutUPLevel_"));
        }
        if (headIn.hasValue("Area1_")) {
            f.byField("c.Area1_", headIn.getString("Area1_"));
        }
        if (headIn.hasValue("Area2_")) {
            f.byField("c.Area2_", headIn.getString("Area2_"));
        }
        if (headIn.hasValue("Area3_")) {
            f.byField("c.Area3_", headIn.getString("Area3_"));
        }
        if (headIn.hasValue("MaxRecord_"))
            f.setMaximum(headIn.getInt("MaxRecord_"));
        else
            f.setMaximum(100);
        f.add("select c.Code_,c.ShortName_,c.Name_,c.VineCorp_,c.OutUPLevel_,c.SalesCode_,a.Name_ as SalesName_,");
        f.add("c.CusType_ from %s c", "cusinfo");
        // The inner join drops customers whose sales code has no matching user row.
        f.add("inner join %s a on c.CorpNo_=a.CorpNo_ and c.SalesCode_=a.Code_", systemTable.getUserInfo());
        // The newest customers come first, since UID_ descending leads the sort.
        f.setOrderText("order by c.UID_ desc,c.OutUPLevel_,c.CusType_,c.Code_");
        f.openReadonly();
        dataOut().appendDataSet(f.dataSet());
        return true;
    }

    /**
     * Returns each coupon the customer may use on the given document. Each candidate's own bean
     * decides through pass, using the document's lines.
     */
    public boolean getCouponData() throws DataException {
        // 获取某客户是否有可用优惠券
        DataRow headIn = dataIn().head();
        String cusCode = headIn.getString("CusCode_");
        DataValidateException.stopRun("客户代码不允许为空！", Utils.isEmpty(cusCode));

        String tbNo = headIn.getString("TBNo_");
        DataValidateException.stopRun("单号不允许为空！", Utils.isEmpty(tbNo));

        // A document with no qualifying lines returns an empty result, not an error.
        DataSet cdsTranB = getTranB(tbNo);
        if (cdsTranB.eof())
            return true;

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select h.Subject_,h.Class_,h.Code_,h.BeginDate_,h.EndDate_,h.Config_ from %s b", "t_coupon_b");
        ds.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        ds.add("where b.CorpNo_='%s' and b.CusCode_='%s'", this.getCorpNo(), escapeSql(cusCode));
        // Candidates must be activated, dated to include today, and have an unused line for this
        // customer.
        ds.add("and '%s' between h.BeginDate_ and h.EndDate_ and h.Final_=1 and b.Status_=0", new Datetime().getDate());
        ds.openReadonly();
        while (ds.fetch()) {
            String code = ds.getString("Code_");
            String couponClass = ds.getString("Class_");
            ICoupon obj = Application.getBean(this, couponClass);
            // The bean sees the coupon code and the document lines (PartCode_ and OriAmount_) and
            // decides whether the coupon applies.
            if (obj.pass(code, cdsTranB)) {
                dataOut().append();
                dataOut().copyRecord(ds.current());
                DataSet data = new DataSet().setJson(ds.getString("Config_"));
                // Amount_ comes from the head of the parsed config; ConfigInfo is the bean's
                // description of the same config text.
                dataOut().setValue("Amount_", data.head().getDouble("Amount_"));
                dataOut().setValue("ConfigInfo", obj.getCouponConfigInfo(ds.getString("Config_")));
            }
        }
//        确定有哪些优惠券可以使用，返回全部可用的优惠券信息以及可用额度
        return true;
    }

    /**
     * Applies one chosen coupon to a document. It checks that the customer owns an unused line,
     * then lets the coupon bean process it inside a transaction.
     */
    public boolean selectCoupon() throws Exception {
        // 获取选择的优惠券，判断此优惠券是否可用(状态是否为0)，可用则使用，否则退出
        DataRow headIn = dataIn().head();
        String cusCode = headIn.getString("CusCode_");
        DataValidateException.stopRun("客户代码不允许为空！", Utils.isEmpty(cusCode));

        String tbNo = headIn.getString("TBNo_");
        DataValidateException.stopRun("单号不允许为空！", Utils.isEmpty(tbNo));

        String code = headIn.getString("Code_");
        DataValidateException.stopRun("优惠券编号不允许为空！", Utils.isEmpty(code));

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select h.Config_,b.It_,b.Status_,h.Subject_,h.Class_,h.Remark_ from %s b", "t_coupon_b");
        ds.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        ds.add("where b.CorpNo_='%s' and b.Code_='%s' and b.CusCode_='%s'", this.getCorpNo(), escapeSql(code),
                escapeSql(cusCode));
        ds.openReadonly();
        // No line means the coupon was never assigned to this customer; Status_ 1 means the line
        // is already used.
        if (ds.eof())
            throw new DataValidateException("您无法使用此优惠券！");
        else if (ds.getInt("Status_") == 1)
            throw new DataValidateException("此优惠券已使用，不允许再次使用！");

        String couponClass = ds.getString("Class_");
        int it = ds.getInt("It_");
        String subject = ds.getString("Subject_");
        // A non-empty header Remark_ replaces the subject passed on to the bean.
        if (!Utils.isEmpty(ds.getString("Remark_")))
            subject = ds.getString("Remark_");
        String config = ds.getString("Config_");

        // 过滤选择零件的使用信息
        DataSet dataIn = dataIn();
        // When the request carries body rows, each config row whose PartCode_ matches a body row
        // gets that row's Num_ and IsSelect set to true, and the rewritten JSON replaces config.
        if (!dataIn.eof()) {
            DataSet data = new DataSet().setJson(config);
            while (data.fetch()) {
                if (dataIn.locate("PartCode_", data.getString("PartCode_"))) {
                    data.setValue("Num_", dataIn.getDouble("Num_"));
                    data.setValue("IsSelect", true);
                }
            }
            config = data.json();
        }

        // The bean's process call runs in a transaction that commits only if the call returns
        // normally.
        try (Transaction tx = new Transaction(this)) {
            ICoupon obj = Application.getBean(this, couponClass);
            obj.process(code, it, subject, config, tbNo); // 使用优惠券
            tx.commit();
        }
        return true;
    }

    // 获取我的优惠券
    public boolean getMyCoupon() {
        // Lists a customer's lines on activated coupons, with an optional status filter ordered by
        // coupon start date.
        DataRow headIn = dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("b.CorpNo_", this.getCorpNo());
        if (headIn.hasValue("CusCode_"))
            f.byField("b.CusCode_", headIn.getString("CusCode_"));
        if (headIn.hasValue("VineCorp_"))
            f.byField("b.VineCorp_", headIn.getString("VineCorp_"));
        f.byField("h.Final_", true);
        if (headIn.hasValue("Status_")) {
            // A Status_ of -2 selects lines on coupons whose end date is before today, whatever
            // the line status.
            if (headIn.getInt("Status_") == -2) // 过期
                f.byParam(String.format("'%s'>h.EndDate_", new Datetime().getDate()));
            else { // 指定状态
                // For Status_ 0 the coupon must also be valid today, so expired unused lines are
                // excluded; other statuses match only the line status.
                if (headIn.getInt("Status_") == 0) // 未使用
                    f.byParam(String.format("'%s' between h.BeginDate_ and h.EndDate_", new Datetime().getDate()));
                f.byField("b.Status_", headIn.getInt("Status_"));
            }
        }
        if (headIn.hasValue("Code_"))
            f.byField("b.Code_", headIn.getString("Code_"));
        f.add("select h.BeginDate_,h.EndDate_,h.Subject_,h.Remark_,b.Status_,b.UseDate_,h.Config_,h.Code_");
        f.add("from %s b", "t_coupon_b");
        f.add("inner join %s h on b.CorpNo_=h.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        f.setOrderText("order by h.BeginDate_");
        f.openReadonly();
        dataOut().appendDataSet(f.dataSet());
        return true;
    }

    // 获取对应单据信息
    private DataSet getTranB(String tbNo) throws DataValidateException {
        // Picks the line table from the document number's leading two characters. For example, a
        // number starting with OD reads OrdB; types other than DE, OD and BE are rejected.
        String table;
        String tb = Utils.copy(tbNo, 1, 2);
        switch (TBType.of(tb)) {
            case DE -> {
                table = "TranDEB";
            }
            case OD -> {
                table = "OrdB";
            }
            case BE -> {
                table = "TranB2B";
            }
            default -> throw new DataValidateException("此单别暂不支持优惠券使用");
        }
        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select PartCode_,OriAmount_ from %s where CorpNo_='%s' and TBNo_='%s'", table, this.getCorpNo(),
                escapeSql(tbNo));
        // Only lines with an empty or null SPNo_ are returned.
        dsB.add("and (SPNo_='' or SPNo_ is null)");
        dsB.openReadonly();
        return dsB;
    }

    /*
     客户详情,获取自己的优惠券
     */
    public boolean searchCusUseDetail() {
        // Lists coupon lines for a customer on activated coupons, with each customer's short name
        // and each coupon's config description.
        DataRow headIn = dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("b.CorpNo_", this.getCorpNo());
        if (headIn.hasValue("CusCode_"))
            f.byField("b.CusCode_", headIn.getString("CusCode_"));
        if (headIn.hasValue("Status_"))
            f.byField("b.Status_", headIn.getInt("Status_"));
        if (headIn.hasValue("SearchText_")) {
            f.byLink(new String[]{"h.Code_", "h.Subject_", "h.Remark_", "b.Remark_"}, headIn.getString("SearchText_"));
        }
        f.byField("h.Final_", true);
        f.add("select h.Code_,h.Subject_,h.BeginDate_,h.EndDate_,h.Remark_,b.CusCode_,b.Status_,b.UseDate_,b.It_,");
        // Sort is SrcUID_ when it is non-zero and UID_ otherwise, so headers that share a SrcUID_
        // sort with the header of that UID, ordered next by begin date.
        f.add("h.Config_,h.Class_,(case when h.SrcUID_=0 then h.UID_ else h.SrcUID_ end) as Sort,h.AppDate_");
        f.add("from %s b", "t_coupon_b");
        f.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        f.setOrderText("order by Sort,h.BeginDate_");
        f.openReadonly();
        dataOut().appendDataSet(f.dataSet());

        var cl = EntityQuery.findBatch(this, CusInfoEntity.class);

        while (dataOut().fetch()) {
            dataOut().setValue("CusName_", cl.getOrDefault(CusInfoEntity::getShortName_, dataOut().getString("CusCode_")));

            String couponClass = dataOut().getString("Class_");
            String config = dataOut().getString("Config_");
            // The bean is resolved once per row from that row's Class_, so an unknown class on any
            // row fails the whole call.
            ICoupon obj = Application.getBean(this, couponClass);
            dataOut().setValue("ConfigInfo", obj.getCouponConfigInfo(config));
        }
        return true;
    }

    // 复制优惠券
    public boolean copyCoupon() throws DataValidateException, WorkingException {
        // Copies a coupon to a newly numbered, inactive coupon with the same settings and customer
        // lines, and returns the new code.
        DataRow headIn = dataIn().head();

        String copyCode = headIn.getString("CopyCode_");
        DataValidateException.stopRun("优惠券代码不允许为空！", Utils.isEmpty(copyCode));

        MysqlQuery dsOldH = new MysqlQuery(this);
        dsOldH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), escapeSql(copyCode));
        dsOldH.openReadonly();
        DataValidateException.stopRun("优惠券不存在！", dsOldH.eof());

        MysqlQuery dsOldB = new MysqlQuery(this);
        dsOldB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), escapeSql(copyCode));
        dsOldB.openReadonly();

        String couponNo = getNewCouponNo();
        MysqlQuery dsNewH = new MysqlQuery(this);
        dsNewH.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_h", this.getCorpNo(), couponNo);
        dsNewH.open();
        if (!dsNewH.eof())
            throw new DataValidateException("此优惠券编号已存在！");
        dsNewH.append();
        dsNewH.setValue("CorpNo_", this.getCorpNo());
        dsNewH.setValue("Code_", couponNo);
        dsNewH.setValue("Final_", false);
        // Only the listed fields are copied; Status_, SrcUID_ and the audit fields are not taken
        // from the source.
        dsNewH.copyRecord(dsOldH.current(), "Subject_", "BeginDate_", "EndDate_", "Remark_", "Num_", "Class_", "Config_");
        dsNewH.setValue("UpdateUser_", this.getUserCode());
        dsNewH.setValue("UpdateDate_", new Datetime());
        dsNewH.setValue("AppUser_", this.getUserCode());
        dsNewH.setValue("AppDate_", new Datetime());
        dsNewH.post();

        MysqlQuery dsNewB = new MysqlQuery(this);
        dsNewB.add("select * from %s where CorpNo_='%s' and Code_='%s'", "t_coupon_b", this.getCorpNo(), couponNo);
        dsNewB.open();
        while (dsOldB.fetch()) {
            dsNewB.append();
            dsNewB.setValue("CorpNo_", this.getCorpNo());
            dsNewB.setValue("Code_", couponNo);
            // Line numbers and customers are kept, but every copied line is reset to unused.
            dsNewB.setValue("It_", dsOldB.getInt("It_"));
            dsNewB.setValue("Status_", 0);
            dsNewB.setValue("CusCode_", dsOldB.getString("CusCode_"));
            dsNewB.setValue("VineCorp_", dsOldB.getString("VineCorp_"));
            dsNewB.setValue("Remark_", dsOldB.getString("Remark_"));
            dsNewB.post();
        }

        dataOut().head().setValue("Code_", couponNo);
        return true;
    }

    // 由客户搜索
    public boolean searchCusCoupon() {
        // Summarises unused, currently valid rebate coupons by customer, with the customer's
        // receivable balance for the current month and the total coupon amount.
        DataRow headIn = dataIn().head();
        BuildQuery f = new BuildQuery(this);
        f.byField("b.CorpNo_", this.getCorpNo());
        f.byField("b.Status_", 0);
        f.byField("h.Status_", 1);
        f.byParam(String.format("'%s' between h.BeginDate_ and h.EndDate_", new FastDate()));
        // Only couponRebate coupons on an active header (Status_ 1) and unused lines (Status_ 0)
        // are included.
        f.byField("h.Class_", "couponRebate");
        if (headIn.hasValue("CusCode_"))
            f.byField("b.CusCode_", headIn.getString("CusCode_"));
        if (headIn.hasValue("SalesCode_"))
            f.byField("c.SalesCode_", headIn.getString("SalesCode_"));

        if (headIn.hasValue("SearchText_"))
            f.byLink(new String[]{"c.ShortName_", "c.Name_", "c.PYCode_", "c.Code_"}, headIn.getString("SearchText_"));

        // Without the show-all option, rows are limited to customers whose salesperson or creator
        // is the caller.
        if (!ShowAllCus.isOn(this))
            f.byParam(String.format("(c.SalesCode_='%s') or (c.AppUser_='%s')", this.getUserCode(), this.getUserCode()));

        // When user accreditation is on, rows also need a UserAccredit entry for the caller whose
        // ObjCode_ is a prefix of the customer's ObjType_.
        if (PdmTools.enableUserAccredit(this)) {
            f.byParam(String.format("exists(select * from %s where CorpNo_='%s' and UserCode_='%s' and left(c.ObjType_,length(ObjCode_))=ObjCode_)",
                    "UserAccredit", this.getCorpNo(), this.getUserCode()));
        }
        f.add("select b.CusCode_,c.ShortName_,ar.EndAmount_,u.Name_,c.SalesCode_,u.Name_ as SalesName_,");
        // Takes the text after the last colon in Config_ and drops its final two characters to get
        // CouponAmount_.
        f.add("left(substring_index(h.Config_,':',-1), length(substring_index(h.Config_,':',-1))-2) as CouponAmount_");
        f.add("from %s b", "t_coupon_b");
        f.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        f.add("inner join %s c on b.CorpNo_=c.CorpNo_ and b.CusCode_=c.Code_", "cusinfo");
        // The left join keeps customers with no receivable row for the current year-month;
        // EndAmount_ is then null.
        f.add("left join %s ar on ar.CorpNo_=c.CorpNo_ and ar.ObjCode_=c.Code_ and ar.YM_=%s and ar.TB_='%s'",
                "ARAPamount", new FastDate().getYearMonth(), TBType.AR.name());
        f.add("inner join %s u on c.CorpNo_=u.CorpNo_ and c.SalesCode_=u.Code_", systemTable.getUserInfo());
        DataSet ds = f.openReadonly();

        while (ds.fetch()) {
            // Merges rows per customer by summing CouponAmount_. Example: two coupons worth 50 and
            // 30 for one customer give a single row of 80.
            if (dataOut().locate("CusCode_", ds.getString("CusCode_"))) {
                dataOut().setValue("CouponAmount_", dataOut().getDouble("CouponAmount_") + ds.getDouble("CouponAmount_"));
                continue;
            } else {
                dataOut().append().copyRecord(ds.current());
            }
        }

        return true;
    }

    // 优惠券使用明细
    public boolean couponUseDetail() throws DataValidateException {
        // Builds a customer's coupon ledger: amounts used on orders and amounts granted by active
        // coupons, in one list sorted by date.
        DataRow headIn = dataIn().head();
        String cusCode = headIn.getString("CusCode_");
        DataValidateException.stopRun("客户代码不允许为空！", Utils.isEmpty(cusCode));

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from (");
        // Usage rows come from finalized order lines with the fixed part code below; negating
        // OriAmount_ reports the usage as a positive UseAmount_.
        ds.add("select h.TBNo_,h.TBDate_,b.Desc_ as Subject_,0 as 'AddAmount_',b.OriAmount_*-1 as UseAmount_,b.Remark_");
        ds.add("from %s h", "OrdH");
        ds.add("inner join %s b on h.CorpNo_=b.CorpNo_ and h.TBNo_=b.TBNo_", "OrdB");
        ds.add("where h.CorpNo_='%s' and h.CusCode_='%s' and b.PartCode_='%s' and b.Final_=1", this.getCorpNo(), escapeSql(cusCode), "{09}");
        ds.add("union");
        ds.add("select h.Code_,h.BeginDate_,h.Subject_,");
        // Grant rows add up each header's amount, read from Config_ in the same way as in
        // searchCusCoupon. Headers sharing a source UID are summed into one row.
        ds.add("sum(left(substring_index(h.Config_,':',-1), length(substring_index(h.Config_,':',-1))-2)) as AddAmount_,");
        ds.add("0 as 'UseAmount_',h.Remark_ from %s b", "t_coupon_b");
        ds.add("inner join %s h on h.CorpNo_=b.CorpNo_ and h.Code_=b.Code_", "t_coupon_h");
        ds.add("where b.CorpNo_='%s' and b.CusCode_='%s' and h.Status_=1", this.getCorpNo(), escapeSql(cusCode));
        ds.add("group by (case when h.SrcUID_=0 then h.UID_ else h.SrcUID_ end)");
        ds.add(")t");
        // The union takes its column names from the first select, so grant rows are ordered by
        // their BeginDate_ under the name TBDate_.
        ds.add("order by t.TBDate_");
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /**
     * Doubles backslashes and single quotes so that a value stays inside a quoted SQL literal; for
     * example, ab'c becomes ab''c. A null input returns null.
     */
    private static String escapeSql(String value) {
        if (value == null)
            return null;
        return value.replace("\\", "\\\\").replace("'", "''");
    }

}
