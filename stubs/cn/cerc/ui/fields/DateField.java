// Stand-in for the framework's DateField (cn.cerc.ui.fields): a date field (yyyy-MM-dd text).
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;

public class DateField extends AbstractField {

    public DateField(UIComponent owner, String name, String field) {
        super(owner, name, field, 5);
    }

    public String getDate() {
        return getString();
    }
}
