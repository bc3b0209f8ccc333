/*
 * Keeps the current user's shopping carts in s_shopping, one row per account set, user and order
 * type, holding the current order number and item count. read, write and delete all go through
 * open, which selects that row for the handle's account set and user. clear instead removes the
 * rows for every order type of the user. The bean is prototype-scoped and extends Handle, so each
 * instance carries its own session identity.
 */
package site.obvoro.common.mall;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.Handle;
import cn.cerc.db.mysql.MysqlQuery;
import site.obvoro.common.core.ITBConfig;
import site.obvoro.common.trade.purchase.ShoppingRecord;

/**
 * 当前用户的购物车：每个单别一笔当前单据，存于 s_shopping
 */
@Component
@Scope("prototype")
public class ShoppingImpl extends Handle {

    /** 该单别当前的购物车，没有时为 null */
    public ShoppingRecord read(ITBConfig tb) {
        MysqlQuery ds = open(tb);
        if (ds.eof())
            return null;
        // Builds the record from the first matching row.
        return new ShoppingRecord(tb.name(), ds.getString("TBNo_"), ds.getInt("Count_"));
    }

    public void write(ITBConfig tb, String tbNo, int count) {
        MysqlQuery ds = open(tb);
        // Inserts a new keyed row only when none exists; otherwise the existing row's order number
        // and count are overwritten.
        if (ds.eof()) {
            ds.append();
            ds.setValue("CorpNo_", getCorpNo());
            ds.setValue("UserCode_", getUserCode());
            ds.setValue("TB_", tb.name());
        }
        ds.setValue("TBNo_", tbNo);
        ds.setValue("Count_", count);
        ds.post();
    }

    public void delete(ITBConfig tb) {
        MysqlQuery ds = open(tb);
        // Loops until no rows are left, so duplicate rows for one order type are all removed.
        while (!ds.eof())
            ds.delete();
    }

    /** 清除当前用户所有单别的购物车 */
    public void clear() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from s_shopping where CorpNo_=? and UserCode_=?");
        ds.addParam(getCorpNo());
        ds.addParam(getUserCode());
        ds.open();
        while (!ds.eof())
            ds.delete();
    }

    /** 购物车单据的维护页面 */
    public String getShopPage(ShoppingRecord record) {
        // For example, type DE with order DE001 gives TFrmTranDE.modify?tbNo=DE001.
        return String.format("TFrmTran%s.modify?tbNo=%s", record.getTb(), record.getTbNo());
    }

    private MysqlQuery open(ITBConfig tb) {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from s_shopping where CorpNo_=? and UserCode_=? and TB_=?");
        ds.addParam(getCorpNo());
        ds.addParam(getUserCode());
        ds.addParam(tb.name());
        ds.open();
        return ds;
    }
}
