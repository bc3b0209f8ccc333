/*
 * Renders a product search header: a logo, a POST form with optional hidden fields and one search
 * input, and a row of hot-search terms. Setters fill the fields before output, which writes the
 * markup in one pass. The current search value is HTML-encoded before it goes into the input's
 * value attribute, and each hot term links to a search URL built by getUrlRecord with the term as
 * class1.
 */
package site.obvoro.mall.ui;

import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import site.obvoro.common.core.ImageConfig;

public class UIProSearchTitle extends UIComponent {
    /**
     * Defaults to the configured logo until setImg replaces it.
     */
    private String imgSrc = ImageConfig.NEW_LOGO();
    private String action;
    /**
     * Name of the text input, and so the request parameter that carries the query.
     */
    private String searchName = "searchBox";
    private String searchValue = "";
    private String formId;
    private List<String> hotList = new ArrayList<>();
    /**
     * Keeps hidden fields in insertion order; putting an existing name again replaces its value
     * but keeps its first position.
     */
    private Map<String, String> hideInputList = new LinkedHashMap<>();

    public void setAction(String action) {
        this.action = action;
    }

    public void setImg(String img) {
        this.imgSrc = img;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public void addHot(String hot) {
        hotList.add(hot);
    }

    public void addHiddenInput(String name, String value) {
        hideInputList.put(name, value);
    }

    public UIProSearchTitle(UIComponent owner) {
        super(owner);
    }

    /**
     * 获取urlRecord
     */
    private String getUrlRecord(String class1) {
        // Every parameter but class1 is set to an empty value and submit is fixed to search, so a
        // hot term acts as a fresh category search with no brand or text filter.
        UrlRecord url = new UrlRecord();
        url.putParam("brand", "");
        url.putParam("class1", class1);
        url.putParam("class2", "");
        url.putParam("searchBox", "");
        url.putParam("submit", "search");
        return url.getUrl();
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class='searchBox'>");
        html.println("<div class='searchTitle'>");
        html.println("<img src='%s'>", this.imgSrc);
        // The id attribute is added only when formId is non-empty.
        html.println("<form method='post' action='%s' %s>", action, Utils.isEmpty(formId) ? "" : String.format("id='%s'", formId));
        // Each hidden field uses its name as its id too.
        for (String hideKey : hideInputList.keySet()) {
            html.println("<input type='hidden' name='%s' value='%s' id='%s'>", hideKey, hideInputList.get(hideKey), hideKey);
        }
        html.println("<div class='block104'>");
        // Encoding keeps quotes in the user's query from ending the attribute early.
        html.println("<input name='%s' placeholder='请输入品名或规格进行搜索' autocomplete='off' value='%s' autofocus />", this.searchName, encodeAttr(getSearchValue()));
        html.println("<button name='submit' value='search'>搜索</button>");
        html.println("</div>");

        html.println("<div class='hot_search'>");
        html.println("<label>热门搜索：</label>");
        for (String hot : hotList) {
            // getUrlRecord's result is appended directly to the fixed page name.
            html.println("<span onclick='javascript:location.href=\"TFrmProSearch.commoditySearch%s\"'>%s</span>", getUrlRecord(hot), hot);
        }
        html.println("</div>");

        html.println("</form>");
        html.println("</div>");

        html.println("</div>");
    }

    public String getSearchValue() {
        return searchValue;
    }

    /**
     * Replaces the five characters that are special in HTML with entities; e.g. a'b<c gives
     * a&#39;b&lt;c. Null is returned as null and other characters are copied unchanged.
     */
    private static String encodeAttr(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Returns this so the call can be chained.
     */
    public UIProSearchTitle setSearchValue(String searchValue) {
        this.searchValue = searchValue;
        return this;
    }
}
