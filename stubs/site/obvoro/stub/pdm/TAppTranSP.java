// Stand-in for the ERP's pdm service TAppTranSP: a supplier corp's promotion (SP) documents for its customers, the
// head in TranSPH (SPType_ 0 单项打折: each line a part and its Discount_; 1 组合优惠: the lines are sold together at
// their OriUP_, IsSpare_ lines given free) and the lines in TranSPB. A promotion is in force while Status_ is 1 and
// today is between BeginDate_ and EndDate_; it is offered to every customer of the corp (cusinfo.VineCorp_).
package site.obvoro.stub.pdm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import site.obvoro.stub.crm.CusLink;
import cn.cerc.mis.core.DataValidates;

@Component
@Scope("prototype")
public class TAppTranSP extends CustomService {
    private static final String IN_FORCE = "h.Status_=1 and curdate() between h.BeginDate_ and h.EndDate_";

    /** Rows TBNo_, SPType_, Subject_: the promotions in force for the customer corp CusCorpNo_ that hold PartCode_. */
    @DataValidates({ @DataValidate(value = "CusCorpNo_", name = "客户帐套"),
            @DataValidate(value = "PartCode_", name = "商品编号") })
    public boolean GetSupSPPart() {
        DataRow headIn = dataIn().head();
        if (!isCustomer(headIn.getString("CusCorpNo_")))
            return true;
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select h.TBNo_,h.SPType_,h.Subject_ from TranSPH h where h.CorpNo_=? and " + IN_FORCE);
        ds.add("and exists(select 1 from TranSPB b where b.CorpNo_=h.CorpNo_ and b.TBNo_=h.TBNo_ and b.PartCode_=?)");
        ds.add("order by h.BeginDate_,h.TBNo_");
        ds.addParam(getCorpNo());
        ds.addParam(headIn.getString("PartCode_"));
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /**
     * Head TBNo_, SPType_, Subject_, Remark_, BeginDate_, EndDate_ of the promotion TBNo_ in force for the customer
     * corp CusCorpNo_; rows its lines by It_: PartCode_, Desc_, Spec_, Unit_, Num_, Discount_, OriUP_, IsSpare_.
     */
    @DataValidates({ @DataValidate(value = "CusCorpNo_", name = "客户帐套"),
            @DataValidate(value = "TBNo_", name = "促销单号") })
    public boolean GetSupSPDetail() {
        DataRow headIn = dataIn().head();
        String tbNo = headIn.getString("TBNo_");
        MysqlQuery head = new MysqlQuery(this);
        head.add("select h.TBNo_,h.SPType_,h.Subject_,h.Remark_,h.BeginDate_,h.EndDate_ from TranSPH h");
        head.add("where h.CorpNo_=? and h.TBNo_=? and " + IN_FORCE);
        head.addParam(getCorpNo());
        head.addParam(tbNo);
        head.openReadonly();
        if (head.eof() || !isCustomer(headIn.getString("CusCorpNo_"))) {
            dataOut().setError(String.format("促销单 %s 不存在或已失效", tbNo));
            return false;
        }
        dataOut().head().copyValues(head.current());

        MysqlQuery body = new MysqlQuery(this);
        body.add("select b.It_,b.PartCode_,p.Desc_,p.Spec_,p.Unit_,b.Num_,b.Discount_,b.OriUP_,b.IsSpare_");
        body.add("from TranSPB b left join PartInfo p on p.CorpNo_=b.CorpNo_ and p.Code_=b.PartCode_");
        body.add("where b.CorpNo_=? and b.TBNo_=? order by b.It_");
        body.addParam(getCorpNo());
        body.addParam(tbNo);
        body.openReadonly();
        for (DataRow line : body) {
            dataOut().append();
            dataOut().current().copyValues(line);
            dataOut().setValue("IsSpare_", line.getBoolean("IsSpare_"));
        }
        return true;
    }

    private boolean isCustomer(String cusCorpNo) {
        return CusLink.find(this, getCorpNo(), cusCorpNo) != null;
    }
}
