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
import cn.cerc.ui.phone.Block901;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import cn.cerc.ui.vcl.ext.UITextBox;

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
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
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

     /**
      * Builds the phone catalog page for the current supplier. It settles the supplier code, makes
      * sure a cart record exists, draws the brand/class1/class2 filters and the search box, and
      * lists the products.
      */
     public IPage commodityClassification() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addCssFile("css/Product_phone.css");
        // 设置标题
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线商城");
        header.setPageTitle("在线订货");

        // 是否有重置供应商代码，如有则进行重置
        TFrmSupFirst ts = (TFrmSupFirst) Application.getBean(TFrmSupFirst.class);
        // 最新供应商代码
        String newSupCode = getRequest().getParameter("code");
        // The new code is saved before the comparison below, so a supplier switch from the request
        // is picked up on this same request.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        String supCode = MallConfig.getSupCode(this);
        // The EasyDefault value wins over the supplier code stored by MallConfig. When they
        // differ, the stored code is replaced and the page's browsing history is cleared, because
        // that history belongs to the old supplier.
        if (supCode != null && !Utils.isEmpty(EasyDefault.value(this))) {
            // 检查cookie 里面的供应商代码 跟最新的供应商代码 是否有变化 有则更新保存在cookie
            if (!supCode.equals(EasyDefault.value(this))) {
                supCode = EasyDefault.value(this);
                MallConfig.setSupCode(this, supCode);
                // 修改了供应商之后需要清除历史记录
                jspPage.addScriptCode(html -> html.println("clearAllHistory(\"mallIndex_%s,Classification%s\");", getCorpNo(), getCorpNo()));
            }
        }

        if (supCode == null || "".equals(supCode)) {
            // 判断供应商帐套
            DataSet dataLink = getSupInfo();
            // If no supplier is chosen and more than one supplier account is linked, the user is
            // redirected to pick one. With zero or one, the default account is taken instead.
            if (dataLink.size() > 1) {
                return new RedirectPage(this, "TFrmProSearch");
            }
            // 没有选供应商则使用默认帐套
            supCode = ts.getAndSetDefaultBook();
        }

        DataSet dataLink = getSupLink();
        // Having no supplier link only adds a notice, and rendering continues.
        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            // 未拥有在线订货的权限
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }

        // 获取供应商信息
        String factoryCode = supCode;
        // This throws SupNotFindException when the code has no supplier row. It is outside the
        // try/catch below, so it is not turned into a page message.
        SupInfoEntity entity = EntityQuery.findOne(this, SupInfoEntity.class, factoryCode).orElseThrow(
                () -> new SupNotFindException(factoryCode));
        // These print calls build one JavaScript string literal, opened here and closed at the
        // final "</i>';", so they must stay together and in order.
        jspPage.addScriptCode(html -> {
            html.print("window.customAppHeader = '%s", entity.getShortName_());
            html.print("<i style=\"display: inline-block;height: 38px; line-height: 38px;vertical-align: top;");
            html.print("font-style: normal; font-size: 0.75rem; padding-left: 1rem;");
            html.print("color: #84adff;\">");
            html.print("<img src=\"%s\" ", ImageConfig.rotate_left());
            html.print("style=\"vertical-align: middle;\"/>");
            html.print("<span style=\"padding-top: 2px;\">切换</span>");
            html.print("<img src=\"%s\" ", ImageConfig.rotate_right());
            html.print("style=\"vertical-align: middle;\"/>");
            html.print("</i>';");
        });

        // 建立购物车
        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // 存放已选产品(保存在缓存中)
        if (shop.read(TBType.DE) == null)
            updateShop(jspPage, shop, supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        // 放入单号
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "TFrmTranDE.modify")) {
            // The document number is handed to TFrmTranDE.modify so that page edits the same
            // document as this cart.
            buff1.setValue("tbNo", record.getTbNo());
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "TFrmProSearch")) {
            String bSupCode = jspPage.getValue(buff, "supCode");
            // Switching supplier clears every stored filter, along with any pending message,
            // before the new code is kept.
            if (!bSupCode.equals(supCode)) {
                buff.clear();
            }
            buff.setValue("supCode", supCode);
            buff.post();

            jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
            jspPage.addScriptFile("js/commodityClassification-4.js");
            jspPage.addCssFile("css/TFrmProSearch-phone-1.css");
            jspPage.addCssFile("css/TFrmPartCatalog.css");
            // 恢复历史记录并初始化页面
            String corpNo = getCorpNo();
            jspPage.addScriptCode(html -> {
                html.println("recoverHistory_new('main', 'Classification%s');", corpNo);
                html.println("addFooterClick('main', 'Classification%s');", corpNo);
                html.println("pageInit_new();");
                html.println("showScrollButtons();");
                html.println("scanQrCode('.searchMain>img');");
                html.println("initInputClear();");
            });

            // 商品检索
            String searchText = jspPage.getValue(buff, "searchBox");
            // 品牌
            String brand = jspPage.getValue(buff, "brand");
            // 大类
            String class1 = jspPage.getValue(buff, "class1");
            // 中类
            String class2 = jspPage.getValue(buff, "class2");
            // 价格
            String priceFrom = jspPage.getValue(buff, "priceFrom");
            String priceTo = jspPage.getValue(buff, "priceTo");
            // 销售状态
            String salesStatus = getRequest().getParameter("salesStatus");
            // 翻页
            String pattern = getRequest().getParameter("pattern");
            // 扫码进来
            String barcode = getRequest().getParameter("barcode");

            UIGroupBox box1 = new UIGroupBox(jspPage.getContent());
            // 存放检索内容
            UIForm form1 = new UIForm(box1);
            form1.setCssClass("searchForm");
            form1.setAction("TFrmProSearch.commodityClassification");
            form1.setId("dropLoadForm");
            // A new search discards the stored scroll/page history for this corporation.
            form1.setCssProperty("onsubmit", String.format("clearHistoryToSearch(\"Classification%s\")", corpNo));
            form1.addHidden("brand", brand);
            form1.addHidden("class1", class1);
            form1.addHidden("class2", class2);
            // 保存切换销售状态时需要的数据
            form1.addHidden("pattern", pattern);
            form1.addHidden("salesStatus", salesStatus);
            // 品牌、大类、中类查询
            String supCorpNo = getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            // This call and the ones after it run against the supplier's corp through the remote
            // token, not the current corp.
            ServiceSign svrBrand = ScmServices.TAppSCMBrand.getShareBrand.callRemote(config, DataRow.of("CusCorpNo_", getCorpNo()));
            if (svrBrand.isFail()) {
                jspPage.setMessage(svrBrand.message());
                return jspPage;
            }
            DataSet brandList = svrBrand.dataOut();

            // 根据选择的供应商取得该供应商共享给本公司的商品大类
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            DataSet partClass = svr.dataOut();
            partClass.first();
            // Each Class1_ row costs one remote call. Children is written only when at least one
            // usable class2 exists, so a class without one has no Children value.
            while (partClass.fetch()) {
                String c1 = partClass.getString("Class1_");
                // 取得每个大类下对应的中类信息
                DataSet dsClass2 = getClass2List(supCorpNo, c1, brandList);
                DataSet classList2 = new DataSet();
                while (dsClass2.fetch()) {
                    String c2 = dsClass2.getString("Class2_");
                    // "(空)" and empty names are placeholders for a missing class2 and are not
                    // listed.
                    if ("(空)".equals(c2) || "".equals(c2))
                        continue;
                    // 中类去重
                    if (!classList2.locate("Class2_", c2))
                        classList2.append().setValue("Class2_", c2);
                    // 将中类列表存进partClass
                    partClass.setValue("Children", classList2.json());
                }
            }

            UIGroupBox uiBox = new UIGroupBox(box1);
            uiBox.setCssClass("classifyBox");

            // 品牌列表
            // 展示结构：parent: 展开按钮
            UIGroupBox uiGroupBox1 = new UIGroupBox(uiBox);
            uiGroupBox1.setCssClass("classifyNav");
            UISpan brandSpan = new UISpan(uiGroupBox1);
            brandSpan.setText("全部品牌");
            // "All brands" drops every filter, including the search text.
            UrlRecord urlBrand = getUrlRecord("", "", "", "");
            brandSpan.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlBrand.getUrl()));
            // 品牌列表展开、附带选中状态
            if ("".equals(brand)) {
                brandSpan.setCssClass("active");
            }
            UISpan brandMore = new UISpan();
            brandMore.setText("展开<i></i>");
            brandMore.setOnclick("itemMore(this)");
            brandMore.setCssClass("itemMore");
            // 品牌child:具体品牌项
            brandList.first();
            while (brandList.fetch()) {
                String brand_ = brandList.getString("Brand_");
                // The base URL keeps the current class1 and search text. The chosen brand is then
                // set on top, and class2 is cleared.
                UrlRecord url = getUrlRecord(brand, class1, "", searchText);
                url.putParam("brand", brand_);
                url.putParam("class1_", "");
                url.putParam("class2", "");
                // 品牌列表展开
                if (brandList.recNo() > 3) {
                    brandMore.setOwner(uiGroupBox1);
                }
                // 品牌列表child:具体品牌项
                UISpan spanBrand = new UISpan(uiGroupBox1).setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, url.getUrl())).setText(brand_);
                // 品牌列表选中状态
                if (!Utils.isEmpty(brand) && brand.equals(brand_)) {
                    spanBrand.setCssClass("active");
                    // A selected brand beyond the first three opens the list expanded, and the
                    // toggle then shows collapse.
                    if (brandList.recNo() > 3) {
                        uiGroupBox1.setCssClass("classifyNav itemBoxMore");
                        brandMore.setText("收起<i></i>").setCssClass("itemMore more");
                    }

                }
            }

            // 大类列表
            // parent: 展开按钮
            UIGroupBox uiGroupBox2 = new UIGroupBox(uiBox);
            uiGroupBox2.setCssClass("classifyNav");
            UISpan span4 = new UISpan(uiGroupBox2);
            span4.setText("全部大类");
            // "All classes" keeps only the brand.
            UrlRecord urlClass1 = getUrlRecord(brand, "", "", "");
            span4.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlClass1.getUrl()));
            // 大类列表展开、附带选中状态
            if ("".equals(class1)) {
                span4.setCssClass("active");
            }
            UISpan class1More = new UISpan();
            class1More.setText("展开<i></i>");
            class1More.setOnclick("itemMore(this)");
            class1More.setCssClass("itemMore");
            String class2List_ = "";
            // 大类列表child：具体大类项
            partClass.first();
            while (partClass.fetch()) {
                String class1_ = partClass.getString("Class1_");
                // The chosen class1 replaces the current one, and class2 is reset because it
                // depends on class1.
                UrlRecord url = getUrlRecord(brand, class1, "", searchText);
                url.putParam("class1", class1_);
                url.putParam("class2", "");
                // 大类列表展开
                if (partClass.recNo() > 3) {
                    class1More.setOwner(uiGroupBox2);
                }
                // 大类列表child：具体大类项
                UISpan spanClass1 = new UISpan(uiGroupBox2).setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, url.getUrl())).setText(class1_);
                // 大类列表选中状态
                if (!Utils.isEmpty(class1) && class1.equals(class1_)) {
                    spanClass1.setCssClass("active");
                    // 大类选择时显示中类的列表
                    class2List_ = partClass.getString("Children");
                    if (partClass.recNo() > 3) {
                        uiGroupBox2.setCssClass("classifyNav itemBoxMore");
                        class1More.setText("收起<i></i>").setCssClass("itemMore more");
                    }
                }
            }

            // 中类列表
            UISpan class2More = new UISpan();
            class2More.setText("展开<i></i>");
            class2More.setOnclick("itemMore(this)");
            class2More.setCssClass("itemMore");
            DataSet dataClass2_ = new DataSet();

            if (!Utils.isEmpty(class2List_))
                dataClass2_.setJson(class2List_);
            if (!dataClass2_.eof()) {
                // 展示结构：parent: 展开按钮
                UIGroupBox uiGroupBox3 = new UIGroupBox(uiBox);
                uiGroupBox3.setCssClass("classifyNav");
                UISpan span21 = new UISpan(uiGroupBox3);
                // "All class2" keeps class1 but not the brand or the search text.
                UrlRecord urlClass2 = getUrlRecord("", class1, "", "");
                span21.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlClass2.getUrl()));
                span21.setText("全部中类");
                // 中类列表选中状态
                if ("".equals(class2)) {
                    span21.setCssClass("active");
                }
                // 中类child:具体中类项
                dataClass2_.first();
                while (dataClass2_.fetch()) {
                    String class2_ = dataClass2_.getString("Class2_");
                    UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                    url.putParam("class2", class2_);
                    // 中类列表展开功能
                    if (dataClass2_.recNo() > 3) {
                        class2More.setOwner(uiGroupBox3);
                    }
                    UISpan spanClass2 = new UISpan(uiGroupBox3).setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, url.getUrl())).setText(class2_);
                    // 中类列表选中状态
                    if (!Utils.isEmpty(class2) && class2.equals(class2_)) {
                        spanClass2.setCssClass("active");
                        if (dataClass2_.recNo() > 3) {
                            uiGroupBox3.setCssClass("classifyNav itemBoxMore");
                            class2More.setText("收起<i></i>").setCssClass("itemMore more");
                        }
                    }
                }
            }
            // 商品检索盒子
            // button:按钮
            UIGroupBox searchBlock = new UIGroupBox(form1);
            searchBlock.setCssClass("searchHead search_block");
            // 搜索框
            UIGroupBox searchTop = new UIGroupBox(searchBlock);
            UIGroupBox searchMain = new UIGroupBox(searchTop);
            searchMain.setCssClass("searchMain");
            new UITextBox(searchMain).setName("searchBox").setType("text").setPlaceholder("请输入品名或规格进行搜索").setValue(searchText).setId("searchBox");
            new UIButton(searchMain).setName("submit").setValue("search").setText("搜索");
            // 商品检索的价格区间搜索盒子
            UIGroupBox searchBottom = new UIGroupBox(searchBlock);
            searchBottom.setCssClass("searchPrice");
            new UITextBox(searchBottom).setName("priceFrom").setType("text").setPlaceholder("最低价").setValue(priceFrom).setId("priceFrom");
            new UISpan(searchBottom).setText("—");
            new UITextBox(searchBottom).setName("priceTo").setType("text").setPlaceholder("最高价").setValue(priceTo).setId("priceTo");

            // 根据当前单据回传客户信息
            String tbNo = record.getTbNo();
            // The customer type from the cart's document decides which prices the product query
            // uses.
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            } else {
                DataSet dataOut2 = svr1.dataOut();
                // 客户类别
                int cusType = dataOut2.head().getInt("CusType_");

                // 获取商品信息
                // 条件信息
                DataRow headIn = new DataRow();
                headIn.setValue("SupCode_", supCode);
                headIn.setValue("CusType_", cusType);    // 客户类别
                headIn.setValue("Barcode_", barcode);    // 扫码条码
                // A scanned barcode takes over the query. Classify_, the sales status keys and the
                // brand and category filters are then all left out.
                if (barcode == null) {
                    headIn.setValue("Classify_", 1);
                }

                // 未输入检索内容时查询全部
                if ("".equals(searchText)) {
                    // An empty search box is sent as "*" so the service returns every product.
                    searchText = "*";
                }

                // 切换销售状态也需要展示关联商品
                if ("99".equals(salesStatus) && barcode == null) {
                    headIn.setValue("sales_", 1);
                } else if (barcode == null) {
                    headIn.setValue("SalesStatus_", salesStatus);
                }

                // 查询
                String submit = getRequest().getParameter("submit");
                // Search text, price range, brand and category filters are sent only when the
                // request carries "submit", which is the name of the search button. Paging or
                // status switches without it query by supplier, customer type, barcode and sales
                // status alone.
                if (submit != null) {
                    headIn.setValue("SearchText_", searchText);

                    if (!"".equals(priceFrom)) {
                        headIn.setValue("PriceFrom_", priceFrom);
                    }

                    if (!"".equals(priceTo)) {
                        headIn.setValue("PriceTo_", priceTo);
                    }

                    if (!"".equals(brand) && barcode == null) {
                        headIn.setValue("Brand_", brand);
                    }

                    if (!"".equals(class1) && barcode == null) {
                        headIn.setValue("Class1_", class1);
                    }

                    if (!"".equals(class2) && barcode == null) {
                        headIn.setValue("Class2_", class2);
                    }
                }

                // The product list is fetched locally with the supplier code in the head, unlike
                // the remote calls above.
                ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.message());
                    return jspPage;
                }

                DataSet dataOut = svr2.dataOut();
                // 服务端传递回来的报错信息
                DataRow dataRow = dataOut.head();
                jspPage.setMessage(dataRow.getString("message"));
                // 如果是未授权状态
                boolean linkCard = "".equals(getLinkCard(supCorpNo));
                if (linkCard) {
                    dataOut.first();
                    // 价格显示为未授权
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }
                // 展示产品
                UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
                uiProductBox.setCssClass("salesStatusList");
                showProduct(jspPage, supCode, dataOut, uiProductBox, linkCard, "Classification" + getCorpNo(), "commodityClassification");
                // A message left in the buffer is shown once, then blanked.
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    /**
     * Returns the distinct, non-empty Class2_ names under class1 for the given brands. The brand
     * rows are sent as the body and class1 in the head. "(空)" is not filtered here, and the caller
     * skips it.
     */
    private DataSet getClass2List(String supCorpNo, String class1, DataSet brandList) {
        DataSet dataSet = new DataSet();
        RemoteToken config = new RemoteToken(this, supCorpNo);
        DataSet dataIn = new DataSet();
        dataIn.head().setValue("Class1_", class1);
        dataIn.appendDataSet(brandList);
        ServiceSign svr = CrmServices.TAppCusShareBrand.getClass2List.callRemote(config, dataIn);
        DataSet dataOut = svr.dataOut();
        // 中类去重
        while (dataOut.fetch()) {
            if ("".equals(dataOut.getString("Class2_")) || dataSet.locate("Class2_", dataOut.getString("Class2_"))) {
                continue;
            }
            dataSet.append();
            dataSet.setValue("Class2_", dataOut.getString("Class2_"));
        }
        return dataSet;
    }
}
