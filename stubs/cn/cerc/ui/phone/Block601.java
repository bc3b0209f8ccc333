// Stand-in for the framework's phone Block601 (cn.cerc.ui.phone): a swiper of pictures, one slide each.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class Block601 extends UIComponent {
    private final List<String> images = new ArrayList<>();

    public Block601(UIComponent owner) {
        super(owner);
        setCssClass("block601 swiper-container");
    }

    public void addImage(String image) {
        images.add(image);
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print("<div class='swiper-wrapper'>");
        for (String image : images)
            html.print("<div class='swiper-slide'><img src='%s' data-original='%s'/></div>", image, image);
        html.print("</div><div class='swiper-pagination'></div>");
        endOutput(html);
    }
}
