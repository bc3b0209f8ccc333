/*
 * Outputs a fixed empty-list notice whose picture comes from ImageConfig.shopping_Empty. It has no
 * settings and writes no child components.
 */
package site.obvoro.common.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import site.obvoro.common.core.ImageConfig;

/**
 * The empty-list notice: a picture and "暂无数据".
 */
public class UINoData extends UIComponent {

    public UINoData(UIComponent owner) {
        super(owner);
    }

    @Override
    public void output(HtmlWriter html) {
        html.print("<div class='no-content'><img src='%s'/><span>暂无数据</span></div>", ImageConfig.shopping_Empty());
    }
}
