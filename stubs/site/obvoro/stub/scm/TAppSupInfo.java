// Stand-in for the supply-chain module's TAppSupInfo service: the caller's suppliers (supinfo) and which of them
// are linked to it (s_link_card).
package site.obvoro.stub.scm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;

@Component
@Scope("prototype")
public class TAppSupInfo extends CustomService {
    /** The supplier corp's card (s_ourinfo o): its logo, its main goods (主营商品) and its tax attest level. */
    private static final String CORP_CARD = "coalesce(o.Logo_,'') as iconImage_,coalesce(o.Readme_,'') as readme_,"
            + "coalesce(o.AttestCategory_,0) as attestCategory_";

    /** Every supplier in the caller's books: Code_ (its code here), ShortName_, VineCorp_ (its corp). */
    public boolean getSupList() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Code_,ShortName_,VineCorp_ from supinfo where CorpNo_=? order by Code_");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** The suppliers whose corp has linked the caller as its customer, with their corp's card (see CORP_CARD). */
    public boolean getSupLink() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select s.Code_,s.ShortName_,s.VineCorp_," + CORP_CARD + " from supinfo s");
        ds.add("inner join s_link_card l on l.CorpNo_=s.VineCorp_ and l.CusCorpNo_=s.CorpNo_");
        ds.add("left join s_ourinfo o on o.CorpNo_=s.VineCorp_");
        ds.add("where s.CorpNo_=? order by s.Code_");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Head VineCorp_ and ShortName_ of the supplier SupCode_; an empty head when it is unknown. */
    public boolean getSupInfo() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select VineCorp_,ShortName_ from supinfo where CorpNo_=? and Code_=?");
        ds.addParam(getCorpNo());
        ds.addParam(dataIn().head().getString("SupCode_"));
        ds.openReadonly();
        if (!ds.eof())
            dataOut().head().copyValues(ds.current());
        return true;
    }

    /** The mall's suppliers of the caller: every supplier in its books that has a corp (VineCorp_), linked or not,
     * with its corp's card (see CORP_CARD). */
    public boolean getSupMail() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select s.Code_,s.ShortName_,s.VineCorp_," + CORP_CARD + " from supinfo s");
        ds.add("left join s_ourinfo o on o.CorpNo_=s.VineCorp_");
        ds.add("where s.CorpNo_=? and coalesce(s.VineCorp_,'')<>'' order by s.Code_");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Head SupCode_: the caller's code of the supplier corp SupCorpNo_; fails when no supplier in its books has it. */
    @DataValidate(value = "SupCorpNo_", name = "供应商帐套")
    public boolean validateSup() {
        String supCorpNo = dataIn().head().getString("SupCorpNo_");
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Code_ from supinfo where CorpNo_=? and VineCorp_=? order by Code_");
        ds.addParam(getCorpNo());
        ds.addParam(supCorpNo);
        ds.openReadonly();
        if (ds.eof()) {
            dataOut().setError(String.format("帐套 %s 不是您的供应商！", supCorpNo));
            return false;
        }
        dataOut().head().setValue("SupCode_", ds.getString("Code_"));
        return true;
    }

    /** Rows FileUrl_: the ads of the supplier corp SupCorpNo_ for the client Source_ (pc, phone) and place SrcType_. */
    public boolean getSupCorpNoAD() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select FileUrl_,Remark_ from t_corp_ad where CorpNo_=? and Source_=? and SrcType_=? order by UID_");
        ds.addParam(dataIn().head().getString("SupCorpNo_"));
        ds.addParam(dataIn().head().getString("Source_"));
        ds.addParam(dataIn().head().getInt("SrcType_"));
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }
}
