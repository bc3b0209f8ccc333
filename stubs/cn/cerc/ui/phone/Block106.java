// Stand-in for the framework's phone Block106 (cn.cerc.ui.phone): one line of content text.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block106 extends UIComponent {
    private final UISpan content = new UISpan(this);

    public Block106(UIComponent owner) {
        super(owner);
        setCssClass("block106");
    }

    public UISpan getContent() {
        return content;
    }
}
