// Stand-in for the framework's phone Block104 (cn.cerc.ui.phone): a search box, an input and its submit button.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIInput;

public class Block104 extends UIComponent {
    private final UIInput input = new UIInput(this);
    private final UIButton submit = new UIButton(this).setText("搜索");

    public Block104(UIComponent owner) {
        super(owner);
        setCssClass("block104");
        input.setCssProperty("autocomplete", "off");
    }

    public UIInput getInput() {
        return input;
    }

    public UIButton getSubmit() {
        return submit;
    }
}
