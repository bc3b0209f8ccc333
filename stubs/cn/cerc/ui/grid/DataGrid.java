// Stand-in for the framework's DataGrid (cn.cerc.ui.grid): a table over a DataSet, a header of the fields' names and a row per record of the current page (request parameter pageno), or the added lines per record (phone).
package cn.cerc.ui.grid;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.Pages;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.IRecordSource;
import cn.cerc.ui.mvc.AbstractPage;

import java.util.ArrayList;
import java.util.List;

public class DataGrid extends UIComponent implements IRecordSource {
    private final Pages pages = new Pages();
    private final List<GridLine> lines = new ArrayList<>();
    private DataSet dataSet = new DataSet();
    private DataRow current;
    private int recNo;

    public DataGrid(UIComponent owner) {
        super(owner);
        setCssClass("dataGrid");
    }

    public DataGrid setDataSet(DataSet dataSet) {
        this.dataSet = dataSet;
        return this;
    }

    public Pages getPages() {
        return pages;
    }

    public GridLine addLine() {
        GridLine line = new GridLine();
        lines.add(line);
        return line;
    }

    /** The record being drawn. */
    @Override
    public DataRow current() {
        return current;
    }

    /** The 1-based number of the record being drawn. */
    public int getRecNo() {
        return recNo;
    }

    @Override
    public void output(HtmlWriter html) {
        List<AbstractField> fields = new ArrayList<>();
        for (UIComponent child : getComponents()) {
            if (child instanceof AbstractField field && field.getWidth() > 0)
                fields.add(field);
        }
        pages.setPosition(dataSet.size(), getPageNo());
        beginOutput(html);
        html.print("<table>");
        if (lines.isEmpty()) {
            html.print("<tr>");
            for (AbstractField field : fields)
                html.print("<th>%s</th>", field.getName());
            html.print("</tr>");
        }
        recNo = 0;
        for (DataRow row : dataSet) {
            if (++recNo <= pages.getBegin() || recNo > pages.getEnd())
                continue;
            current = row;
            if (lines.isEmpty()) {
                html.print("<tr>");
                for (AbstractField field : fields)
                    printCell(html, field, false);
                html.print("</tr>");
            } else {
                for (GridLine line : lines)
                    line.output(html, this);
            }
        }
        current = null;
        html.print("</table>");
        if (pages.getCount() > 1) {
            html.print("<div class='pages'>");
            for (int i = 1; i <= pages.getCount(); i++) {
                if (i == pages.getCurrent())
                    html.print("<span>%d</span>", i);
                else
                    html.print("<a href='?pageno=%d'>%d</a>", i, i);
            }
            html.print("</div>");
        }
        endOutput(html);
    }

    void printCell(HtmlWriter html, AbstractField field, boolean label) {
        html.print("<td");
        printAttr(html, "align", field.getAlign());
        html.print(">");
        String caption = field.getShortName() == null ? field.getName() : field.getShortName();
        if (label && !caption.isEmpty())
            html.print("<label>%s：</label>", caption);
        html.print(field.getCellText());
        html.print("</td>");
    }

    /** The page asked for by the request of the page this grid is on, else 1. */
    private int getPageNo() {
        for (UIComponent owner = getOwner(); owner != null; owner = owner.getOwner()) {
            if (owner instanceof AbstractPage page)
                return Utils.strToIntDef(page.getRequest().getParameter("pageno"), 1);
        }
        return 1;
    }
}
