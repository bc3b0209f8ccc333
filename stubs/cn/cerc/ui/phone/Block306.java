// Stand-in for the framework's phone Block306 (cn.cerc.ui.phone): a title followed by lines of items.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

public class Block306 extends UIComponent {
    private final UISpan title = new UISpan(this);

    public Block306(UIComponent owner) {
        super(owner);
        setCssClass("block306");
        title.setRole("title");
    }

    public UISpan getTitle() {
        return title;
    }

    public UISpan addItem(String format, Object... args) {
        UISpan item = new UISpan(this).setText(format, args);
        item.setRole("item");
        return item;
    }
}
