package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block104;
import cn.cerc.ui.phone.Block901;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.options.user.EasyDefault;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.oa.OaServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.BlockHorn;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.config.MallConfig;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
	private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);

    public IPage mallIndex_phone() throws Exception {
        getResponse().setHeader("Cache-Control", "no-cache");

        UICustomPage jspPage = new UICustomPage(this);
        this.setName("在线商城");
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addCssFile("js/swiper/swiper2.css");
        jspPage.addCssFile("css/Product_phone.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/swiper/swiper2.min.js");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        final String corpNo = getCorpNo();
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);

        String newSupCode = getRequest().getParameter("code");

        String supCode = MallConfig.getSupCode(this);

        if (supCode != null && !Utils.isEmpty(EasyDefault.value(this)) && !supCode.equals(EasyDefault.value(this))) {
            supCode = EasyDefault.value(this);
            MallConfig.setSupCode(this, supCode);
            jspPage.addScriptCode(html -> html.println("clearAllHistory(\"mallIndex_%s,Classification%s\");", getCorpNo(), getCorpNo()));
        }

        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
            supCode = newSupCode;
        }

        if (supCode == null || "".equals(supCode)) {
            final DataSet dataLink = getSupInfo();
            if (dataLink.size() > 1) {
                return new RedirectPage(this, "TFrmProSearch");
            } else {
                supCode = ts.getAndSetDefaultBook();
            }
        }

        jspPage.addScriptCode(html -> {
            html.println("recoverHistory_new('main', 'mallIndex_%s');", getCorpNo());
            html.println("addFooterClick('main', 'mallIndex_%s');", getCorpNo());
            html.print("pageInit();");
            html.print("showScrollButtons();");
            html.println("hidePhoneToolBar();");
            html.println("showIndexMenus();");
        });

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

        updateShop(jspPage, shop, supCode);

        ShoppingRecord record = shop.read(TBType.DE);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff.setValue("tbNo", record.getTbNo());
        }

        UIGroupBox hideMenu = new UIGroupBox(jspPage.getAddress());
        hideMenu.setCssClass("hideMenu");
        UIGroupBox menuBox = new UIGroupBox(hideMenu);
        UIUrl shopCarMenu = new UIUrl(menuBox);
        shopCarMenu.setHref("TFrmProSearch.shopCar");
        new UIImage(shopCarMenu).setSrc(ImageConfig.icon_ShopCarWhite());
        new UISpan(shopCarMenu).setText("购物车");
        String supCorpNo = getSupCorpNo(supCode);
        RemoteToken config = new RemoteToken(this, supCorpNo);

        String tbNo = record.getTbNo();
        ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
        if (svr1.isFail()) {
            jspPage.setMessage(svr1.message());
            return jspPage;
        }
        int cusType = svr1.dataOut().head().getInt("CusType_");

        UIGroupBox searchTitle = new UIGroupBox(jspPage.getContent());
        searchTitle.setCssClass("searchTitle");

        final DataSet dataLink = getSupLink();

        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }

        final String factoryCode = supCode;
        SupInfoEntity entity = EntityQuery.findOne(this, SupInfoEntity.class, factoryCode).orElseThrow(() -> new SupNotFindException(factoryCode));
        jspPage.addScriptCode(html -> {
            html.print("window.customAppHeader = '%s", entity.getShortName_());
            html.print("<span style=\"color: #058FCA; font-size: 12px;\">(切换)</span>';");
        });

        UIGroupBox inputBox = new UIGroupBox(searchTitle);
        inputBox.setCssProperty("onclick", String.format("showLoading(document.querySelector(\"body\"));" +
                "clearHistory(\"Classification%s\");" +
                "location.href=\"TFrmProSearch.commodityClassification\"", corpNo));
        new UIImage(inputBox).setSrc(ImageConfig.icon_search());
        new UISpan(inputBox).setText("请输入商品关键字");
        new UISpan(inputBox).setText("搜索").setCssClass("searchBtn");

        ServiceSign newsSvr = OaServices.TAppJournalism.searchAllNews.callRemote(config);

        if (newsSvr.isFail()) {
            jspPage.setMessage(newsSvr.message());
            return jspPage;
        }

        DataSet newDataOut = newsSvr.dataOut();

        if (newDataOut.size() > 0) {
            UIGroupBox newsBorder = new UIGroupBox(jspPage.getContent());
            newsBorder.setCssClass("newsBorder");
            UIGroupBox newsBox = new UIGroupBox(newsBorder);
            newsBox.setCssClass("newsBox");
            UIUrl uiNewsLink = new UIUrl(newsBox);
            uiNewsLink.setHref("TFrmProSearch.newsMore");
            new UISpan(uiNewsLink).setText("新闻");

            UrlRecord newsUrl = new UrlRecord();
            newsUrl.setSite("TFrmProSearch.newsDetails");

            newDataOut.first();

            BlockHorn block605 = new BlockHorn(uiNewsLink);

            if (newDataOut.eof()) {
                block605.addLine("欢迎使用在线订货。");
            } else {
                newDataOut.first();

                while (newDataOut.fetch()) {
                    if (!Utils.isEmpty(newDataOut.getString("LinkUrl_"))) {
                        newsUrl.putParam("title", newDataOut.getString("Title_"));
                        block605.addLine(String.format("<a href='javascript:openWindow(\"%s\")'>%s</a>",
                                escapeHtml(escapeJsString(newDataOut.getString("LinkUrl_"))),
                                escapeHtml(newDataOut.getString("Title_"))));
                    } else {
                        newsUrl.putParam("title", newDataOut.getString("Title_"));
                        block605.addLine(String.format("<a href='%s'>%s</a>", escapeHtml(newsUrl.getUrl()),
                                escapeHtml(newDataOut.getString("Title_"))));
                    }
                }
            }

            jspPage.addScriptCode(html -> {
                html.println("var mySwiper = new Swiper('.swiper-container', {");
                html.println("mode: 'vertical',");
                html.println("autoplayDisableOnInteraction: false,");
                html.println("slidesPerView: 1,");
                html.println("spaceBetween: 0,");
                html.println("followFinger: false,");
                html.println("speed: 1000,");
                html.println("mousewheel: true,");
                html.println("loop: $('.swiper-slide').length > 2,");
                html.println("autoplay: 3000,");
                html.println("});");
            });

        }

        UIGroupBox uiBox = new UIGroupBox(jspPage.getContent());
        uiBox.setCssClass("mallIndexNav");

        UrlRecord buildurl = new UrlRecord();
        buildurl.setSite("TFrmProSearch.commodityClassification").putParam("salesStatus", "").putParam("brand", "")
                .putParam("class1", "").putParam("class2", "").putParam("searchBox", "").putParam("submit",
                        "search");

        //设置查询参数  新品
        buildurl.putParam("salesStatus","1");
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_product(), "新品"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        //设置查询参数  热销
        buildurl.putParam("salesStatus","2");
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_hotSale(), "热销"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        //设置查询参数  特价
        buildurl.putParam("salesStatus","3");
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_specialOffer(), "特价"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        //设置查询参数  经典
        buildurl.putParam("salesStatus","4");
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_classic(), "经典"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        //设置查询参数  促销
        buildurl.putParam("salesStatus","99");
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_promotion(), "促销"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                DataRow.of("SupCode_", supCode, "CusType_", cusType, "PartViewTop_", true, "Classify_", 1));
        if (svr2.isFail()) {
            jspPage.setMessage(svr2.message());
            return jspPage;
        }
        DataSet dataOut = svr2.dataOut();
        DataRow dataRow = dataOut.head();

        jspPage.setMessage(dataRow.getString("message"));

        //这个供应商是否有经销商名片存在？
        boolean linkCard = "".equals(getLinkCard(supCorpNo));

        if (linkCard) {
            dataOut.first();

            while (dataOut.fetch()) {
                dataOut.setValue("GoodUP_", "未授权");
            }
        }

        UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
        uiProductBox.setCssClass("salesStatusList");

        showProduct(jspPage, supCode, dataOut, uiProductBox, linkCard, "mallIndex_" + getCorpNo(), "mallIndex");

        return jspPage;
    }

    public IPage salesStatusList_phone() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        jspPage.addScriptCode(html -> {
            html.println("hidePhoneToolBar();");
        });


        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);

        String newSupCode = getRequest().getParameter("code");

        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

        updateShop(jspPage, shop, supCode);

        ShoppingRecord item = shop.read(TBType.DE);

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            buff.setValue("supCode", supCode);
            buff.post();

            jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
            jspPage.addScriptFile("js/jquery.tabs.js");
            jspPage.addCssFile("css/TFrmProSearch-phone-1.css");
            jspPage.addCssFile("css/TFrmPartCatalog.css");
            jspPage.addScriptCode(html -> {
                html.print("recoverHistory_new('main', 'salesStatusList_%s');", getCorpNo());
                html.print("pageInit();");
                html.print("showScrollButtons();");
            });

            String searchText = jspPage.getValue(buff, "searchBox");
            String salesStatus = jspPage.getValue(buff, "salesStatus");

            UIGroupBox box1 = new UIGroupBox(jspPage.getContent());

            UIForm form1 = new UIForm(box1);
            form1.setAction("TFrmProSearch.salesStatusList");
            form1.setId("dropLoadForm");

            form1.addHidden("salesStatus", salesStatus);

            String supCorpNo = getSupCorpNo(supCode);

            Block104 block104_3 = new Block104(form1);
            block104_3.getInput().setName("searchBox");
            block104_3.getInput().setValue(searchText);
            block104_3.getInput().setAutofocus(true);
            block104_3.getInput().setPlaceholder("请输入品名或规格进行搜索");
            block104_3.getSubmit().setName("submit");
            block104_3.getSubmit().setValue("search");

            RemoteToken config = new RemoteToken(this, supCorpNo);

            String tbNo = item.getTbNo();
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            DataSet dataOut2 = svr1.dataOut();
            int cusType = dataOut2.head().getInt("CusType_");

            DataRow headIn = new DataRow();

            headIn.setValue("SupCode_", supCode);
            headIn.setValue("CusType_", cusType);

            if ("".equals(searchText)) {
                searchText = "*";
            }

            headIn.setValue("SearchText_", searchText);

            String barcode = getRequest().getParameter("barcode");

            headIn.setValue("Barcode_", barcode);

            if (barcode==null) {
                headIn.setValue("Classify_", 1);
            }

            if ("99".equals(salesStatus) && barcode == null) {
                headIn.setValue("sales_", 1);
            } else {
                if (barcode == null) {
                    headIn.setValue("SalesStatus_", salesStatus);
                }
            }

            ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();
            DataRow record = dataOut.head();

            jspPage.setMessage(record.getString("message"));

            //这个供应商是否有经销商名片存在？
            boolean linkCard = "".equals(getLinkCard(supCorpNo));

            if (linkCard) {
                dataOut.first();

                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }

            UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
            uiProductBox.setCssClass("salesStatusList");

            showProduct(jspPage, supCode, dataOut, uiProductBox, linkCard, "salesStatusList" + getCorpNo(),"salesStatusList");

            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }

        return jspPage;
    }

    private static String escapeHtml(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&' -> sb.append("&amp;");
            case '<' -> sb.append("&lt;");
            case '>' -> sb.append("&gt;");
            case '"' -> sb.append("&quot;");
            case '\'' -> sb.append("&#39;");
            default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String escapeJsString(String text) {
        if (text == null)
            return "";
        StringBuilder sb = new StringBuilder(text.length());
        for (char c : text.toCharArray()) {
            if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>' || c == '&')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

}
