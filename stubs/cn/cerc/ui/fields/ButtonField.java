// Stand-in for the framework's ButtonField (cn.cerc.ui.fields): a <button> (submit unless typed otherwise) with a name and a value.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIButton;

public class ButtonField extends UIButton {

    public ButtonField(UIComponent owner, String name, String field, String value) {
        super(owner);
        setText(name);
        setName(field);
        setValue(value);
        setType("submit");
    }

    public ButtonField setType(String type) {
        setCssProperty("type", type);
        return this;
    }
}
