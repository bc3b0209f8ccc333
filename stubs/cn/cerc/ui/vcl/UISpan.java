// Stand-in for the framework's UISpan (cn.cerc.ui.vcl): a <span> with text, an optional onclick and an optional link around the text.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UISpan extends UIComponent {
    private String text = "";
    private String url;

    public UISpan() {
        this(null);
    }

    public UISpan(UIComponent owner) {
        super(owner);
    }

    public UISpan setText(String text) {
        this.text = text;
        return this;
    }

    public UISpan setText(String format, Object... args) {
        return setText(String.format(format, args));
    }

    public UISpan setOnclick(String onclick) {
        setCssProperty("onclick", onclick);
        return this;
    }

    public UISpan setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "span";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        if (url == null) {
            html.print(text);
        } else {
            html.print("<a");
            printAttr(html, "href", url);
            html.print(">" + text + "</a>");
        }
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}
