/*
 * Renders a picture beside a column of text lines inside one div, with an optional onclick on the
 * whole block. The image and texts are held in fields and written by output, not as child
 * components.
 */
package site.obvoro.common.ui.other;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIImage;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture with lines of text beside it; the whole block may answer a click.
 */
public class Block_Img_div extends UIComponent {
    /**
     * Built without an owner, so output writes it explicitly. Set its properties through getImage.
     */
    private final UIImage image = new UIImage();
    private final List<String> blocks = new ArrayList<>();
    private String divOnClick;

    public Block_Img_div(UIComponent owner) {
        super(owner);
    }

    public UIImage getImage() {
        return image;
    }

    public void addBlock(String text) {
        blocks.add(text);
    }

    public void setDivOnClick(String onclick) {
        this.divOnClick = onclick;
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class='block_img_div'");
        printAttr(html, "onclick", divOnClick);
        html.print("><div class='img'>");
        image.output(html);
        html.print("</div><div class='text'>");
        // Each text is printed as given, so it may carry markup.
        for (String text : blocks)
            html.print("<div>%s</div>", text);
        html.print("</div></div>");
    }
}
