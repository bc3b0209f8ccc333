/*
 * Shared rules behind the coupon types. pass sums a document's qualifying lines with getAmount and
 * compares the result with the config's Amount_. process reads a stored document's lines and
 * appends one negative deduction line and any selected gift lines. It then rewrites the head total
 * in setTotal and marks the coupon detail row in t_coupon_b as used.
 */
package site.obvoro.common.trade.coupon;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Handle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;
import site.obvoro.common.core.TBType;

/**
 * 优惠券的共同规则。配置 Config_ 为 DataSet 的 JSON：单头 Amount_（满额条件）、Discount_（折扣，如 0.85）、
 * CouponAmount_（抵扣金额）；单身为参与的商品 PartCode_、Num_，IsFree_ 为赠品，IsSelect 为用户选中的赠品。
 */
public abstract class CustomCoupon extends Handle implements ICoupon {
    /**
     * Part code of the deduction line that process adds. getAmount skips lines with this code, so
     * an applied deduction never counts toward a threshold or a discount base.
     */
    public static final String COUPON_PART = "{09}";

    @Override
    public boolean pass(String couponCode, DataSet tranBody) throws DataException {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Config_ from t_coupon_h where CorpNo_=? and Code_=?");
        ds.addParam(getCorpNo());
        ds.addParam(couponCode);
        ds.openReadonly();
        DataValidateException.stopRun("优惠券不存在！", ds.eof());
        DataSet config = new DataSet().setJson(ds.getString("Config_"));
        double amount = getAmount(config, tranBody);
        // With Amount_ 100, qualifying lines worth 120 pass. A document with nothing qualifying
        // (amount 0) fails even when Amount_ is 0.
        return amount > 0 && amount >= config.head().getDouble("Amount_");
    }

    /** 单据中参与优惠的金额：配置了非赠品商品时只计这些商品，否则计全部明细 */
    protected double getAmount(DataSet config, DataSet tranBody) {
        // Any non-gift row limits the sum to the listed parts. Gift-only or empty configs count
        // every line.
        boolean limited = false;
        for (var row : config) {
            if (!row.getBoolean("IsFree_"))
                limited = true;
        }
        double amount = 0;
        for (var line : tranBody) {
            if (COUPON_PART.equals(line.getString("PartCode_")))
                continue;
            // locate moves config to the matching row, which getBoolean then reads. Config rows A
            // (not free) and G (free) with lines A 50, B 30 and G 0 give 50.
            if (!limited || config.locate("PartCode_", line.getString("PartCode_")) && !config.getBoolean("IsFree_"))
                amount += line.getDouble("OriAmount_");
        }
        return amount;
    }

    @Override
    public void process(String code, int it, String subject, String configJson, String tbNo) throws Exception {
        DataSet config = new DataSet().setJson(configJson);
        // The detail table follows from the document type in the tbNo prefix, and any other type
        // is refused.
        String table = switch (TBType.of(Utils.copy(tbNo, 1, 2))) {
            case DE -> "TranDEB";
            case OD -> "OrdB";
            case BE -> "TranB2B";
            default -> throw new DataValidateException("此单别暂不支持优惠券使用");
        };
        MysqlQuery body = new MysqlQuery(this);
        body.add("select * from %s where CorpNo_=? and TBNo_=?", table);
        body.addParam(getCorpNo());
        body.addParam(tbNo);
        body.open();
        DataValidateException.stopRun("单据不存在或没有明细！", body.eof());
        // maxIt covers all lines, so appended rows get fresh It_ numbers. Only lines with an empty
        // SPNo_ are copied into lines, which forms the discount base.
        int maxIt = 0;
        DataSet lines = new DataSet();
        for (var line : body) {
            maxIt = Math.max(maxIt, line.getInt("It_"));
            if (Utils.isEmpty(line.getString("SPNo_")))
                lines.append().copyRecord(line);
        }

        double off = config.head().getDouble("CouponAmount_");
        double discount = config.head().getDouble("Discount_");
        // A discount applies only when 0 < Discount_ < 1. CouponAmount_ 5, Discount_ 0.9 and a
        // base of 200 give off 25, posted as quantity 1 at price -25.
        if (discount > 0 && discount < 1)
            off += Utils.roundTo(getAmount(config, lines) * (1 - discount), -2);
        if (off > 0)
            addLine(body, ++maxIt, COUPON_PART, subject, 1, -off, false, code);
        for (var row : config) {
            // Only gifts the user marked with IsSelect are added, and they are added at price 0.
            if (row.getBoolean("IsFree_") && row.getBoolean("IsSelect"))
                addLine(body, ++maxIt, row.getString("PartCode_"), getPartDesc(row.getString("PartCode_")),
                        row.getDouble("Num_"), 0, true, code);
        }
        // Runs after the appends, so the head total includes the new lines.
        setTotal(table, tbNo, body);

        MysqlQuery dsB = new MysqlQuery(this);
        dsB.add("select * from t_coupon_b where CorpNo_=? and Code_=? and It_=?");
        dsB.addParam(getCorpNo());
        dsB.addParam(code);
        dsB.addParam(it);
        dsB.open();
        DataValidateException.stopRun("您无法使用此优惠券！", dsB.eof());
        dsB.edit();
        dsB.setValue("Status_", 1);
        dsB.setValue("UseDate_", new Datetime());
        dsB.post();
    }

    private void addLine(MysqlQuery body, int it, String partCode, String desc, double num, double price,
            boolean isFree, String code) {
        // Read from the current record before append, because the new record starts empty.
        String tbNo = body.getString("TBNo_");
        body.append();
        body.setValue("CorpNo_", getCorpNo());
        body.setValue("TBNo_", tbNo);
        body.setValue("It_", it);
        body.setValue("PartCode_", partCode);
        body.setValue("Desc_", desc);
        body.setValue("Num_", num);
        body.setValue("OriUP_", price);
        body.setValue("OriAmount_", num * price);
        body.setValue("IsFree_", isFree);
        body.setValue("Remark_", code);
        body.post();
    }

    /** 单头（TranDEB 的 TranDEH，OrdB 的 OrdH，TranB2B 的 TranB2H）的总金额为明细金额之和 */
    private void setTotal(String table, String tbNo, MysqlQuery body) throws DataValidateException {
        double total = 0;
        // Sums every line in body, including the ones just appended.
        for (var line : body)
            total += line.getDouble("OriAmount_");
        MysqlQuery head = new MysqlQuery(this);
        head.add("select * from %sH where CorpNo_=? and TBNo_=?", table.substring(0, table.length() - 1));
        head.addParam(getCorpNo());
        head.addParam(tbNo);
        head.open();
        DataValidateException.stopRun("单据不存在！", head.eof());
        head.edit();
        head.setValue("TOriAmount_", Utils.roundTo(total, -2));
        head.post();
    }

    private String getPartDesc(String partCode) {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Desc_ from PartInfo where CorpNo_=? and Code_=?");
        ds.addParam(getCorpNo());
        ds.addParam(partCode);
        ds.openReadonly();
        // Falls back to the part code when PartInfo has no such part.
        return ds.eof() ? partCode : ds.getString("Desc_");
    }
}
