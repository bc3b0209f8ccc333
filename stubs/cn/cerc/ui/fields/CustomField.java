// Stand-in for the framework's CustomField (cn.cerc.ui.fields): a field with no data column of its own, whose text comes from createText.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class CustomField extends AbstractField {

    public CustomField(UIComponent owner, String name, int width) {
        super(owner, name, null, width);
    }
}
