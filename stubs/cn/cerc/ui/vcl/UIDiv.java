// Stand-in for the framework's UIDiv (cn.cerc.ui.vcl): a <div> with an optional text before its children.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIDiv extends UIComponent {
    private String text;

    public UIDiv(UIComponent owner) {
        super(owner);
    }

    public UIDiv setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        if (text != null)
            html.print(text);
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}
