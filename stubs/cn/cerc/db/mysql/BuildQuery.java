// Stand-in for the framework's BuildQuery (cn.cerc.db.mysql): builds a select from text and conditions
// (the condition values go in as parameters) and opens it as a MysqlQuery.
package cn.cerc.db.mysql;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.IHandle;

public class BuildQuery {
    private final IHandle handle;
    private final List<String> lines = new ArrayList<>();
    private final List<String> conditions = new ArrayList<>();
    private final List<Object> params = new ArrayList<>();
    private String orderText = "";
    private int maximum = -1;
    private MysqlQuery dataSet;

    public BuildQuery(IHandle handle) {
        this.handle = handle;
    }

    public void byField(String field, Object value) {
        conditions.add(field + "=?");
        params.add(value);
    }

    public void byBetween(String field, FastDate from, FastDate to) {
        conditions.add(field + " between ? and ?");
        params.add(from.getDate());
        params.add(to.getDate());
    }

    public void byLink(String[] fields, String text) {
        List<String> items = new ArrayList<>();
        for (String field : fields) {
            items.add(field + " like ?");
            params.add("%" + text + "%");
        }
        conditions.add("(" + String.join(" or ", items) + ")");
    }

    public void byParam(String text) {
        conditions.add("(" + text + ")");
    }

    public void byRange(String field, String... values) {
        conditions.add(String.format("%s in (%s)", field, String.join(",", Collections.nCopies(values.length, "?"))));
        Collections.addAll(params, values);
    }

    public void add(String text) {
        lines.add(text);
    }

    public void add(String format, Object... args) {
        lines.add(args.length == 0 ? format : String.format(format, args));
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public void setOrderText(String orderText) {
        this.orderText = orderText;
    }

    private MysqlQuery build() {
        dataSet = new MysqlQuery(handle);
        dataSet.add(String.join(" ", lines));
        if (!conditions.isEmpty())
            dataSet.add("where " + String.join(" and ", conditions));
        dataSet.add(orderText);
        params.forEach(dataSet::addParam);
        dataSet.setMaximum(maximum);
        return dataSet;
    }

    public DataSet open() {
        return build().open();
    }

    public DataSet openReadonly() {
        return build().openReadonly();
    }

    public DataSet dataSet() {
        return dataSet;
    }
}
