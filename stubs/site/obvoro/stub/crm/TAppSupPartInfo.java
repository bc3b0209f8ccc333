// Stand-in for the ERP's crm service TAppSupPartInfo: the parts (PartInfo) a supplier corp shares with the caller,
// i.e. the parts of the brands it shares with the caller's customer code there (CusShareBrand), with the price for
// the customer type (PartPrice, else OutUP_). PartInfo.Classify_: 0 a part, 1 a model, 2 a sub-part of the model
// named by its Marque_.
package site.obvoro.stub.crm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;
import site.obvoro.common.crm.entity.MySupCorpInfo;

@Component
@Scope("prototype")
public class TAppSupPartInfo extends CustomService {
    /** The part's price for the customer type (the first '?' of a query using it). */
    private static final String PRICE = "coalesce((select pp.OriUP_ from PartPrice pp where pp.CorpNo_=p.CorpNo_"
            + " and pp.PartCode_=p.Code_ and pp.CusType_=?),p.OutUP_)";

    /**
     * The parts of the supplier SupCode_ (in the caller's books) shared with the caller. Optional filters:
     * CusType_ (the price level; default the caller's type at the supplier), SearchText_ ("*" all, "[P1,P2]" exactly
     * these codes, else words in code, name, spec, pinyin or barcode), Brand_, Class1_, Class2_, Class3_,
     * SalesStatus_, sales_ (on promotion), PartViewTop_ (recommended), Barcode_, Classify_ (1: parts and models,
     * 2: sub-parts, of the model Marque_ if given), PriceFrom_/PriceTo_, SupPart_ (one part), IsCollect_ (the
     * user's favourites). A model's OriUP_/GoodUP_/ListUP_ are the range "min-max" of its sub-parts.
     */
    @DataValidate(value = "SupCode_", name = "供应商代码")
    public boolean getSupPartList() throws Exception {
        DataRow headIn = dataIn().head();
        String supCorpNo = MySupCorpInfo.getSupCorpNo(this, getCorpNo(), headIn.getString("SupCode_"));

        DataRow cus = CusLink.find(this, supCorpNo, getCorpNo());
        if (cus == null)
            return true;
        String cusCode = cus.getString("Code_");
        int cusType = headIn.exists("CusType_") ? headIn.getInt("CusType_") : cus.getInt("CusType_");

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select p.Code_,p.Desc_,p.Spec_,p.Unit_,p.Unit1_,p.Rate1_,p.Brand_,p.Class1_,p.Class2_,p.Class3_,");
        ds.add("p.Classify_,p.Marque_,p.Option_,p.SalesStatus_,p.Sales_,p.PartViewTop_,p.LowerShelf_,p.Stock_,");
        ds.add("p.ListUP_,p.OutUP2_," + PRICE + " as UP_");
        ds.addParam(cusType);
        ds.add("from PartInfo p where p.CorpNo_=? and p.Used_<2");
        ds.addParam(supCorpNo);
        ds.add("and exists(select 1 from CusShareBrand s where s.CorpNo_=p.CorpNo_ and s.CusCode_=? and s.Brand_=p.Brand_)");
        ds.addParam(cusCode);

        String searchText = headIn.getString("SearchText_").trim();
        if (searchText.startsWith("[") && searchText.endsWith("]")) {
            List<String> codes = new ArrayList<>();
            for (String code : searchText.substring(1, searchText.length() - 1).split(",")) {
                if (!code.trim().isEmpty())
                    codes.add(code.trim());
            }
            if (codes.isEmpty())
                return true;
            ds.add("and p.Code_ in (" + String.join(",", codes.stream().map(c -> "?").toList()) + ")");
            codes.forEach(ds::addParam);
        } else if (!searchText.isEmpty() && !"*".equals(searchText)) {
            for (String word : searchText.split("\\s+")) {
                ds.add("and (p.Code_ like ? or p.Desc_ like ? or p.Spec_ like ? or p.PYCode_ like ? or p.Barcode_ like ?)");
                for (int i = 0; i < 5; i++)
                    ds.addParam("%" + word + "%");
            }
        }
        for (String field : new String[] { "Brand_", "Class1_", "Class2_", "Class3_", "Barcode_" }) {
            if (headIn.hasValue(field)) {
                ds.add("and p." + field + "=?");
                ds.addParam(headIn.getString(field));
            }
        }
        if (headIn.hasValue("SalesStatus_")) {
            ds.add("and p.SalesStatus_=?");
            ds.addParam(headIn.getInt("SalesStatus_"));
        } else {
            ds.add("and p.SalesStatus_<>-2");
        }
        if (headIn.getInt("sales_") > 0)
            ds.add("and p.Sales_>0");
        if (headIn.getBoolean("PartViewTop_"))
            ds.add("and p.PartViewTop_=1");
        if (headIn.hasValue("SupPart_")) {
            ds.add("and p.Code_=?");
            ds.addParam(headIn.getString("SupPart_"));
        }
        int classify = headIn.getInt("Classify_");
        if (classify == 1) {
            ds.add("and p.Classify_ in (0,1)");
        } else if (classify == 2) {
            ds.add("and p.Classify_=2");
            if (headIn.hasValue("Marque_")) {
                ds.add("and p.Marque_=?");
                ds.addParam(headIn.getString("Marque_"));
            }
        }
        if (headIn.getBoolean("IsCollect_")) {
            ds.add("and exists(select 1 from PartCollect f where f.CorpNo_=? and f.UserCode_=? and f.SupCorpNo_=p.CorpNo_");
            ds.add("and f.PartCode_=p.Code_)");
            ds.addParam(getCorpNo());
            ds.addParam(getUserCode());
        }
        ds.add("order by p.Code_");
        ds.openReadonly();

        Map<String, double[]> models = modelRanges(supCorpNo, cusCode, cusType);
        boolean hasFrom = headIn.hasValue("PriceFrom_");
        boolean hasTo = headIn.hasValue("PriceTo_");
        double priceFrom = headIn.getDouble("PriceFrom_");
        double priceTo = headIn.getDouble("PriceTo_");
        for (DataRow part : ds) {
            boolean model = part.getInt("Classify_") == 1;
            double[] range = model ? models.getOrDefault(part.getString("Code_"), new double[5])
                    : new double[] { part.getDouble("UP_"), part.getDouble("UP_"), part.getDouble("ListUP_"),
                            part.getDouble("ListUP_"), part.getDouble("Stock_") };
            if ((hasFrom && range[1] < priceFrom) || (hasTo && range[0] > priceTo))
                continue;
            dataOut().append();
            DataRow row = dataOut().current();
            row.setValue("PartCode_", part.getString("Code_"));
            for (String field : new String[] { "Desc_", "Spec_", "Unit_", "Unit1_", "Brand_", "Class1_", "Class2_",
                    "Class3_", "Marque_", "Option_" })
                row.setValue(field, part.getString(field));
            row.setValue("Rate1_", part.getDouble("Rate1_"));
            row.setValue("Classify_", part.getInt("Classify_"));
            row.setValue("SalesStatus_", part.getInt("SalesStatus_"));
            row.setValue("sales_", part.getInt("Sales_"));
            row.setValue("PartViewTop_", part.getBoolean("PartViewTop_"));
            row.setValue("LowerShelf_", part.getBoolean("LowerShelf_"));
            row.setValue("OutUP2_", part.getDouble("OutUP2_"));
            row.setValue("Stock_", range[4]);
            row.setValue("HasStock", range[4] > 0);
            if (model) {
                String up = range[0] + "-" + range[1];
                row.setValue("OriUP_", up);
                row.setValue("GoodUP_", up);
                row.setValue("ListUP_", range[2] + "-" + range[3]);
            } else {
                row.setValue("OriUP_", range[0]);
                row.setValue("GoodUP_", range[0]);
                row.setValue("ListUP_", range[2]);
            }
        }
        return true;
    }

    /** For each model: {min price, max price, min list price, max list price, stock} of its shared sub-parts. */
    private Map<String, double[]> modelRanges(String supCorpNo, String cusCode, int cusType) {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select p.Marque_,min(" + PRICE + ") as MinUP_,max(" + PRICE + ") as MaxUP_,");
        ds.addParam(cusType);
        ds.addParam(cusType);
        ds.add("min(p.ListUP_) as MinListUP_,max(p.ListUP_) as MaxListUP_,sum(p.Stock_) as Stock_");
        ds.add("from PartInfo p where p.CorpNo_=? and p.Classify_=2 and p.Used_<2 and p.SalesStatus_<>-2");
        ds.addParam(supCorpNo);
        ds.add("and exists(select 1 from CusShareBrand s where s.CorpNo_=p.CorpNo_ and s.CusCode_=? and s.Brand_=p.Brand_)");
        ds.addParam(cusCode);
        ds.add("group by p.Marque_");
        ds.openReadonly();
        Map<String, double[]> result = new HashMap<>();
        for (DataRow row : ds)
            result.put(row.getString("Marque_"), new double[] { row.getDouble("MinUP_"), row.getDouble("MaxUP_"),
                    row.getDouble("MinListUP_"), row.getDouble("MaxListUP_"), row.getDouble("Stock_") });
        return result;
    }
}
