/*
 * Looks up in s_link_card the link card number that a supplier account set issued to a customer
 * account set.
 */
package site.obvoro.common.crm;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

public class CrmTools {

    /** 供应商 supCorpNo 发给客户帐套 cusCorpNo 的互联卡号，未发卡时为空 */
    public static String getLinkCard(IHandle handle, String supCorpNo, String cusCorpNo) {
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select CardNo_ from s_link_card where CorpNo_=? and CusCorpNo_=?");
        ds.addParam(supCorpNo);
        ds.addParam(cusCorpNo);
        ds.openReadonly();
        // No row gives an empty string, and SupPartInfoAgent treats that as not linked.
        return ds.eof() ? "" : ds.getString("CardNo_");
    }
}
