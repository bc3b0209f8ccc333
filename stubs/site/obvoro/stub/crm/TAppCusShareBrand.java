// Stand-in for the ERP's crm service TAppCusShareBrand: the part classes of the brands a supplier corp shares with
// its customers (CusShareBrand over PartInfo), and a buyer user's favourite parts of a supplier (PartCollect).
package site.obvoro.stub.crm;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import cn.cerc.mis.core.DataValidates;

@Component
@Scope("prototype")
public class TAppCusShareBrand extends CustomService {

    /** Rows Class1_: the big classes of this corp's parts (not sub-parts) in the brands it shares with customers. */
    public boolean getSupShareClass() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select distinct p.Class1_ from PartInfo p where p.CorpNo_=? and p.Used_<2 and p.Classify_ in (0,1)");
        ds.add("and p.SalesStatus_<>-2 and coalesce(p.Class1_,'')<>''");
        ds.add("and exists(select 1 from CusShareBrand s where s.CorpNo_=p.CorpNo_ and s.Brand_=p.Brand_)");
        ds.add("order by p.Class1_");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Rows Class2_: the middle classes under the head's Class1_ of this corp's parts in the brands of the rows (Brand_). */
    @DataValidate(value = "Class1_", name = "大类")
    public boolean getClass2List() {
        List<String> brands = new ArrayList<>();
        for (DataRow row : dataIn()) {
            if (row.hasValue("Brand_") && !brands.contains(row.getString("Brand_")))
                brands.add(row.getString("Brand_"));
        }
        if (brands.isEmpty())
            return true;
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select distinct p.Class2_ from PartInfo p where p.CorpNo_=? and p.Used_<2 and p.Classify_ in (0,1)");
        ds.add("and p.SalesStatus_<>-2 and p.Class1_=?");
        ds.add("and p.Brand_ in (" + String.join(",", brands.stream().map(b -> "?").toList()) + ")");
        ds.add("order by p.Class2_");
        ds.addParam(getCorpNo());
        ds.addParam(dataIn().head().getString("Class1_"));
        brands.forEach(ds::addParam);
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Succeeds when the user has the part PartCode_ of the supplier corp SupCorpNo_ among the favourites. */
    @DataValidates({ @DataValidate(value = "SupCorpNo_", name = "供应商帐套"),
            @DataValidate(value = "PartCode_", name = "商品编号") })
    public boolean collectDownload() {
        MysqlQuery ds = openCollect();
        if (ds.eof()) {
            dataOut().setError("此商品尚未收藏");
            return false;
        }
        dataOut().head().copyValues(ds.current());
        return true;
    }

    /** Adds the part PartCode_ of the supplier corp SupCorpNo_ to the user's favourites. */
    @DataValidates({ @DataValidate(value = "SupCorpNo_", name = "供应商帐套"),
            @DataValidate(value = "PartCode_", name = "商品编号") })
    public boolean addCollect() {
        MysqlQuery ds = openCollect();
        if (!ds.eof()) {
            dataOut().setError("此商品已收藏");
            return false;
        }
        DataRow headIn = dataIn().head();
        ds.append();
        ds.setValue("CorpNo_", getCorpNo());
        ds.setValue("UserCode_", getUserCode());
        ds.setValue("SupCorpNo_", headIn.getString("SupCorpNo_"));
        ds.setValue("PartCode_", headIn.getString("PartCode_"));
        ds.setValue("AppDate_", new Datetime());
        ds.post();
        return true;
    }

    /** Removes the part PartCode_ of the supplier corp SupCorpNo_ from the user's favourites. */
    @DataValidates({ @DataValidate(value = "SupCorpNo_", name = "供应商帐套"),
            @DataValidate(value = "PartCode_", name = "商品编号") })
    public boolean cancelCollect() {
        MysqlQuery ds = openCollect();
        if (ds.eof()) {
            dataOut().setError("此商品尚未收藏");
            return false;
        }
        ds.delete();
        return true;
    }

    private MysqlQuery openCollect() {
        DataRow headIn = dataIn().head();
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select * from PartCollect where CorpNo_=? and UserCode_=? and SupCorpNo_=? and PartCode_=?");
        ds.addParam(getCorpNo());
        ds.addParam(getUserCode());
        ds.addParam(headIn.getString("SupCorpNo_"));
        ds.addParam(headIn.getString("PartCode_"));
        ds.open();
        return ds;
    }
}
