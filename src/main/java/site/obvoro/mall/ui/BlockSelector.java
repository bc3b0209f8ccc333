/*
 * Renders a filter panel made of labelled rows: one fixed "all conditions" row followed by the
 * rows added through addSelectorLine, all wrapped in a BlockSelector div. Each SelectorLine prints
 * its title and its items as list entries, plus a "更多" toggle link. After the rows, output emits a
 * jQuery script that wires those toggles, hides the toggle where a row has nothing to expand, and
 * makes each entry clickable as a whole.
 */
package site.obvoro.mall.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UISpan;

import java.util.ArrayList;
import java.util.List;

public class BlockSelector extends UIComponent {

    /**
     * Fixed header row; it is kept out of items so output always prints it before every added row.
     */
    private final SelectorLine condition = new SelectorLine(this);
    /**
     * Rows print in the order addSelectorLine added them.
     */
    private final List<SelectorLine> items = new ArrayList<>();

    public BlockSelector(UIComponent owner) {
        super(owner);
        condition.setTitle("全部条件>");
        condition.setCssClass("condition");
    }

    public SelectorLine getSelectorCondition() {
        return condition;
    }

    /**
     * Creates the row, titles it and appends it; the row is returned so the caller can fill it
     * with items.
     */
    public SelectorLine addSelectorLine(String title) {
        SelectorLine item = new SelectorLine(this);
        item.setTitle(title);
        items.add(item);
        return item;
    }

    /**
     * Returns the live list, so changes made through it show up in the next output.
     */
    public List<SelectorLine> getItems() {
        return items;
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<!-- %s -->", this.getClass().getName());
        // A null CSS class becomes an empty string so the markup never contains the text null.
        html.println("<div class='BlockSelector %s'>", this.getCssClass() == null ? "" : this.getCssClass());
        condition.output(html);
        for (SelectorLine line : items) {
            line.output(html);
        }

        html.println("<script>");
        // Clicking a toggle flips between the extended and collapsed state; collapsing also
        // scrolls the value area back to the top so the first entries are visible again.
        html.println("$('.sl-extMore').click(function(){");
        html.println("    if($(this).hasClass('opened')){");
        html.println("        $(this).text('更多').removeClass('opened');");
        html.println("        $(this).closest('.selectorLine').removeClass('extend');");
        html.println("        $(this).closest('.selectorLine').find('.sl-value').scrollTop(0);");
        html.println("    } else {");
        html.println("        $(this).text('收起').addClass('opened');");
        html.println("        $(this).closest('.selectorLine').addClass('extend');");
        html.println("    }");
        html.println("});");
        html.println("$('.sl-extMore').each(function(){");
        html.println("    var ulH = $(this).closest('.selectorLine').find('ul').height();");
        html.println("    var liNum = $(this).closest('.selectorLine').find('li').length;");
        html.println("    var valueH = $(this).closest('.selectorLine').find('.sl-value').height();");
        // The toggle is hidden when the list overflows its box by 13px or less, or the row has no
        // entries; e.g. ul 40px high in a 30px box gives 10, so it is hidden.
        html.println("    if (ulH - valueH <= 13 || liNum == 0) {");
        html.println("        $(this).css('visibility','hidden');");
        html.println("    }");
        html.println("});");
        // Removing target keeps link navigation in the current window.
        html.println("$('.BlockSelector a').removeAttr('target');");
        html.println("$('.BlockSelector .sl-value li').click(function(){");
        // A click anywhere in an entry follows the href of its first link, if it has one.
        html.println("    $(this).find('a').length > 0 ? window.location.href=$(this).find('a').attr('href') : '';");
        html.println("});");
        html.println("</script>");

        html.println("</div>");

    }

    /**
     * One row of the panel; its items are rendered in insertion order, each wrapped in li.
     */
    public class SelectorLine extends UIComponent {
        private String title;
        private final List<UIComponent> items = new ArrayList<>();
        public SelectorLine(UIComponent owner) {
            super(owner);
        }

        @Override
        public void output(HtmlWriter html) {
            html.println("<div class='selectorLine %s'>", this.getCssClass() == null ? "" : this.getCssClass());
            // The title is written as given, without encoding.
            html.println("<div class='sl-key'><strong>%s</strong></div>", title);
            html.println("<div class='sl-value'>");
            html.println("<ul>");
            for (UIComponent item : items) {
                html.println("<li>");
                item.output(html);
                html.println("</li>");
            }

            html.println("</ul>");
            html.println("</div>");
            html.println("<div class='sl-ext'>");
            html.println("  <a class='sl-e-more sl-extMore' href='javascript:;'>更多</a>");
            html.println("</div>");
            html.println("</div>");

        }

        /**
         * Adds a span that runs the given script on click and returns it for further setup.
         */
        public UISpan addItemClick(String title, String click) {
            UISpan span = new UISpan();
            span.setText(title);
            span.setOnclick(click);
            items.add(span);
            return span;
        }

        /**
         * Same as the two-argument form, then sets the role on the span.
         */
        public UISpan addItemClick(String title, String onclick, String role) {
            UISpan item = addItemClick(title, onclick);
            item.setRole(role);
            return item;
        }

        /**
         * Adds a span that links to url, so the row-level click handler can navigate to it.
         */
        public UISpan addItemUrl(String title, String url) {
            UISpan span = new UISpan();
            span.setText(title);
            span.setUrl(url);
            items.add(span);
            return span;
        }

        public UISpan addItemUrl(String title, String url, String role) {
            UISpan item = addItemUrl(title, url);
            item.setRole(role);
            return item;
        }

        /**
         * Accepts any component, rendered inside its own li like the spans.
         */
        public void addItem(UIComponent item) {
            items.add(item);
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<UIComponent> getItems() {
            return items;
        }
    }
}
