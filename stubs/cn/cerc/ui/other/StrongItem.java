// Stand-in for the framework's StrongItem (cn.cerc.ui.other): a name with its amount in bold.
package cn.cerc.ui.other;

import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class StrongItem extends UIComponent {
    private String name = "";
    private double value;

    public StrongItem(UIComponent owner) {
        super(owner);
    }

    public StrongItem setName(String name) {
        this.name = name;
        return this;
    }

    public StrongItem setValue(double value) {
        this.value = value;
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<span class='strongItem'>%s：<strong>%s</strong></span>", name, Utils.formatFloat("#,##0.00", value));
    }
}
