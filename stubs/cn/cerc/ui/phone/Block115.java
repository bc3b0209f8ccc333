// Stand-in for the framework's phone Block115 (cn.cerc.ui.phone): an image shown only when it has a source, then a title.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;

public class Block115 extends UIComponent {
    private final UIImage image = new UIImage();
    private final UISpan title = new UISpan();

    public Block115(UIComponent owner) {
        super(owner);
        setCssClass("block115");
    }

    public UIImage getImage() {
        return image;
    }

    public UISpan getTitle() {
        return title;
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        if (image.getSrc() != null)
            image.output(html);
        title.output(html);
        endOutput(html);
    }
}
