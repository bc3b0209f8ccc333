// Stand-in for the framework's phone Block102 (cn.cerc.ui.phone): a title bar.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block102 extends UIComponent {
    private final UISpan title = new UISpan(this);

    public Block102(UIComponent owner) {
        super(owner);
        setCssClass("block102");
    }

    public UISpan getTitle() {
        return title;
    }
}
