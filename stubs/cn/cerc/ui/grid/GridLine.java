// Stand-in for the framework's grid line (cn.cerc.ui.grid): some fields of a DataGrid drawn together for each record, as a table row or as one cell.
package cn.cerc.ui.grid;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.fields.AbstractField;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridLine {
    private final List<AbstractField> items = new ArrayList<>();
    private boolean table;

    /** Null items (fields left out) are skipped. */
    public GridLine addItem(AbstractField... fields) {
        for (AbstractField field : Arrays.asList(fields)) {
            if (field != null)
                items.add(field);
        }
        return this;
    }

    public GridLine setTable(boolean table) {
        this.table = table;
        return this;
    }

    void output(HtmlWriter html, DataGrid grid) {
        html.print("<tr class='line'>");
        if (table) {
            for (AbstractField field : items)
                grid.printCell(html, field, true);
        } else {
            html.print("<td colspan='%d'>", Math.max(1, items.size()));
            for (AbstractField field : items)
                html.print("<span>%s</span>", field.getCellText());
            html.print("</td>");
        }
        html.print("</tr>");
    }
}
