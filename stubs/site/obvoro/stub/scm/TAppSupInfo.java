// Stand-in for the supply-chain module's TAppSupInfo service: the caller's suppliers (supinfo) and which of them
// are linked to it (s_link_card).
package site.obvoro.stub.scm;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;

@Component
@Scope("prototype")
public class TAppSupInfo extends CustomService {

    /** Every supplier in the caller's books: Code_ (its code here), ShortName_, VineCorp_ (its corp). */
    public boolean getSupList() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Code_,ShortName_,VineCorp_ from supinfo where CorpNo_=? order by Code_");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** The suppliers whose corp has linked the caller as its customer. */
    public boolean getSupLink() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select s.Code_,s.ShortName_,s.VineCorp_ from supinfo s");
        ds.add("inner join s_link_card l on l.CorpNo_=s.VineCorp_ and l.CusCorpNo_=s.CorpNo_");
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
}
