// Stand-in for the central server's ApiLinkCard service: the links (s_link_card) of a customer corp to its
// suppliers, with each supplier's code in the customer's books (supinfo).
package site.obvoro.stub.admin;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;

@Component
@Scope("prototype")
public class ApiLinkCard extends CustomService {

    /** Rows SupCorpNo_, SupCode_ and CardNo_ for the customer corp CusCorpNo_. */
    public boolean getLinkInfo() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select l.CorpNo_ as SupCorpNo_,s.Code_ as SupCode_,l.CardNo_ from s_link_card l");
        ds.add("inner join supinfo s on s.CorpNo_=l.CusCorpNo_ and s.VineCorp_=l.CorpNo_");
        ds.add("where l.CusCorpNo_=? order by s.Code_");
        ds.addParam(dataIn().head().getString("CusCorpNo_"));
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }
}
