/*
 * Per-user key/value settings in s_mall_config, with rows matched by the handle's corp and user
 * and by the key. Every method goes through open, and getSupCode and setSupCode are shortcuts for
 * the supCode key.
 */
package site.obvoro.mall.config;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

/**
 * 用户的商城设置：当前供应商代码，及其简称（name）与帐套（vineCorp），每个用户一份，存于 s_mall_config
 */
public class MallConfig {

    public static String getSupCode(IHandle handle) {
        MysqlQuery ds = open(handle, "supCode");
        // An unset supplier code reads as "".
        return ds.eof() ? "" : ds.getString("Value_");
    }

    public static void setSupCode(IHandle handle, String supCode) {
        setValue(handle, "supCode", supCode);
    }

    public static void setValue(IHandle handle, String key, String value) {
        MysqlQuery ds = open(handle, key);
        // With no row, a new one is appended with its key columns before Value_ is set. An
        // existing row has its value overwritten.
        if (ds.eof()) {
            ds.append();
            ds.setValue("CorpNo_", handle.getCorpNo());
            ds.setValue("UserCode_", handle.getUserCode());
            ds.setValue("Key_", key);
        }
        ds.setValue("Value_", value);
        ds.post();
    }

    public static void del(IHandle handle, String key) {
        MysqlQuery ds = open(handle, key);
        // Removes every matching row, so duplicate rows for a key are cleared too.
        while (!ds.eof())
            ds.delete();
    }

    private static MysqlQuery open(IHandle handle, String key) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select * from s_mall_config where CorpNo_=? and UserCode_=? and Key_=?");
        ds.addParam(handle.getCorpNo());
        ds.addParam(handle.getUserCode());
        ds.addParam(key);
        ds.open();
        return ds;
    }
}
