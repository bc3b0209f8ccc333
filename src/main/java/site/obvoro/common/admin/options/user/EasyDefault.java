/*
 * Reads the current user's EasyDefault option from s_user_options, matching on account set, user
 * code and the class's simple name as the option code.
 */
package site.obvoro.common.admin.options.user;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * 用户选项：智能云儿用户默认购货帐套（默认供应商代码）
 */
public class EasyDefault {

    /** 未设置时为空 */
    public static String value(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Value_ from s_user_options where CorpNo_=? and UserCode_=? and Code_=?");
        ds.addParam(handle.getCorpNo());
        ds.addParam(handle.getUserCode());
        // The option code comes from the class name, so renaming the class changes which row is
        // read.
        ds.addParam(EasyDefault.class.getSimpleName());
        ds.openReadonly();
        return ds.eof() ? "" : ds.getString("Value_");
    }
}
