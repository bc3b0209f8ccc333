/*
 * Renders a section with a caption div followed by each child component's output. The caption
 * defaults to "" and is printed as given.
 */
package site.obvoro.common.ui.parts;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * 工具条中带标题的区块，其内容为子元件
 */
public class UISheetLine extends UIComponent {
    private String caption = "";

    public UISheetLine(UIComponent owner) {
        super(owner);
        setCssClass("sheetLine");
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    protected String getRootLabel() {
        return "section";
    }

    @Override
    public void output(HtmlWriter html) {
        // beginOutput and endOutput wrap the content in the section tag named by getRootLabel.
        beginOutput(html);
        html.print("<div class='caption'>" + caption + "</div>");
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}
