// Stand-in for the ERP's CRM link between corps, shared by the stand-in services: the customer record that a
// supplier corp keeps for a customer corp.
package site.obvoro.stub.crm;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

public class CusLink {

    /** The supplier's first enabled customer record (Code_, CusType_) whose corp is cusCorpNo, or null. */
    public static DataRow find(IHandle handle, String supCorpNo, String cusCorpNo) {
        MysqlQuery cus = new MysqlQuery(handle);
        cus.add("select Code_,CusType_ from cusinfo where CorpNo_=? and VineCorp_=? and Disable_=0 order by Code_");
        cus.addParam(supCorpNo);
        cus.addParam(cusCorpNo);
        cus.setMaximum(1);
        cus.openReadonly();
        return cus.eof() ? null : cus.current();
    }
}
