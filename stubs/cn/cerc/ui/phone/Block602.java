// Stand-in for the framework's phone Block602 (cn.cerc.ui.phone): a list of pictures one under the other.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class Block602 extends UIComponent {
    private final List<String> images = new ArrayList<>();

    public Block602(UIComponent owner) {
        super(owner);
        setCssClass("block602");
    }

    public void addImage(String image) {
        images.add(image);
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        for (String image : images)
            html.print("<img src='%s'/>", image);
        endOutput(html);
    }
}
