/*
 * Reads the account-set-wide EnableUserAccredit option from s_user_options.
 */
package site.obvoro.common.pdm;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

public class PdmTools {

    /** 帐套是否启用了用户授权（按对象授权给用户），为帐套选项 EnableUserAccredit */
    public static boolean enableUserAccredit(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        // Matches the row with an empty user code, unlike the per-user options; when there is no
        // row the option counts as off.
        ds.add("select Value_ from s_user_options where CorpNo_=? and UserCode_='' and Code_='EnableUserAccredit'");
        ds.addParam(handle.getCorpNo());
        ds.openReadonly();
        return !ds.eof() && ds.getBoolean("Value_");
    }
}
