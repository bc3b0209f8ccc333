// Stand-in for the framework's UISection (cn.cerc.ui.vcl): a <section> around its children.
package cn.cerc.ui.vcl;

import cn.cerc.ui.core.UIComponent;

public class UISection extends UIComponent {

    public UISection(UIComponent owner) {
        super(owner);
    }

    @Override
    protected String getRootLabel() {
        return "section";
    }
}
