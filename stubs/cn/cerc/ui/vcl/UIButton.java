// Stand-in for the framework's UIButton (cn.cerc.ui.vcl): a <button> with a name, a value and a text.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIButton extends UIComponent {
    private String text = "";

    public UIButton(UIComponent owner) {
        super(owner);
    }

    public UIButton setName(String name) {
        setCssProperty("name", name);
        return this;
    }

    public UIButton setValue(String value) {
        setCssProperty("value", value);
        return this;
    }

    public UIButton setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "button";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print(text);
        endOutput(html);
    }
}
