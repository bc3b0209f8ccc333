/*
 * Renders a footer section inside the footer root tag. It writes an optional select-all checkbox
 * first, then the link buttons, then any child components.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * 页脚：全选框与操作按钮
 */
public class UIFooter extends UIComponent {
    /**
     * Each entry is {caption, url}, the reverse order of UIHeader's menu pairs.
     */
    private final List<String[]> buttons = new ArrayList<>();
    private String checkAllTargetId;

    public UIFooter(UIComponent owner) {
        super(owner);
    }

    public void addButton(String caption, String url) {
        buttons.add(new String[] { caption, url });
    }

    /** 全选框勾选或取消 id 为 targetId 的元素中所有勾选框 */
    public void setCheckAllTargetId(String targetId) {
        this.checkAllTargetId = targetId;
    }

    @Override
    protected String getRootLabel() {
        return "footer";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print("<section role='footerButtons'>");
        if (checkAllTargetId != null) {
            html.print("<label><input type='checkbox'");
            // With the target "grid", the script checks or clears every checkbox under #grid to
            // match this box.
            printAttr(html, "onclick", String.format(
                    "document.querySelectorAll(\"#%s input[type=checkbox]\").forEach(c => c.checked = this.checked)",
                    checkAllTargetId));
            html.print(">全选</label>");
        }
        for (String[] button : buttons) {
            html.print("<a role='button'");
            printAttr(html, "href", button[1]);
            // The caption is printed as given, so it may hold markup.
            html.print(">" + button[0] + "</a>");
        }
        for (UIComponent child : getComponents())
            child.output(html);
        html.print("</section>");
        endOutput(html);
    }
}
