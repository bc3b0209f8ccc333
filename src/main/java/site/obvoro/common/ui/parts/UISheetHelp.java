/*
 * Toolbar help section captioned 操作提示, whose lines are list items inside an inner ul component.
 */
package site.obvoro.common.ui.parts;

import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIText;

/**
 * 工具条中的说明区
 */
public class UISheetHelp extends UISheetLine {
    private final UIComponent lines = new UIComponent(this) {
        @Override
        protected String getRootLabel() {
            return "ul";
        }
    };

    public UISheetHelp(UIComponent owner) {
        super(owner);
        setCssClass("sheetHelp");
        setCaption("操作提示");
    }

    public void addLine(String text, Object... args) {
        // String.format runs only when arguments are given, so a lone % in plain text is printed
        // as is. addLine("共 %d 笔", 3) gives "<li>共 3 笔</li>".
        new UIText(lines).setText("<li>" + (args.length == 0 ? text : String.format(text, args)) + "</li>");
    }
}
