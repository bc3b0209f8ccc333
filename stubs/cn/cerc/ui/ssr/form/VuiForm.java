// Stand-in for the framework's VuiForm (cn.cerc.ui.ssr.form): a search form of blocks over a row; readAll takes each field from the request, else (not strict) the buffer, else the row, and keeps it in both.
package cn.cerc.ui.ssr.form;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

public class VuiForm extends UIComponent {
    private final List<SsrBlock> blocks = new ArrayList<>();
    private MemoryBuffer buffer;
    private String action;
    private DataRow dataRow = new DataRow();
    private boolean strict = true;
    private String templateId;
    private String submitName = "submit";

    public VuiForm(UIComponent owner) {
        super(owner);
    }

    public VuiForm buffer(MemoryBuffer buffer) {
        this.buffer = buffer;
        return this;
    }

    public MemoryBuffer buffer() {
        return buffer;
    }

    public VuiForm action(String action) {
        this.action = action;
        return this;
    }

    public VuiForm dataRow(DataRow dataRow) {
        this.dataRow = dataRow;
        return this;
    }

    public DataRow dataRow() {
        return dataRow;
    }

    public VuiForm strict(boolean strict) {
        this.strict = strict;
        return this;
    }

    public SsrFormStyleDefault defaultStyle() {
        return new SsrFormStyleDefault();
    }

    public VuiForm templateId(String templateId) {
        this.templateId = templateId;
        return this;
    }

    public VuiForm addBlock(SsrBlock block) {
        blocks.add(block);
        return this;
    }

    /** The user's own layout of the template would be loaded here; none is kept by the stand-in. */
    public VuiForm loadConfig(IHandle handle) {
        return this;
    }

    /** The name of the submit button (as given to readAll). */
    public String submitName() {
        return submitName;
    }

    public VuiForm readAll(HttpServletRequest request, String submitName) {
        this.submitName = submitName;
        for (SsrBlock block : blocks) {
            String field = block.field();
            String value = request.getParameter(field);
            if (value == null && !strict && buffer != null && buffer.hasValue(field))
                value = buffer.getString(field);
            if (value == null)
                value = dataRow.getString(field);
            dataRow.setValue(field, value);
            if (buffer != null)
                buffer.setValue(field, value);
        }
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<form method='post'");
        printAttr(html, "action", action);
        printAttr(html, "id", templateId);
        html.print(">");
        for (SsrBlock block : blocks)
            block.output(html, this);
        html.print("</form>");
    }
}
