package site.obvoro.common.ui;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.phone.Block401;

/**
 * A product block whose picture is loaded by the browser only when it comes into view.
 */
public class UILazyLoadBlock401 extends Block401 {

    public UILazyLoadBlock401(UIComponent owner) {
        super(owner);
        getProduct().setCssProperty("loading", "lazy");
    }
}
