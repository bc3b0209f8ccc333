// Stand-in for the framework's phone Block901 (cn.cerc.ui.phone): a notice of text lines.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class Block901 extends UIComponent {
    private final List<String> lines = new ArrayList<>();

    public Block901(UIComponent owner) {
        super(owner);
        setCssClass("block901");
    }

    public void addLine(String line) {
        lines.add(line);
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        for (String line : lines)
            html.print("<div>%s</div>", line);
        endOutput(html);
    }
}
