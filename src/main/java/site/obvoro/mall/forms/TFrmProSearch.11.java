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
import cn.cerc.ui.phone.Block401;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import cn.cerc.ui.vcl.ext.UIOption;
import java.nio.charset.StandardCharsets;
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
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.oa.OaServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UINoData;
import site.obvoro.common.ui.other.Block_Img_div;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.UIProSearchTitle;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);

    public static final Map<String, String> items = SupPartInfoAgent.items;

    // phone页面
    public IPage myCollect_phone() {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/TFrmProSearch-phone-1.css");
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addCssFile("css/TFrmProSearch_order.css");
        jspPage.addScriptFile("js/commodityClassification-4.js");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptCode(html -> {
            html.print("pageInit();");
            html.println("hidePhoneBar();");
        });
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("我的收藏");
        this.setName("我的收藏");
        TFrmSupFirst ts = (TFrmSupFirst) Application.getBean(TFrmSupFirst.class);
        String newSupCode = this.getRequest().getParameter("code");

        try {
            if (Utils.isNotEmpty(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }
        } catch (DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }

        String supCode = MallConfig.getSupCode(this);
        try {
            if (Utils.isEmpty(supCode)) {
                supCode = ts.getEasyDefaultBook();
                ts.getVineCorp(supCode);
            }
        } catch (DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.myCollect")) {
            // 产品分类列表
            UICustomPage page;
            do {
                String class11 = jspPage.getValue(buff, "class1");
                if (class11 == null || "全部大类".equals(class11)) {
                    class11 = "";
                }
                // 取分类商品数据
                String supCorpNo = this.getSupCorpNo(supCode);
                RemoteToken config = new RemoteToken(this, supCorpNo);
                ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
                DataSet ds = svr.dataOut();
                DataSet partClass = new DataSet();
                partClass.appendDataSet(ds);

                UIGroupBox uiBox = new UIGroupBox(jspPage.getContent());
                uiBox.setCssClass("classifyBox");
                UIGroupBox uiGroupBox2 = new UIGroupBox(uiBox);
                uiGroupBox2.setCssClass("classifyNav");
                UISpan span = new UISpan(uiGroupBox2);
                span.setText("全部大类");
                span.setOnclick("javascript:location.href=\"TFrmProSearch.myCollect?class1=&submit=true\"");
                if ("".equals(class11)) {
                    span.setCssClass("active");
                }
                partClass.first();
                while (partClass.fetch()) {
                    UISpan span11 = new UISpan(uiGroupBox2);
                    span11.setText(escapeHtml(partClass.getString("Class1_")));
                    span11.setOnclick(String.format("javascript:location.href=\"TFrmProSearch.myCollect?class1=%s&submit=true\"",
                            Utils.encode(partClass.getString("Class1_"), StandardCharsets.UTF_8.name())));
                    if (class11.equals(partClass.getString("Class1_"))) {
                        span11.setCssClass("active");
                    }
                }
                partClass.first();
                if (partClass.size() > 4) {
                    UISpan span3 = new UISpan(uiGroupBox2);
                    span3.setText("展开全部 ↓");
                    span3.setOnclick("itemMore(this)");
                    span3.setCssClass("itemMore");
                    while (partClass.fetch()) {
                        if (class11.equals(partClass.getString("Class1_")) && partClass.recNo() > 3) {
                            span3.setText("收起 ↑");
                            span3.setCssClass("itemMore more");
                            uiGroupBox2.setCssClass("classifyNav itemBoxMore");
                        }
                    }

                }

                ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
                this.updateShop(jspPage, shop, supCode);;
                String tbNo = shop.read(TBType.DE).getTbNo();
                // 取客户类型
                ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
                if (svr1.isFail(msg -> jspPage.setMessage(msg))) {
                    return jspPage;
                }
                int cusType = svr1.dataOut().head().getInt("CusType_");
                // 取分类商品信息
                DataRow headIn = new DataRow();
                headIn.setValue("SupCode_", supCode);
                headIn.setValue("CusType_", cusType);
                headIn.setValue("Classify_", 1);
                headIn.setValue("IsCollect_", true);
                // 带上分类条件
                String submit = this.getRequest().getParameter("submit");
                if (submit != null && !"".equals(class11)) {
                    headIn.setValue("Class1_", class11);
                }
                ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.message());
                    return jspPage;
                }
                DataSet dataOut = svr2.dataOut();

                //判断是否登录了卡
                if ("".equals(this.getLinkCard(supCode))) {
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiScroll = new UIGroupBox(jspPage.getContent());
                uiScroll.setCssClass("scrollArea salesStatusList");
                if (dataOut.size() > 0) {
                    this.showNewProduct_collect_phone(jspPage, supCode, dataOut, uiScroll);
                    return jspPage;
                }
                UIGroupBox noContent = new UIGroupBox(jspPage.getContent());
                noContent.setCssClass("no-content");
                new UIImage(noContent).setSrc(ImageConfig.shopping_Empty());
                new UISpan(noContent).setText("暂无数据");
                page = jspPage;
            } while (false);
            return page;
        } catch (SupNotFindException | DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }
    }

    private void showNewProduct_collect_phone(UICustomPage jspPage, String supCode, DataSet dataOut,
                                              UIComponent component)
            throws DataValidateException, SupNotFindException {

        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        if (items.map(getRequest(), DataRow.class, (item, row2) -> {
            item.copyValues(row2);
        }, true) == 0) {
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");
        }

        // 获取pageSize
        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));
        jspPage.addScriptCode(html -> {
            html.print("window.onload=function(){");
            html.print("var width = $('.salesStatusList .block401 img[role=\"product\"]').width();");
            html.print("$('.salesStatusList .block401 img[role=\"product\"]').css({'height':width,'max-height':width});");
            html.print("$('.salesStatusList .block401 .up_con,.salesStatusList .block401').css({'height':width + 100});");
            html.print("};");
        });
        // 获取供应商编号
        String supCorpNo = this.getSupCorpNo(supCode);
        // 取默认分类商品图片
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());
        if ("".equals(bookImg)) {
            bookImg = ImageConfig.BLOCK301_LEFT();
        } // 初始化MongoQuery
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        // 获取图片信息
        mongo.open();

        // 商品列表
        UIGroupBox box = new UIGroupBox(component);
        box.setId("Board1");
        box.setCssClass("supPartList");
        for (DataRow item : items.getList()) {
            String partCode = item.getString("PartCode_");
            if (!Utils.isEmpty(item.getString("Marque_"))) {
                partCode = item.getString("Marque_");
            }
            item.setValue("ImgUrl_", bookImg);
            if (mongo.locate("partCode_", partCode)) {
                List<Object> mainImages = mongo.assignList("mainImages_");
                if ((mainImages != null) && (mainImages.size() > 0)) {
                    for (Object fileUrl : mainImages) {
                        String imgUrl = (String) fileUrl;
                        if (imgUrl.startsWith("http://")) {
                            imgUrl = "https://" + imgUrl.substring(7);
                        }
                        item.setValue("ImgUrl_", imgUrl);
                        break;
                    }
                }
            }

            Block401 bk102 = new Block401(box);

            // 促销标签
            UISpan img = null;
            int sales = item.getInt("SalesStatus_");
            if(sales > 0) {
                img = new UISpan();
                img.setRole("sales");
                if (sales == 1) {
                    img.setText("<i class='sales1'>新品</i>");
                } else if (sales == 2) { // 热销商品
                    img.setText("<i class='sales2'>热销</i>");
                } else if (sales == 3) { // 特价商品
                    img.setText("<i class='sales3'>特价</i>");
                } else if (sales == 4) { // 经典商品
                    img.setText("<i class='sales4'>经典</i>");
                }
            }

            UISpan imgUnsalable = null;
            // 下架商品打标
            if (item.getBoolean("LowerShelf_")) {
                imgUnsalable = new UISpan();
                imgUnsalable.setRole("sales");
                imgUnsalable.setText("<i class='sales6'>下架</i>");
            }


            // 模号打标
            UISpan fixlevel1 = null;
            if (item.getInt("Classify_") == 1) {
                fixlevel1 = new UISpan();
                fixlevel1.setRole("sales-model");
                fixlevel1.setText("<img class='modelIcon' src='%s'/>", ImageConfig.shopping_Model());
            }

            if (item.hasValue("ImgUrl_")) {
                bk102.getProduct().setSrc(item.getString("ImgUrl_"), 200);
            }

            // 点击商品图片信息
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            bk102.getProduct().setOnclick("saveHistory(\"" + url.getUrl() + "\")");// 保存历史and跳转;

            //下架标签打标 / 模号打标
            // 自产商品 模号打标  非自产商品 无模号打标
            if (item.getInt("Classify_") == 1) {
                bk102.setTitle("%s %s%s%s,%s", img != null ? img.toString() : "", imgUnsalable != null ? imgUnsalable.toString() : "", fixlevel1 != null ? fixlevel1.toString() : "", escapeHtml(item.getString("Desc_")),
                        escapeHtml(item.getString("Spec_")));
            } else {
                bk102.setTitle("%s %s%s,%s",  img != null ? img.toString() : "", imgUnsalable != null ? imgUnsalable.toString() : "", escapeHtml(item.getString("Desc_")),
                        escapeHtml(item.getString("Spec_")));
            }

            if (item.getInt("sales_") > 0) {
                bk102.addImage("jui/phone/block401_003.png");
            }

            // 库存
            if ("".equals(this.getLinkCard(supCode))) {
                bk102.getDescribe().setText(String.format("库存量: <i>未开放 %s</i>", escapeHtml(item.getString("Unit_"))));
            } else {
                String description;
                if (!"".equals(item.getString("Stock_"))) {
                    description = String.format("库存量: <i>%s %s</i>", escapeHtml(item.getString("Stock_")), escapeHtml(item.getString("Unit_")));
                } else {
                    description = String.format("库存量: <i>0 %s</i>", escapeHtml(item.getString("Unit_")));
                }
                if (item.getInt("Classify_") == 1) {
                    description = String.format("单位: <i>%s</i>",  escapeHtml(item.getString("Unit_")));
                }
                bk102.getDescribe().setText(description);
            }

            if (item.getInt("Classify_") == 1) {// 是自产商品
                // 价格(未授权不显示)
                if (!"未授权".equals(item.getString("GoodUP_"))) {
                    bk102.getRemark().setText(String.format(
                            "<span class='price'>售价<i style='color:#058FCA'>%s</i></span><span class='price'>进价<i>%s</i></span>",
                            item.getString("ListUP_"), item.getString("OriUP_")));
                } else {
                    bk102.getRemark().setText(String.format("售价<i>%s</i>", item.getString("ListUP_")));
                }
                // 添加购物车功能按钮
                if (!"0.0-0.0".equals(item.getString("OriUP_"))) { // 判断商品进价是否为0
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                bk102.getButton().setOnclick(String.format("newAppendAllPartList('%s', '%s')",
                        Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name()), supCode));
            } else {
                // 价格(未授权不显示)
                if (!"未授权".equals(item.getString("GoodUP_"))) {
                    bk102.getRemark().setText(String.format(
                            "<span class='price'>售价<i style='color:#058FCA'>%s</i></span><span class='price'>进价<i>%s</i></span>",
                            item.getDouble("ListUP_", -2), item.getDouble("OriUP_", -2)));
                } else {
                    bk102.getRemark().setText(String.format("售价<i>%s</i>", item.getDouble("ListUP_", -2)));
                }
                // 添加购物车功能按钮
                if (item.getDouble("OriUP_") != 0) { // 判断商品进价是否为0
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                bk102.getButton()
                        .setOnclick(String.format("newAppendPartCode('%s')",
                                Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name())));
            }
        }
    }

    // 更多最新资料页面
    public IPage newsMore() throws Exception {
        final int PAGE_SIZE = 6;
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");

        // 标题
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新闻列表");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.newsMore")) {
            // 执行initNewsList()
            jspPage.addScriptCode(html -> html.println("initNewsList();"));
            // 获取当前页码
            String pageNow = this.getRequest().getParameter("pageno");
            if (pageNow == null || "".equals(pageNow)) {
                pageNow = "1";
            }
            int pageNo = Integer.parseInt(pageNow);
            // 获取供应商
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getAndSetDefaultBook();
            }

            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // 搜索栏
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");// 跳转模板index页
            searchTitle.setFormId("form2");
            DataSet partClassList = svr.dataOut();
            // 搜索框热搜
            while (partClassList.fetch()) {
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }
            // 远程连接获取新闻列表
            ServiceSign svr2 = OaServices.TAppJournalism.searchMore
                    .callRemote(config, DataRow.of("PageNow", Integer.valueOf(pageNo)));
            if (svr2.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }

            DataSet dataOut = svr2.dataOut();

            // 没有获取到数据
            if (dataOut.eof()) {// eof()当前数据集是否已经跳转到结尾
                new UINoData(jspPage.getContent());
                // 特定供应商显示底部图片
                if("131001".equals(supCorpNo)) {
                    UIGroupBox image = new UIGroupBox(jspPage.getContent());
                    new UIImage(image).setSrc(ImageConfig.shopping_lw_bottom());
                }
                return jspPage;
            }
            // 新闻列表
            UIGroupBox newsListBox = new UIGroupBox(jspPage.getContent());
            newsListBox.setId("newsListBox");
            DataRow head = svr2.dataOut().head();
            UIGroupBox imgDiv = new UIGroupBox(newsListBox);
            imgDiv.setCssClass("journalism_block");
            UrlRecord url2 = new UrlRecord();
            url2.setSite("TFrmProSearch.newsDetails");
            url2.putParam("supCorpNo", supCorpNo);
            url2.putParam("supCode", supCode);
            while (dataOut.fetch()) {
                url2.putParam("title", dataOut.getString("Title_"));
                // 单个div
                Block_Img_div div = new Block_Img_div(imgDiv);
                div.getImage().setSrc(dataOut.getString("NewsUrl_"));
                div.addBlock(dataOut.getString("Title_"));
                // 点击跳转至新闻链接
                if (!Utils.isEmpty(dataOut.getString("LinkUrl_"))) {
                    div.setDivOnClick(String.format("window.open(\"%s\", \"_blank\")", escapeJs(dataOut.getString("LinkUrl_"))));
                } else {
                    // 点击查看新闻详情
                    div.setDivOnClick(String.format("javascript:location.href='%s'", url2.getUrl()));
                }
                // 每行3个新闻
                if (dataOut.recNo() == 3) {
                    imgDiv = new UIGroupBox(newsListBox);
                    imgDiv.setCssClass("journalism_block");
                }
            }

            // 分页栏
            UIGroupBox pageBox = new UIGroupBox(newsListBox);
            pageBox.setCssClass("page_block");

            // 共xx条记录
            new UISpan(pageBox).setText("共%s条记录", head.getString("count"));
            // 共xx页
            new UISpan(pageBox).setText("共%s页", head.getString("pageCount"));
            // XX条/页
            new UISpan(pageBox).setText("每页%s条", PAGE_SIZE);
            // 首页
            new UISpan(pageBox).setText("<a href='TFrmProSearch.newsMore?supCorpNo=%s&supCode=%s&pageno=%s'>首页</a>",
                    supCorpNo, supCode, 1);
            // 上一页
            UISpan prevSpan = new UISpan(pageBox);
            prevSpan.setText("上一页");
            // 当前页-1
            prevSpan.setOnclick(String.format("prevPage(%s)", pageNo - 1));
            prevSpan.setCssClass("page_btn");
            // 下一页
            UISpan nextSpan = new UISpan(pageBox);
            nextSpan.setText("下一页");
            // 当前页，总页数
            nextSpan.setOnclick(String.format("nextPage(%s,%s)", pageNo, head.getInt("pageCount")));
            nextSpan.setCssClass("page_btn");
            // 末页
            new UISpan(pageBox).setText("<a href='TFrmProSearch.newsMore?supCorpNo=%s&supCode=%s&pageno=%s'>末页</a>",
                    supCorpNo, supCode, head.getString("pageCount"));
            // 跳转到 下拉框显示1到n页的页码,默认选中当前页
            new UISpan(pageBox).setText("跳转到：");
            UIOption field = new UIOption(pageBox);
            field.setId("toPage");
            for (int i = 1; i <= head.getInt("pageCount"); i++) {
                field.add(String.valueOf(i), String.valueOf(i));
            }
            field.setSelectedKey(String.valueOf(pageNo));
            new UISpan(pageBox).setText("页");
            // 特定供应商显示底部图片
            if("131001".equals(supCorpNo)) {
                UIGroupBox image = new UIGroupBox(jspPage.getContent());
                new UIImage(image).setSrc(ImageConfig.shopping_lw_bottom());
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    private static String escapeHtml(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

}
