// Stand-in for the framework's UIScript (cn.cerc.ui.vcl): a <script> block made of the lines added to it.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

public class UIScript extends UIComponent {
    private final List<String> lines = new ArrayList<>();

    public UIScript(UIComponent owner) {
        super(owner);
    }

    public UIScript add(String line) {
        lines.add(line);
        return this;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<script>");
        for (String line : lines)
            html.println(line);
        html.println("</script>");
    }
}
