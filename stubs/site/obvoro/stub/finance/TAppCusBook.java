// Stand-in for the ERP's finance service TAppCusBook: a customer's documents at the supplier corp over a period
// (t_cus_trade), with the running balance and a totals row last.
package site.obvoro.stub.finance;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

@Component
@Scope("prototype")
public class TAppCusBook extends CustomService {

    /**
     * The documents of the customer CusCode_ dated TBDate_From to TBDate_To: TBDate_, TBNo_, TBName, Amount1 (sale),
     * Amount5 (return), Amount4 (adjustment), Amount2 (receipt), Amount3 (the balance owed after the document). The
     * last row holds the totals, its Amount3 the balance at the end.
     */
    @DataValidates({
            @DataValidate(value = "CusCode_", name = "客户代码"),
            @DataValidate(value = "TBDate_From", name = "起始日期"),
            @DataValidate(value = "TBDate_To", name = "截止日期") })
    public boolean get_custrade_history() {
        String cusCode = dataIn().head().getString("CusCode_");
        String dateFrom = dataIn().head().getString("TBDate_From");
        String dateTo = dataIn().head().getString("TBDate_To");

        double balance = TAppTranAR.balanceBefore(this, cusCode, dateFrom);

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select TBDate_,TBNo_,TB_,Amount_ from t_cus_trade");
        ds.add("where CorpNo_=? and CusCode_=? and TBDate_ between ? and ? order by TBDate_,TBNo_,UID_");
        ds.addParam(getCorpNo());
        ds.addParam(cusCode);
        ds.addParam(dateFrom);
        ds.addParam(dateTo);
        ds.openReadonly();

        double[] total = new double[6];
        while (ds.fetch()) {
            String tb = ds.getString("TB_");
            double amount = ds.getDouble("Amount_");
            int column = switch (tb) {
            case "BE" -> 1;
            case "AR" -> 2;
            case "AG" -> 5;
            default -> 4;
            };
            balance += column == 1 || column == 4 ? amount : -amount;
            dataOut().append();
            dataOut().setValue("TBDate_", ds.getString("TBDate_"));
            dataOut().setValue("TBNo_", ds.getString("TBNo_"));
            dataOut().setValue("TBName", switch (tb) {
            case "BE" -> "销售单";
            case "AR" -> "收款单";
            case "AG" -> "退货单";
            default -> "调整单";
            });
            for (int i = 1; i <= 5; i++)
                dataOut().setValue("Amount" + i, i == column ? amount : 0.0);
            dataOut().setValue("Amount3", balance);
            total[column] += amount;
        }
        dataOut().append();
        dataOut().setValue("TBName", "合计");
        for (int i = 1; i <= 5; i++)
            dataOut().setValue("Amount" + i, total[i]);
        dataOut().setValue("Amount3", balance);
        return true;
    }
}
