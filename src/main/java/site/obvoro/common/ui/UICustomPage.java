/*
 * Standard page layout, built in the constructor as children in display order: header, address
 * bar, content, toolbar and footer. getTitle takes the header's title, or the form's name when
 * that title is empty.
 */
package site.obvoro.common.ui;

import cn.cerc.ui.core.UIComponent;
import site.obvoro.common.ui.page.UIPageSearch;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UIToolbar;

/**
 * 标准页面：页头、地址栏、内容、工具条与页脚
 */
public class UICustomPage extends UIPageSearch {
    private final CustomForm form;
    private final UIHeader header;
    private final UIComponent address;
    private final UIToolbar toolBar;
    private final UIFooter footer;

    public UICustomPage(CustomForm form) {
        super(form);
        this.form = form;
        this.header = new UIHeader(this);
        this.address = new UIComponent(this).setRole("address");
        // Called here so the content area is created after the address bar and before the toolbar
        // and footer.
        getContent();
        this.toolBar = new UIToolbar(this);
        this.footer = new UIFooter(this);
    }

    public UIHeader getHeader() {
        return header;
    }

    public UIComponent getAddress() {
        return address;
    }

    public UIToolbar getToolBar(CustomForm form) {
        return toolBar;
    }

    public UIFooter getFooter() {
        return footer;
    }

    @Override
    protected String getTitle() {
        String title = header.getPageTitle();
        // A header title of "" with the form name "订单" gives "订单". A null name leaves "".
        return title.isEmpty() && form.getName() != null ? form.getName() : title;
    }
}
