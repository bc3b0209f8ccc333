// Stand-in for the framework's phone Block116 (cn.cerc.ui.phone): a title with a button on its right.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block116 extends UIComponent {
    private final UISpan title = new UISpan(this);
    private final UISpan button = new UISpan(this);

    public Block116(UIComponent owner) {
        super(owner);
        setCssClass("block116");
        button.setRole("button");
    }

    public UISpan getTitle() {
        return title;
    }

    public UISpan getButton() {
        return button;
    }
}
