// Stand-in for the framework's phone Block114 (cn.cerc.ui.phone): a label text with a checkbox and the checkbox's own label.
package cn.cerc.ui.phone;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UISpan;

public class Block114 extends UIComponent {
    private final UISpan label = new UISpan(this);
    private final UIInput checkBox = new UIInput(this).setInputType("checkbox");
    private final LabelBox labelBox = new LabelBox(this);

    public Block114(UIComponent owner) {
        super(owner);
        setCssClass("block114");
    }

    public UISpan getLabel() {
        return label;
    }

    public UIInput getCheckBox() {
        return checkBox;
    }

    public LabelBox getLabelBox() {
        return labelBox;
    }

    public static class LabelBox extends UILabel {

        public LabelBox(UIComponent owner) {
            super(owner);
        }

        public LabelBox setForid(String id) {
            setFor(id);
            return this;
        }
    }
}
