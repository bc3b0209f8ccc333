/*
 * Tells whether the current user's ShowAllCus option in s_user_options is on, matching on account
 * set, user and the class name as the option code.
 */
package site.obvoro.common.admin.options.user;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * 用户选项：允许查看所有客户
 */
public class ShowAllCus {

    public static boolean isOn(IHandle handle) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select Value_ from s_user_options where CorpNo_=? and UserCode_=? and Code_=?");
        ds.addParam(handle.getCorpNo());
        ds.addParam(handle.getUserCode());
        ds.addParam(ShowAllCus.class.getSimpleName());
        ds.openReadonly();
        // When there is no row the option counts as off; otherwise the stored Value_ is read as a
        // boolean.
        return !ds.eof() && ds.getBoolean("Value_");
    }
}
