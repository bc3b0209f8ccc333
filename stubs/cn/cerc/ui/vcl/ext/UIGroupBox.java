// Stand-in for the framework's UIGroupBox (cn.cerc.ui.vcl.ext): a <div> that groups its children.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.UIComponent;

public class UIGroupBox extends UIComponent {

    public UIGroupBox(UIComponent owner) {
        super(owner);
    }
}
