// Stand-in for the summer framework's UIUrl (cn.cerc.ui.vcl): a link <a> with a text before its children, an href and an optional onclick.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIUrl extends UIComponent {
    private String text = "";

    public UIUrl(UIComponent owner) {
        super(owner);
    }

    public UIUrl setText(String text) {
        this.text = text;
        return this;
    }

    public UIUrl setHref(String href) {
        setCssProperty("href", href);
        return this;
    }

    public UIUrl setSite(String site) {
        return setHref(site);
    }

    public UIUrl setOnclick(String onclick) {
        setCssProperty("onclick", onclick);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "a";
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
