// Stand-in for the framework's UILabel (cn.cerc.ui.vcl): a <label> with a text and an optional for.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

public class UILabel extends UISpan {

    public UILabel(UIComponent owner) {
        super(owner);
    }

    public UILabel setFor(String id) {
        setCssProperty("for", id);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "label";
    }
}
