// Stand-in for the framework's phone Block112 (cn.cerc.ui.phone): a line with a left text and a right text.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block112 extends UIComponent {
    private final UISpan left = new UISpan(this);
    private final UISpan right = new UISpan(this);

    public Block112(UIComponent owner) {
        super(owner);
        setCssClass("block112");
        left.setRole("left");
        right.setRole("right");
    }

    public Block112 setLeftText(String text) {
        left.setText(text);
        return this;
    }

    public Block112 setRightText(String text) {
        right.setText(text);
        return this;
    }
}
