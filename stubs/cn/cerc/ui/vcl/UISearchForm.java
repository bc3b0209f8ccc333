// Stand-in for the framework's search panel (cn.cerc.ui.vcl): a form of fields over one row and a bar of buttons; readAll takes each field from the request, else the buffer, and keeps it in both.
package cn.cerc.ui.vcl;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.IRecordSource;
import jakarta.servlet.http.HttpServletRequest;

public class UISearchForm extends UIForm implements IRecordSource {
    private final HttpServletRequest request;
    private final MemoryBuffer buffer;
    private final DataRow current = new DataRow();
    private final UIDiv buttons = new UIDiv(this);

    public UISearchForm(UIComponent owner, HttpServletRequest request, MemoryBuffer buffer) {
        super(owner);
        this.request = request;
        this.buffer = buffer;
        setCssClass("search");
        buttons.setCssClass("buttons");
    }

    @Override
    public DataRow current() {
        return current;
    }

    public MemoryBuffer getBuffer() {
        return buffer;
    }

    public UIComponent getButtons() {
        return buttons;
    }

    public void readAll() {
        for (UIComponent child : getComponents()) {
            if (child instanceof AbstractField field) {
                String value = request.getParameter(field.getField());
                if (value == null && buffer.hasValue(field.getField()))
                    value = buffer.getString(field.getField());
                if (value == null)
                    value = current.getString(field.getField());
                current.setValue(field.getField(), value);
                buffer.setValue(field.getField(), value);
            }
        }
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        for (UIComponent child : getComponents()) {
            if (child != buttons)
                child.output(html);
        }
        buttons.output(html);
        endOutput(html);
    }
}
