// Stand-in for the framework's UIUrl (cn.cerc.ui.vcl): a link <a> with a text before its children, an href and an optional onclick.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

public class UIUrl extends UISpan {

    public UIUrl(UIComponent owner) {
        super(owner);
    }

    @Override
    public UIUrl setText(String text) {
        super.setText(text);
        return this;
    }

    public UIUrl setHref(String href) {
        setCssProperty("href", href);
        return this;
    }

    public UIUrl setSite(String site) {
        return setHref(site);
    }

    @Override
    public UIUrl setOnclick(String onclick) {
        super.setOnclick(onclick);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "a";
    }
}
