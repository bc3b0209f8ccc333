// Stand-in for the ERP's oa service TAppJournalism: the news a supplier corp publishes to its customers (t_journalism),
// newest first; an item is keyed by its title.
package site.obvoro.stub.oa;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.mysql.MysqlQuery;
import cn.cerc.mis.core.CustomService;
import cn.cerc.mis.core.DataValidate;

@Component
@Scope("prototype")
public class TAppJournalism extends CustomService {
    /** Items on a page of searchMore (the news list page says 每页6条). */
    public static final int PAGE_SIZE = 6;

    /** All news of the corp: Title_, NewsUrl_, LinkUrl_, UpdateDate_. */
    public boolean searchAllNews() {
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Title_,NewsUrl_,LinkUrl_,UpdateDate_ from t_journalism where CorpNo_=?");
        ds.add("order by UpdateDate_ desc,UID_ desc");
        ds.addParam(getCorpNo());
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        return true;
    }

    /** Page PageNow (from 1) of the news; head count (items) and pageCount (pages). */
    public boolean searchMore() {
        int pageNow = Math.max(1, dataIn().head().getInt("PageNow"));
        MysqlQuery total = new MysqlQuery(this);
        total.add("select count(*) as count_ from t_journalism where CorpNo_=?");
        total.addParam(getCorpNo());
        total.openReadonly();
        int count = total.getInt("count_");

        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Title_,NewsUrl_,LinkUrl_,UpdateDate_ from t_journalism where CorpNo_=?");
        ds.add("order by UpdateDate_ desc,UID_ desc limit ? offset ?");
        ds.addParam(getCorpNo());
        ds.addParam(PAGE_SIZE);
        ds.addParam((pageNow - 1) * PAGE_SIZE);
        ds.openReadonly();
        dataOut().appendDataSet(ds);
        dataOut().head().setValue("count", count);
        dataOut().head().setValue("pageCount", (count + PAGE_SIZE - 1) / PAGE_SIZE);
        return true;
    }

    /** The item titled Title_: head Title_, UpdateDate_, Value_. */
    @DataValidate(value = "Title_", name = "新闻标题")
    public boolean details() {
        String title = dataIn().head().getString("Title_");
        MysqlQuery ds = new MysqlQuery(this);
        ds.add("select Title_,UpdateDate_,Value_ from t_journalism where CorpNo_=? and Title_=?");
        ds.add("order by UpdateDate_ desc,UID_ desc");
        ds.addParam(getCorpNo());
        ds.addParam(title);
        ds.setMaximum(1);
        ds.openReadonly();
        if (ds.eof()) {
            dataOut().setError(String.format("找不到新闻：%s", title));
            return false;
        }
        dataOut().head().copyValues(ds.current());
        return true;
    }
}
