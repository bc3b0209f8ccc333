// Stand-in for the framework's UITextBox (cn.cerc.ui.vcl.ext): an <input> set up by a chain of name, type, placeholder and value.
package cn.cerc.ui.vcl.ext;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIInput;

public class UITextBox extends UIInput {

    public UITextBox(UIComponent owner) {
        super(owner);
    }

    @Override
    public UITextBox setName(String name) {
        super.setName(name);
        return this;
    }

    public UITextBox setType(String type) {
        setInputType(type);
        return this;
    }
}
