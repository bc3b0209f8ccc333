package site.obvoro.common.ui;

import cn.cerc.ui.core.UIComponent;

/**
 * A fieldset whose lines are components made elsewhere and moved into it.
 */
public class UIFieldset extends UIComponent {

    public UIFieldset(UIComponent owner) {
        super(owner);
    }

    public void addLine(UIComponent line) {
        line.setOwner(this);
    }

    @Override
    protected String getRootLabel() {
        return "fieldset";
    }
}
