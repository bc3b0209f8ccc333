// Stand-in for the framework's StringField (cn.cerc.ui.fields): a text field.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class StringField extends AbstractField {

    public StringField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
    }

    public StringField(UIComponent owner, String name, String field) {
        this(owner, name, field, 4);
    }
}
