/*
 * Wraps the swiper's output in a div with an inline pixel height. The block601 class set here also
 * becomes part of the swiper's script selector when no id is given.
 */
package site.obvoro.common.ui.other;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * An advert block: a picture swiper of a fixed height.
 */
public class BlockAD extends UISwiper {
    private int height;

    public BlockAD(UIComponent owner) {
        super(owner);
        setCssClass("block601");
    }

    public void setHeight(int height) {
        // If this is never called, height stays 0 and the block is written with height:0px.
        this.height = height;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class='blockAD' style='height:%dpx'>", height);
        super.output(html);
        html.println("</div>");
    }
}
