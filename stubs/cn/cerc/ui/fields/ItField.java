// Stand-in for the framework's ItField (cn.cerc.ui.fields): the row number column of a DataGrid.
package cn.cerc.ui.fields;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;

public class ItField extends AbstractField {
    private final UIComponent owner;

    public ItField(UIComponent owner) {
        super(owner, "序", null, 1);
        this.owner = owner;
        setAlign("center");
    }

    @Override
    public String getText() {
        return owner instanceof DataGrid grid ? String.valueOf(grid.getRecNo()) : "";
    }
}
