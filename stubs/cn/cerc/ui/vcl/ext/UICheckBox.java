// Stand-in for the framework's UICheckBox (cn.cerc.ui.vcl.ext): an <input type='checkbox'>.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIInput;

public class UICheckBox extends UIInput {

    public UICheckBox(UIComponent owner) {
        super(owner);
        setInputType("checkbox");
    }
}
