/*
 * Renders a header with a left nav, an h1 title and a right nav. Menus are kept as {url, caption}
 * pairs and written by one shared helper.
 */
package site.obvoro.common.ui.parts;

import java.util.ArrayList;
import java.util.List;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

/**
 * 页头：左侧菜单、页面标题与右侧菜单
 */
public class UIHeader extends UIComponent {
    private final List<String[]> leftMenus = new ArrayList<>();
    private final List<String[]> rightMenus = new ArrayList<>();
    /**
     * Starts as "" rather than null, so UICustomPage can test it with isEmpty.
     */
    private String pageTitle = "";

    public UIHeader(UIComponent owner) {
        super(owner);
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String pageTitle) {
        this.pageTitle = pageTitle;
    }

    public void addLeftMenu(String url, String caption) {
        // The argument order is url then caption, unlike UIFooter.addButton.
        leftMenus.add(new String[] { url, caption });
    }

    /** caption 可为 html */
    public void addRightMenu(String url, String caption) {
        rightMenus.add(new String[] { url, caption });
    }

    @Override
    protected String getRootLabel() {
        return "header";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        outputMenus(html, "leftMenu", leftMenus);
        // The title and the menu captions are printed as given, without escaping.
        html.print("<h1>" + pageTitle + "</h1>");
        outputMenus(html, "rightMenu", rightMenus);
        endOutput(html);
    }

    private static void outputMenus(HtmlWriter html, String role, List<String[]> menus) {
        html.print("<nav role='" + role + "'>");
        for (String[] menu : menus) {
            html.print("<a");
            printAttr(html, "href", menu[0]);
            html.print(">" + menu[1] + "</a>");
        }
        html.print("</nav>");
    }
}
