// Stand-in for the ERP's finance service TAppTranAR: a customer's monthly receivable lines at the supplier corp,
// summed from the documents in t_cus_trade.
package site.obvoro.stub.finance;

import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

@Component
@Scope("prototype")
public class TAppTranAR extends CustomService {
    private static final DateTimeFormatter YM = DateTimeFormatter.ofPattern("yyyyMM");

    /**
     * One line a month from YMFrom_ to YMTo_ (yyyyMM) for the customer CusCode_ of this corp (CorpNo_): YM_,
     * InitAmount_ (balance at the month's start), AddAmount_ (sales), BackAmount_ (returns), ActualAmount_
     * (receipts), AdjAmount_ (adjustments), EndAmount_ (balance at the month's end).
     */
    @DataValidates({
            @DataValidate(value = "CusCode_", name = "客户代码"),
            @DataValidate(value = "YMFrom_", name = "起始年月"),
            @DataValidate(value = "YMTo_", name = "截止年月") })
    public boolean getARInfo2() {
        String cusCode = dataIn().head().getString("CusCode_");
        YearMonth from, to;
        try {
            from = YearMonth.parse(dataIn().head().getString("YMFrom_"), YM);
            to = YearMonth.parse(dataIn().head().getString("YMTo_"), YM);
        } catch (DateTimeParseException e) {
            dataOut().setError("年月须为 yyyyMM");
            return false;
        }

        double balance = balanceBefore(this, cusCode, from.atDay(1).toString());

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select date_format(TBDate_,'%Y%m') as YM_,TB_,sum(Amount_) as Amount_ from t_cus_trade");
        ds.add("where CorpNo_=? and CusCode_=? and TBDate_ between ? and ? group by YM_,TB_");
        ds.addParam(getCorpNo());
        ds.addParam(cusCode);
        ds.addParam(from.atDay(1).toString());
        ds.addParam(to.atEndOfMonth().toString());
        ds.openReadonly();

        for (YearMonth ym = from; !ym.isAfter(to); ym = ym.plusMonths(1)) {
            String text = ym.format(YM);
            double add = 0, back = 0, actual = 0, adj = 0;
            for (var row : ds) {
                if (!text.equals(row.getString("YM_")))
                    continue;
                double amount = row.getDouble("Amount_");
                switch (row.getString("TB_")) {
                case "BE" -> add += amount;
                case "AG" -> back += amount;
                case "AR" -> actual += amount;
                default -> adj += amount;
                }
            }
            double end = balance + add - back - actual + adj;
            dataOut().append();
            dataOut().setValue("YM_", text);
            dataOut().setValue("InitAmount_", balance);
            dataOut().setValue("AddAmount_", add);
            dataOut().setValue("BackAmount_", back);
            dataOut().setValue("ActualAmount_", actual);
            dataOut().setValue("AdjAmount_", adj);
            dataOut().setValue("EndAmount_", end);
            balance = end;
        }
        return true;
    }

    /** What the customer cusCode owes this corp from its documents dated before the date. */
    static double balanceBefore(IHandle handle, String cusCode, String date) {
        MysqlQuery init = new MysqlQuery(handle);
        init.add("select coalesce(sum(case TB_ when 'AG' then -Amount_ when 'AR' then -Amount_ else Amount_ end),0)");
        init.add("as Amount_ from t_cus_trade where CorpNo_=? and CusCode_=? and TBDate_<?");
        init.addParam(handle.getCorpNo());
        init.addParam(cusCode);
        init.addParam(date);
        init.openReadonly();
        return init.getDouble("Amount_");
    }
}
