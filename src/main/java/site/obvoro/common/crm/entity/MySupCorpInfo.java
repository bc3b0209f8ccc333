/*
 * Resolves an upstream supplier. getSupCorpNo maps a supplier code within an account set to the
 * supplier's own account set through supinfo.VineCorp_. open then finds the code under which this
 * account set appears as a customer in that supplier's cusinfo. Call open before getCusCode; until
 * then, or when no such customer row exists, the code is empty.
 */
package site.obvoro.common.crm.entity;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.DataValidateException;
import site.obvoro.common.scm.bo.SupNotFindException;

/**
 * 本帐套的上游供应商：供应商代码对应的帐套，以及本帐套在其帐套中的客户代码
 */
public class MySupCorpInfo {
    private final IHandle handle;
    private String cusCode = "";

    public MySupCorpInfo(IHandle handle) {
        this.handle = handle;
    }

    public void open(String supCode) throws DataValidateException, SupNotFindException {
        // Throws before the cusinfo query when the supplier code is empty, unknown or unlinked,
        // which leaves cusCode as it was.
        String supCorpNo = getSupCorpNo(handle, handle.getCorpNo(), supCode);
        MysqlQuery ds = new MysqlQuery(handle);
        // Searches the supplier's customer rows for one whose VineCorp_ points back at this
        // account set.
        ds.add("select Code_ from cusinfo where CorpNo_=? and VineCorp_=?");
        ds.addParam(supCorpNo);
        ds.addParam(handle.getCorpNo());
        ds.openReadonly();
        cusCode = ds.eof() ? "" : ds.getString("Code_");
    }

    /** 本帐套在供应商帐套中的客户代码，未建立时为空 */
    public String getCusCode() {
        return cusCode;
    }

    /** 帐套 corpNo 中供应商代码 supCode 对应的供应商帐套代码 */
    public static String getSupCorpNo(IHandle handle, String corpNo, String supCode)
            throws DataValidateException, SupNotFindException {
        // The checks run in a fixed order: an empty code, then a missing supplier row, then an
        // empty link, and each raises its own exception.
        if (Utils.isEmpty(supCode))
            throw new DataValidateException("供应商代码不允许为空！");
        MysqlQuery ds = new MysqlQuery(handle);
        ds.add("select VineCorp_ from supinfo where CorpNo_=? and Code_=?");
        ds.addParam(corpNo);
        ds.addParam(supCode);
        ds.openReadonly();
        if (ds.eof())
            throw new SupNotFindException(supCode);
        String supCorpNo = ds.getString("VineCorp_");
        if (Utils.isEmpty(supCorpNo))
            throw new DataValidateException(String.format("供应商 %s 尚未与其帐套互联！", supCode));
        return supCorpNo;
    }
}
