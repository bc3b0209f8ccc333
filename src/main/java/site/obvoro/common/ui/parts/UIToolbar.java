/*
 * Container whose root tag is aside and whose role is toolbar.
 */
package site.obvoro.common.ui.parts;

import cn.cerc.ui.core.UIComponent;

/**
 * 工具条：页面右侧的说明与统计区
 */
public class UIToolbar extends UIComponent {

    public UIToolbar(UIComponent owner) {
        super(owner);
        setRole("toolbar");
    }

    @Override
    protected String getRootLabel() {
        return "aside";
    }
}
