package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * 工具条中的说明区
 */
public class UISheetHelp extends UIComponent {
    private final List<String> lines = new ArrayList<>();
    private String caption = "操作提示";

    public UISheetHelp(UIComponent owner) {
        super(owner);
        setCssClass("sheetHelp");
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public void addLine(String text, Object... args) {
        lines.add(args.length == 0 ? text : String.format(text, args));
    }

    @Override
    protected String getRootLabel() {
        return "section";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print("<div class='caption'>" + caption + "</div><ul>");
        for (String line : lines)
            html.print("<li>" + line + "</li>");
        html.print("</ul>");
        endOutput(html);
    }
}
