package site.obvoro.common.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * A news horn: a vertical swiper with one line per slide, moved on by the page's Swiper script.
 */
public class BlockHorn extends UIComponent {
    private final List<String> lines = new ArrayList<>();

    public BlockHorn(UIComponent owner) {
        super(owner);
    }

    public void addLine(String line) {
        lines.add(line);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class='blockHorn swiper-container'><div class='swiper-wrapper'>");
        for (String line : lines)
            html.print("<div class='swiper-slide'>%s</div>", line);
        html.print("</div></div>");
    }
}
