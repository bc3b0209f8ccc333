/*
 * Checks the search header that UIProSearchTitle renders. It covers the logo, a post form with its
 * hidden inputs, one link per hot word, and the search box. The search box is prefilled with a
 * value that must come out HTML-escaped.
 */
package site.obvoro.mall.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import site.obvoro.common.core.ImageConfig;

public class UIProSearchTitleTest {

    @Test
    public void rendersFormHotWordsAndEscapedValue() {
        UIProSearchTitle title = new UIProSearchTitle(null);
        title.setAction("TFrmProSearch.commoditySearch");
        title.setFormId("dropLoadForm");
        title.addHiddenInput("brand", "ACME");
        // An empty value still renders a hidden input, with value=''.
        title.addHiddenInput("class1", "");
        // Each hot word becomes a span that leads to the action with only class1 set to the word.
        // The hidden brand ACME does not carry over, as the empty brand= in the expected link
        // shows.
        title.addHot("Bearing");
        title.addHot("轴承");
        title.setSearchValue("it's <b>");

        String html = title.toString();
        assertTrue(html.contains(String.format("<img src='%s'>\n", ImageConfig.NEW_LOGO())));
        assertTrue(html.contains("<form method='post' action='TFrmProSearch.commoditySearch' id='dropLoadForm'>\n"
                + "<input type='hidden' name='brand' value='ACME' id='brand'>\n"
                + "<input type='hidden' name='class1' value='' id='class1'>\n"));
        assertTrue(html.contains("<span onclick='javascript:location.href=\"TFrmProSearch.commoditySearch"
                + "?brand=&class1=Bearing&class2=&searchBox=&submit=search\"'>Bearing</span>"));
        // The non-ASCII hot word is percent-encoded in the link, while the label text stays as it
        // is.
        assertTrue(html.contains("TFrmProSearch.commoditySearch?brand=&class1=%E8%BD%B4%E6%89%BF&class2=&searchBox=&submit=search\"'>轴承</span>"));
        // The apostrophe, < and > are written as entities. The next check makes sure the raw
        // apostrophe appears nowhere in the page.
        assertTrue(html.contains("<input name='searchBox' placeholder='请输入品名或规格进行搜索' autocomplete='off' value='it&#39;s &lt;b&gt;' autofocus />"));
        assertFalse(html.contains("it's"));
    }
}
