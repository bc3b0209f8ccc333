// Stand-in for the central server's SvrUserOption service: saves a user's options (s_user_options) in the
// caller's corp.
package site.obvoro.stub.admin;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;

@Component
@Scope("prototype")
public class SvrUserOption extends CustomService {

    /** Head UserCode; each row Code_ and Value_ is written over the user's option of that code. */
    public boolean SaveUserOptions() {
        String userCode = dataIn().head().getString("UserCode");
        for (DataRow row : dataIn()) {
            MysqlQuery ds = new MysqlQuery(this);
            ds.add("select * from s_user_options where CorpNo_=? and UserCode_=? and Code_=?");
            ds.addParam(getCorpNo());
            ds.addParam(userCode);
            ds.addParam(row.getString("Code_"));
            ds.open();
            if (ds.eof()) {
                ds.append();
                ds.setValue("CorpNo_", getCorpNo());
                ds.setValue("UserCode_", userCode);
                ds.setValue("Code_", row.getString("Code_"));
            }
            ds.setValue("Value_", row.getString("Value_"));
            ds.post();
        }
        return true;
    }
}
