// Stand-in for the framework's UIInput (cn.cerc.ui.vcl): an <input> whose type, name, value and flags are its attributes.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIInput extends UIComponent {

    public UIInput(UIComponent owner) {
        super(owner);
        setCssProperty("type", "text");
    }

    public UIInput setInputType(String inputType) {
        setCssProperty("type", inputType);
        return this;
    }

    public UIInput setName(String name) {
        setCssProperty("name", name);
        return this;
    }

    public UIInput setValue(String value) {
        setCssProperty("value", value);
        return this;
    }

    public UIInput setChecked(boolean checked) {
        setCssProperty("checked", checked ? "checked" : null);
        return this;
    }

    public UIInput setAutofocus(boolean autofocus) {
        setCssProperty("autofocus", autofocus ? "autofocus" : null);
        return this;
    }

    public UIInput setPlaceholder(String placeholder) {
        setCssProperty("placeholder", placeholder);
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
