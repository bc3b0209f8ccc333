// Stand-in for the summer framework's UILabel (cn.cerc.ui.vcl): a <label> with a text and an optional for.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UILabel extends UIComponent {
    private String text = "";

    public UILabel(UIComponent owner) {
        super(owner);
    }

    public UILabel setFor(String id) {
        setCssProperty("for", id);
        return this;
    }

    public UILabel setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "label";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print(text);
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}
