/*
 * Checks the HTML that BlockSelector renders from its toString. The test fills the built-in
 * condition line and two added lines with link items and click items, and some items carry a role.
 * It then looks for fixed fragments of the markup, counts the lines, and checks the toggle script
 * at the end.
 */
package site.obvoro.mall.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class BlockSelectorTest {

    @Test
    public void rendersConditionsLinesAndToggle() {
        BlockSelector selector = new BlockSelector(null);
        // The condition line is fetched, not added. The assertions show that it renders with the
        // class 'condition' and the fixed key '全部条件>'.
        BlockSelector.SelectorLine condition = selector.getSelectorCondition();
        condition.addItemUrl("品牌：ACME", "?brand=&class1=Bearing");
        // The third argument becomes a role attribute on the item's span, as the check on 'clear'
        // shows.
        condition.addItemUrl("清除条件", "?brand=&class1=", "clear");
        selector.addSelectorLine("品牌").addItemUrl("ACME", "?brand=ACME&class1=");
        BlockSelector.SelectorLine class1 = selector.addSelectorLine("大类");
        // A click item renders as a span that has the script in its onclick attribute and no link
        // inside.
        class1.addItemClick("轴承", "pick(\"轴承\")");
        class1.addItemClick("更多大类", "itemMore(this)", "more");

        String html = selector.toString();
        assertTrue(html.startsWith("<!-- site.obvoro.mall.ui.BlockSelector -->\n<div class='BlockSelector '>\n"));
        assertTrue(html.contains("<div class='selectorLine condition'>\n<div class='sl-key'><strong>全部条件></strong></div>"));
        assertTrue(html.contains("<li>\n<span><a href='?brand=&class1=Bearing'>品牌：ACME</a></span></li>"));
        assertTrue(html.contains("<span role='clear'><a href='?brand=&class1='>清除条件</a></span>"));
        assertTrue(html.contains("<div class='sl-key'><strong>品牌</strong></div>\n<div class='sl-value'>\n<ul>\n<li>\n"
                + "<span><a href='?brand=ACME&class1='>ACME</a></span></li>\n</ul>"));
        assertTrue(html.contains("<span onclick='pick(\"轴承\")'>轴承</span>"));
        assertTrue(html.contains("<span role='more' onclick='itemMore(this)'>更多大类</span>"));
        // Splitting on the opening of a selectorLine div gives one more piece than there are
        // matches. So 3 means the condition line plus the two added lines.
        assertEquals(3, html.split("<div class='selectorLine ").length - 1);
        // The script toggles the '.sl-extMore' elements between the text '更多' and the 'opened'
        // class.
        assertTrue(html.contains("$('.sl-extMore').click(function(){\n    if($(this).hasClass('opened')){\n"
                + "        $(this).text('更多').removeClass('opened');"));
        assertTrue(html.endsWith("</script>\n</div>\n"));
    }
}
