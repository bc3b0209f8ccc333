// Stand-in for the framework's phone Block117 (cn.cerc.ui.phone): a bar of clickable items, each a span with an onclick.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block117 extends UIComponent {

    public Block117(UIComponent owner) {
        super(owner);
        setCssClass("block117");
    }

    public UISpan addUrl(String html, String onclick) {
        return new UISpan(this).setText(html).setOnclick(onclick);
    }
}
