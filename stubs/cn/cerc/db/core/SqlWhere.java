// Stand-in for the framework's SqlWhere (cn.cerc.db.core): the conditions of a where clause, written as text
// with '?' for each value.
package cn.cerc.db.core;

import java.util.ArrayList;
import java.util.List;

public class SqlWhere {
    public enum LinkOptionEnum {
        All
    }

    private final List<Object> items = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();
    private String link = " and ";

    public SqlWhere eq(String field, Object value) {
        return add(field + "=?", value);
    }

    public SqlWhere like(String field, String value, LinkOptionEnum option) {
        return add(field + " like ?", "%" + value + "%");
    }

    /** A group of conditions that joins the ones before it with "and". */
    public SqlWhere AND() {
        SqlWhere group = new SqlWhere();
        items.add(group);
        return group;
    }

    /** Joins the conditions of this group with "or". */
    public SqlWhere or() {
        link = " or ";
        return this;
    }

    private SqlWhere add(String condition, Object value) {
        items.add(condition);
        values.add(value);
        return this;
    }

    public boolean isEmpty() {
        return items.stream().allMatch(item -> item instanceof SqlWhere group && group.isEmpty());
    }

    /** The conditions as text; their values are added to params in the order of the '?'. */
    public String text(List<Object> params) {
        List<String> parts = new ArrayList<>();
        int next = 0;
        for (Object item : items) {
            if (item instanceof SqlWhere group) {
                if (!group.isEmpty())
                    parts.add("(" + group.text(params) + ")");
            } else {
                parts.add((String) item);
                params.add(values.get(next++));
            }
        }
        return String.join(link, parts);
    }
}
