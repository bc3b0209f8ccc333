// Stand-in for the framework's DoubleField (cn.cerc.ui.fields): a number field, shown with up to 4 decimals and aligned right.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Utils;
import cn.cerc.ui.core.UIComponent;

public class DoubleField extends AbstractField {

    public DoubleField(UIComponent owner, String name, String field, int width) {
        super(owner, name, field, width);
        setAlign("right");
    }

    @Override
    public String getString() {
        DataRow row = current();
        return row == null ? "" : Utils.formatFloat("#.####", row.getDouble(getField()));
    }
}
