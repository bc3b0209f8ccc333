// Stand-in for the framework's UIImage (cn.cerc.ui.vcl): an <img> with a source and an optional onclick.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

public class UIImage extends UIComponent {
    private String src;

    public UIImage() {
        this(null);
    }

    public UIImage(UIComponent owner) {
        super(owner);
    }

    public String getSrc() {
        return src;
    }

    public UIImage setSrc(String src) {
        this.src = src;
        setCssProperty("src", src);
        return this;
    }

    /** The size asks for a thumbnail of that width; here the image is shown as it is. */
    public UIImage setSrc(String src, int size) {
        return setSrc(src);
    }

    public UIImage setOnclick(String onclick) {
        setCssProperty("onclick", onclick);
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "img";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
    }
}
