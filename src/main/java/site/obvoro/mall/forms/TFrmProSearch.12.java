package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.MutiGrid;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block115;
import cn.cerc.ui.phone.Block401;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.AdminTools;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.oa.OaServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.page.UIPageSearch;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.UIProSearchTitle;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);
    /**
     * Refers to the same map as SupPartInfoAgent.items, not a copy.
     */
    public static final Map<String, String> items = SupPartInfoAgent.items;

    // 新闻列表单元
    public IPage newsMore_phone() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新闻列表");
        this.setName("新闻列表");

        jspPage.addScriptCode(html -> html.println("hidePhoneBar();"));

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String supCode = MallConfig.getSupCode(this);
        // With no supplier code in config, the default book is taken and stored.
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();
        String supCorpNo = this.getSupCorpNo(supCode);
        RemoteToken config = new RemoteToken(this, supCorpNo);
        ServiceSign svr = OaServices.TAppJournalism.searchAllNews.callRemote(config);
        // On failure the service message is shown and the empty page is returned.
        if (svr.isFail(msg -> jspPage.setMessage(msg))) {
            return jspPage;
        }
        DataSet dataOut = svr.dataOut();
        dataOut.first();
        UIGroupBox imgDiv = new UIGroupBox(jspPage.getContent());
        imgDiv.setCssClass("journalism_block");
        UrlRecord url = new UrlRecord();
        url.setSite("TFrmProSearch.newsDetails");
        while (dataOut.fetch()) {
            Block115 block115 = new Block115(imgDiv);
            block115.getImage().setSrc(dataOut.getString("NewsUrl_"));
            block115.getTitle().setText(dataOut.getString("Title_"));
            // The same UrlRecord is reused for every row. The title param is overwritten before
            // getUrl, so each onclick carries its own row's title.
            url.putParam("title", dataOut.getString("Title_"));
            // A non-empty LinkUrl_ opens that link in a window. Otherwise the row goes to
            // newsDetails keyed by title.
            if (!Utils.isEmpty(dataOut.getString("LinkUrl_")))
                block115.getTitle().setOnclick(String.format("openWindow(\"%s\")", escapeJsString(dataOut.getString("LinkUrl_"))));
            else
                block115.getTitle().setOnclick(String.format("javascript:location.href=\"%s\"", url.getUrl()));

        }

        return jspPage;
    }

    // 新闻详情
    public IPage newsDetails() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        if (getClient().isPhone()) {
            jspPage.addCssFile("css/GetSupPartList_phone-1.css");
            jspPage.addScriptCode(html -> html.println("hidePhoneBar();"));
        } else {
            jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        }
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.newsMore", "新闻列表");
        header.setPageTitle("新闻详情");
        this.setName("新闻详情");

        // The title read here is the key passed to the details service.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.details")) {
            String title = jspPage.getValue(buff, "title");
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();
            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // The share-class result only feeds the search title, which is PC-only.
            if (!getClient().isPhone()) {
                UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
                searchTitle.setAction("TFrmProSearch.mallIndex");
                searchTitle.setFormId("form2");
                DataSet partClassList = svr.dataOut();
                while (partClassList.fetch()) {
                    // Only rows with recNo up to 5 become hot tags. Later rows are fetched and
                    // skipped.
                    if (partClassList.recNo() <= 5)
                        searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }

            ServiceSign svr2 = OaServices.TAppJournalism.details.callRemote(config, DataRow.of("Title_", title));
            if (svr2.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            DataRow head = svr2.dataOut().head();
            //详情
            UIGroupBox newsBox = new UIGroupBox(jspPage.getContent());
            newsBox.setId("newsBox");
            UIGroupBox box1 = new UIGroupBox(newsBox);
            box1.setCssClass("news_detail");
            new UILabel(box1).setText(head.getString("Title_"));
            new UISpan(box1).setText("发布时间：%s", head.getString("UpdateDate_"));
            UIGroupBox box2 = new UIGroupBox(box1);
            new UISpan(box2).setText(head.getString("Value_"));
            //指定帐套在页面底部加一张图片
            if ("131001".equals(supCorpNo)) {
                UIImage image = new UIImage(jspPage.getContent());
                image.setSrc(ImageConfig.shopping_lw_bottom());
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    //商品列表
    private void showNewProduct_collect(UIPageSearch jspPage, String supCode, DataSet dataOut, UIComponent component) throws UnsupportedEncodingException, DataValidateException, SupNotFindException {
        // Same listing with the delete icon off.
        showNewProduct_collect(jspPage, supCode, dataOut, component, false);
    }

    /**
     * Renders one product block per grid row into component, with sale tags, stock, prices and an
     * add button.
     */
    @SuppressWarnings("unchecked")
    private void showNewProduct_collect(UIPageSearch jspPage, String supCode, DataSet dataOut, UIComponent component, Boolean showDelete) throws UnsupportedEncodingException, DataValidateException, SupNotFindException {
        // This local items shadows the static items field.
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        // totalRecord of 0 only sets a message. The grid, script and board are still built.
        int totalRecord = items.map(getRequest(), DataRow.class, (obj, row2) -> {
            ((DataRow) obj).copyValues(row2);
        }, true);
        if (totalRecord == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");
        jspPage.addScriptFunction(html -> {
            // Exposes the grid page size to page script as a global.
            html.println("var pageSize=%d;", items.getPages().getPageSize());
        });

        // 构建图片
        String supCorpNo = getSupCorpNo(supCode);
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());
        // All part info for the supplier is loaded once and searched per row with locate, rather
        // than queried per item.
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();


        UIGroupBox box = new UIGroupBox(component);
        box.setId("Board1");
        box.setCssClass("supPartList");
        for (DataRow item : items.getList()) {
            // The book image is set first so rows with no Mongo match, or no main images, still
            // get a picture.
            item.setValue("ImgUrl_", bookImg);
            String partCode = item.getString("PartCode_");
            // A non-empty Marque_ replaces PartCode_ as the Mongo lookup key only. The detail URL
            // and the cart buttons still use PartCode_.
            if (!Utils.isEmpty(item.getString("Marque_"))) {
                partCode = item.getString("Marque_");
            }
            if (mongo.locate("partCode_", partCode)) {
                List<Object> mainImages = mongo.assignList("mainImages_");
                if (mainImages != null && mainImages.size() > 0) {
                    // 只取第一张主图，并改用 https
                    for (Object fileUrl : mainImages) {
                        String imgUrl = (String) fileUrl;
                        if (imgUrl.startsWith("http://"))
                            imgUrl = "https://" + imgUrl.substring(7);
                        item.setValue("ImgUrl_", imgUrl);
                        break;
                    }
                }
            }
            Block401 bk102 = new Block401(box);
            UISpan img = null;
            // Values 1 to 4 pick a tag. Any other positive value gives an empty span with role
            // sales.
            int sales = item.getInt("SalesStatus_");
            if (sales > 0) {
                img = new UISpan();
                img.setRole("sales");
                if (sales == 1)
                    img.setText("<i class='sales1'>新品</i>");
                else if (sales == 2)
                    img.setText("<i class='sales2'>热销</i>");
                else if (sales == 3)
                    img.setText("<i class='sales3'>特价</i>");
                else if (sales == 4)
                    img.setText("<i class='sales4'>经典</i>");
            }
            UISpan lowerShelf = null;
            if (item.getBoolean("LowerShelf_")) {
                lowerShelf = new UISpan();
                lowerShelf.setRole("sales");
                lowerShelf.setText("<i class='sales6'>下架</i>");
            }
            UISpan classify = null;
            if (item.getInt("Classify_") == 1) {
                classify = new UISpan();
                classify.setRole("sales-model");
                classify.setText("<i class='sales7'>型号</i>");
            }
            if (item.hasValue("ImgUrl_")) {
                bk102.getProduct().setSrc(item.getString("ImgUrl_"));
            }
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            bk102.setUrl(url.getUrl());

            // The box has no parent and is rendered through toString into the title. It is always
            // appended, empty when showDelete is false.
            UIGroupBox removeBox = new UIGroupBox(null);
            removeBox.setCssClass("removeBox");
            if (showDelete) {
                UIImage imageRemove = new UIImage(removeBox);
                imageRemove.setSrc(ImageConfig.Shopping_Delete());
                imageRemove.setOnclick(String.format("deleteCollect(this,\"%s\")", escapeJsString(item.getString("PartCode_"))));
                imageRemove.setRole("delete");
            }
            String title = "";
            if (img != null)
                title += img.toString();
            if (lowerShelf != null)
                title += lowerShelf.toString();
            if (classify != null)
                title += classify.toString();
            // Tag spans stay as HTML. Only Desc_ and Spec_ text is escaped.
            title += escapeHtml(item.getString("Desc_"));
            if (!Utils.isEmpty(item.getString("Spec_")))
                title += String.format(",%s", escapeHtml(item.getString("Spec_")));
            bk102.setTitle("%s %s", title, removeBox == null ? "" : removeBox.toString());
            if (item.getInt("sales_") > 0) {
                bk102.addImage("jui/phone/block401_003.png");
            }
            //库存
            if ("".equals(getLinkCard(supCode))) {
                bk102.getDescribe().setText(String.format("库存量: <i>未开放 %s</i>", escapeHtml(item.getString("Unit_"))));
            } else {
                String stockText;
                // An empty Stock_ is shown as 0.
                if (!"".equals(item.getString("Stock_")))
                    stockText = String.format("库存量: <i>%s %s</i>", escapeHtml(item.getString("Stock_")), escapeHtml(item.getString("Unit_")));
                else
                    stockText = String.format("库存量: <i>0 %s</i>", escapeHtml(item.getString("Unit_")));
                // For Classify_ 1 the unit line replaces any stock text.
                if (item.getInt("Classify_") == 1)
                    stockText = String.format("单位: <i>%s</i>", escapeHtml(item.getString("Unit_")));
                bk102.getDescribe().setText(stockText);
            }


            // 进价与售价的展示
            if (item.getInt("Classify_") == 1) {
                // "未授权" hides the purchase price and leaves only the list price.
                if (!"未授权".equals(item.getString("GoodUP_"))) {
                    bk102.getRemark().setText(String.format("进价<i>%s</i>&nbsp;&nbsp;售价<i style='color:#058FCA'>%s</i>", item.getString("OriUP_"), item.getString("ListUP_")));
                } else {
                    bk102.getRemark().setText(String.format("售价<i>%s</i>", item.getString("ListUP_")));
                }
            } else {
                if (!"未授权".equals(item.getString("GoodUP_"))) {
                    bk102.getRemark().setText(String.format("进价<i>%s</i>&nbsp;&nbsp;售价<i style='color:#058FCA'>%s</i>", item.getDouble("OriUP_", -2), item.getDouble("ListUP_", -2)));
                } else {
                    bk102.getRemark().setText(String.format("售价<i>%s</i>", item.getDouble("ListUP_", -2)));
                }
            }
            if (item.getInt("Classify_") == 1) {
                // A "0.0-0.0" range hides the add button. For other items an OriUP_ of 0 does the
                // same.
                if (!"0.0-0.0".equals(item.getString("OriUP_"))) {
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                // The part code is URL-encoded in UTF-8 before going into a single-quoted
                // JavaScript argument.
                String partCode1 = Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name());
                bk102.getButton().setOnclick(String.format("newAppendAllPartList('%s', '%s', '%s')", partCode1, supCode, TBType.DE));
            } else {
                if (item.getDouble("OriUP_") != 0) {
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                String partCode1 = Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name());
                bk102.getButton().setOnclick(String.format("newAppendPartCode('%s', '%s')", partCode1, TBType.DE));
            }
        }
    }

    //收藏产品
    public IPage addCollect() throws IOException {
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = getRequest().getParameter("code");
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // A non-empty code is saved as the default book before the supplier code is resolved.
            if (Utils.isNotEmpty(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }
            String supCode = MallConfig.getSupCode(this);
            if (Utils.isEmpty(supCode)) {
                supCode = ts.getEasyDefaultBook();
                ts.getVineCorp(supCode);
            }
            String supCorpNo = this.getSupCorpNo(supCode);
            String partCode = getRequest().getParameter("partCode");

            ServiceSign svr = CrmServices.TAppCusShareBrand.addCollect.callLocal(this, DataRow.of(
                    "SupCorpNo_", supCorpNo,
                    "PartCode_", partCode
            ));
            if (svr.isFail()) {
                map.put("msg", svr.message());
                map.put("result", false);
            } else {
                map.put("msg", "收藏成功");
                map.put("result", true);
            }
        } catch (DataValidateException | SupNotFindException e) {
            map.put("msg", e.getMessage());
            map.put("result", false);
        }
        // Replies with JSON of msg and result written straight to the response, so null is
        // returned. Only the two caught exceptions become a false result; others propagate.
        this.getResponse().getWriter().print(new Gson().toJson(map));
        return null;
    }

    //取消收藏
    public IPage cancelCollect() throws IOException {
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = getRequest().getParameter("code");
        Map<String, Object> map = new HashMap<>();
        try {
            if (newSupCode != null && !"".equals(newSupCode))
                ts.saveEasyDefaultBook(newSupCode);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getEasyDefaultBook();
                ts.getVineCorp(supCode);
            }
            String supCorpNo = this.getSupCorpNo(supCode);
            String partCode = getRequest().getParameter("partCode");

            ServiceSign svr = CrmServices.TAppCusShareBrand.cancelCollect.callLocal(this, DataRow.of(
                    "SupCorpNo_", supCorpNo,
                    "PartCode_", partCode
            ));
            if (svr.isFail()) {
                map.put("msg", svr.message());
                map.put("result", false);
            } else {
                map.put("msg", "取消收藏成功");
                map.put("result", true);
            }
        } catch (DataValidateException | SupNotFindException e) {
            map.put("msg", e.getMessage());
            map.put("result", false);
        }
        // Same JSON reply shape as addCollect.
        this.getResponse().getWriter().print(new Gson().toJson(map));
        return null;
    }

    /**
     * Escapes the five HTML-significant characters one char at a time, so existing entities are
     * escaped again: "a&lt;" becomes "a&amp;lt;". Null gives "".
     */
    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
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
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

}
