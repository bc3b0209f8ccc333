// Stand-in for the summer framework's ButtonField (cn.cerc.ui.fields): a <button> (submit unless typed otherwise) with a name and a value.
package cn.cerc.ui.fields;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class ButtonField extends UIComponent {
    private final String name;

    public ButtonField(UIComponent owner, String name, String field, String value) {
        super(owner);
        this.name = name;
        setCssProperty("type", "submit");
        setCssProperty("name", field);
        setCssProperty("value", value);
    }

    public ButtonField setType(String type) {
        setCssProperty("type", type);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "button";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print(name);
        endOutput(html);
    }
}
