// Stand-in for the summer framework's UITextBox (cn.cerc.ui.vcl.ext): an <input> set up by a chain of name, type, placeholder and value.
package cn.cerc.ui.vcl.ext;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UITextBox extends UIComponent {

    public UITextBox(UIComponent owner) {
        super(owner);
    }

    public UITextBox setName(String name) {
        setCssProperty("name", name);
        return this;
    }

    public UITextBox setType(String type) {
        setCssProperty("type", type);
        return this;
    }

    public UITextBox setPlaceholder(String placeholder) {
        setCssProperty("placeholder", placeholder);
        return this;
    }

    public UITextBox setValue(String value) {
        setCssProperty("value", value);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "input";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
    }
}
