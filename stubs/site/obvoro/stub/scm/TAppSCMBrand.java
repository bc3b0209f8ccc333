// Stand-in for the ERP's scm service TAppSCMBrand: the brands this supplier corp shares with a customer corp
// (CusShareBrand, by the customer's code in cusinfo).
package site.obvoro.stub.scm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;

@Component
@Scope("prototype")
public class TAppSCMBrand extends CustomService {

    /** Rows Brand_: the brands shared with the customer whose corp is CusCorpNo_. */
    @DataValidate(value = "CusCorpNo_", name = "客户帐套")
    public boolean getShareBrand() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select distinct s.Brand_ from CusShareBrand s");
        ds.add("inner join cusinfo c on c.CorpNo_=s.CorpNo_ and c.Code_=s.CusCode_");
        ds.add("where s.CorpNo_=? and c.VineCorp_=? and c.Disable_=0 order by s.Brand_");
        ds.addParam(getCorpNo());
        ds.addParam(dataIn().head().getString("CusCorpNo_"));
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }
}
