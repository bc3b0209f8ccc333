package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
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
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.other.BlockAD;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.UIProSearchTitle;

/**
 * Spring prototype scope gives a new form instance for each bean lookup. The pages here show
 * coupon items (PC and phone) and the user's collected items.
 */
@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);

    /**
     * PC page that lists the parts a coupon applies to. The supplier is resolved first, then the
     * cart is refreshed, then adverts, then the coupon's parts with prices for the cart's customer
     * type.
     */
    public IPage useCoupon() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addCssFile("css/mallIndex.css");
        jspPage.addCssFile("js/swiper/swiper2.css");
        jspPage.addScriptFile("js/swiper/swiper2.min.js");
        jspPage.addScriptFile("jui/phone/phone-block.js");

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("FrmMyCoupon", "我的优惠券");
        header.setPageTitle("优惠券使用");

        UIGroupBox uiSearch = new UIGroupBox(jspPage.getContent());
        uiSearch.setCssClass("shopSearchBox");

        // The delayed part runs 200 ms after load, so it applies to elements that exist by then.
        jspPage.addScriptCode(html -> {
            html.println("initSwiper();");
            html.println("$('.block601').css('position', 'relative');");
            html.println("setTimeout(function(){");
            html.println("  $('#rightSide').hide();");
            html.println("    $('.titel_top img').css('margin-left','6em');");
            html.println("    $('.logo_box').css('width','23.2em');");
            html.println("},200);");
        });

        // 判断是否切换供应商
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = getRequest().getParameter("code");
        // A non-empty code parameter is saved as the default supplier before the supplier code is
        // read below.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }
        String supCode = MallConfig.getSupCode(this);
        // A null or empty supplier code falls back to the default supplier.
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook(); // 获取默认供应商
        }

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // 更新本地购物车参数
        updateShop(jspPage, shop, supCode);

        // 从本地购物车取得单号
        ShoppingRecord record = shop.read(TBType.DE);
        // try-with-resources closes the buffer right after the cart's order number is stored under
        // the TFrmTranDE.modify key.
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff1.setValue("tbNo", record.getTbNo());
        }

        UISpan uiSpan = new UISpan(uiSearch);
        uiSpan.setCssClass("commodityClassification");
        uiSpan.setText("商品分类");
        UrlRecord url1 = new UrlRecord();
        url1.setSite("TFrmProSearch.commoditySearch");
        url1.putParam("code", supCode);
        uiSpan.setUrl(url1.getUrl());

        // Closed in the finally block below, so the buffer is released on the redirect and on
        // every early return too.
        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.");
        try {
            String searchText = jspPage.getValue(buff, "searchBox");
            /**
             * 判断是否选择分类商品
             */
            String submit = getRequest().getParameter("submit");
            // Any submit value saves the search text to the user buffer and redirects to the
            // category search for this supplier. No further content is built for this request.
            if (submit != null) {
                buff.setValue("searchBox", searchText);
                return new RedirectPage(this,
                        String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));

            }

            String couponCode = jspPage.getValue(buff, "couponCode");

            UIForm form1 = new UIForm(uiSearch);
            form1.setAction("TFrmProSearch.mallIndex");
            form1.setId("form2");
            Block104 block104 = new Block104(form1);
            block104.getInput().setName("searchBox");
            // The box always starts empty. The last search text lives only in the user buffer.
            block104.getInput().setValue("");
            block104.getInput().setAutofocus(true);
            block104.getInput().setPlaceholder("请输入品名或规格进行搜索");
            block104.getSubmit().setName("submit");
            block104.getSubmit().setValue("search");

            UIGroupBox uiAd = new UIGroupBox(jspPage.getContent());
            uiAd.setCssClass("adBox");

            String supCorpNo = getSupCorpNo(supCode);
            ServiceSign svr = ScmServices.TAppSupInfo.getSupCorpNoAD.callLocal(this,
                    DataRow.of("Source_", "pc", "SupCorpNo_", supCorpNo, "SrcType_", 5));

            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            // With no adverts for this supplier, a single default picture fills the advert block.
            if (dataOut.eof()) {
                BlockAD bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);// 设置高度
                bk601.addImage(ImageConfig.EASY_PIC_5_PC());
            } else {
                BlockAD bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);// 设置高度

                // At most five adverts are shown. The size check ends the loop early when the
                // service returned fewer than five.
                for (int count = 0; count < 5; count++) {
                    if (dataOut.size() <= 0) {
                        break;
                    }
                    // Record numbers are 1-based, so the random offset is shifted by one. The
                    // picked row is then deleted, so no advert repeats within one page.
                    dataOut.setRecNo(Utils.random(dataOut.size()) + 1);
                    bk601.addImage(dataOut.getString("FileUrl_"));
                    dataOut.delete();
                }
            }

            header.addRightMenu("TFrmProSearch", "切换供应商");


            /*查询可用品*/
            RemoteToken config = new RemoteToken(this,
                    supCorpNo);

            // 取得客户类型
            String tbNo = shop.read(TBType.DE).getTbNo();
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
            // On failure the callback has already put the message on the page.
            if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                return jspPage;

            DataSet ds = svr1.dataOut();
            // The customer type comes from the head of the downloaded cart order and is passed to
            // the part list query.
            int cusType = ds.head().getInt("CusType_");
            ServiceSign svr2 = TradeServices.SvrCoupon.getMyCoupon.callRemote(config,
                    DataRow.of("Code_", couponCode, "VineCorp_", this.getCorpNo()));

            DataSet dataCoupon = svr2.dataOut();
            // An empty result means the coupon is not available to this corporation, so the page
            // stops with a message.
            if (dataCoupon.eof()) {
                jspPage.setMessage("您无法使用此优惠券！");
                return jspPage;
            }
            String configStr = dataCoupon.getString("Config_");

            // Config_ holds the coupon's part list as JSON. Each entry carries at least PartCode_
            // and IsFree_.
            DataSet data = new DataSet().setJson(configStr);
            DataSet freeData = new DataSet();
            while (data.fetch()) {
                // Only entries whose IsFree_ is false are copied into freeData and used for the
                // part search.
                if (!data.getBoolean("IsFree_")) {
                    freeData.append();
                    freeData.copyRecord(data.current());
                }
            }

            StringBuilder str = new StringBuilder();
            while (freeData.fetch()) {
                // Builds a bracketed, comma-separated list of part codes, e.g. parts P1 and P2
                // give "[P1,P2]". An empty list leaves the string empty, with no brackets.
                if (freeData.recNo() == 1) {
                    str.append("[");
                }
                str.append(freeData.getString("PartCode_"));
                if (freeData.recNo() == freeData.size()) {
                    str.append("]");
                } else {
                    str.append(",");
                }
            }
            ServiceSign svr3 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                    DataRow.of("SupCode_", supCode, "CusType_", cusType,
                            "SearchText_", str.toString()));

            if (svr3.isFail()) {
                jspPage.setMessage(svr3.message());
                return jspPage;
            }
            DataSet dataOut3 = svr3.dataOut();

            // 商品展示框主体
            UIGroupBox uiItemBox = new UIGroupBox(jspPage.getContent());
            uiItemBox.setCssClass("commodityItemBox");

            UIGroupBox uiTitle = new UIGroupBox(uiItemBox);
            uiTitle.setCssClass("item-boxTitle");

            new UISpan(uiTitle).setText("限时优惠：" + dataCoupon.getString("Subject_"));
            // linkCard is true when getLinkCard returns an empty string. In that case prices are
            // replaced by text and the flag is passed on to the display method.
            boolean linkCard = "".equals(getLinkCard(supCorpNo));
            if (linkCard) {
                // 把商品单价展示为未授权三个字
                dataOut3.first();
                while (dataOut3.fetch()) {
                    dataOut3.setValue("GoodUP_", "未授权");
                }
            }
            showProduct_pc(jspPage, supCode, dataOut3, uiItemBox, linkCard);

        } finally {
            buff.close();
        }
        return jspPage;
    }

    /**
     * Phone version of the coupon item list. Unlike the PC page, it has no advert block, no search
     * redirect and no supplier-switch menu.
     */
    public IPage useCoupon_phone() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addCssFile("css/selectCoupon.css");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("优惠券使用");
        setName("优惠券使用");

        // 判断是否切换供应商
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = getRequest().getParameter("code");
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook(); // 获取默认供应商
        }
        // Unlike the PC page, exceptions here are logged and shown as the page message instead of
        // being thrown to the caller.
        try {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                    "TFrmProSearch.useCoupon")) {
                // Keeps the current supplier in the per-user buffer for this form.
                buff.setValue("supCode", supCode);
                String couponCode = jspPage.getValue(buff, "couponCode");

                String supCorpNo = getSupCorpNo(supCode);

                UIGroupBox uiSearch = new UIGroupBox(jspPage.getContent());
                uiSearch.setCssClass("shopSearchBox");

                UIForm form1 = new UIForm(uiSearch);
                form1.setAction("TFrmProSearch.useCoupon");
                form1.setId("dropLoadForm");
                // The coupon code is carried as a hidden field, so the page reposts with the same
                // coupon.
                form1.addHidden("couponCode", couponCode);

                ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
                // 更新本地购物车参数
                this.updateShop(jspPage, shop, supCode);

                ShoppingRecord record = shop.read(TBType.DE);

                /*查询可用品*/
                RemoteToken config = new RemoteToken(this,
                        supCorpNo);
                // 取得客户类型
                String tbNo = record.getTbNo();
                ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                        DataRow.of("TBNo_", tbNo));
                if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                    return jspPage;

                DataSet ds = svr1.dataOut();
                int cusType = ds.head().getInt("CusType_");
                ServiceSign svr2 = TradeServices.SvrCoupon.getMyCoupon.callRemote(config,
                        DataRow.of("Code_", couponCode, "VineCorp_", this.getCorpNo()));


                DataSet dataCoupon = svr2.dataOut();
                if (dataCoupon.eof()) {
                    jspPage.setMessage("您无法使用此优惠券！");
                    return jspPage;
                }
                String configStr = dataCoupon.getString("Config_");

                DataSet data = new DataSet().setJson(configStr);
                DataSet freeData = new DataSet();
                while (data.fetch()) {
                    if (!data.getBoolean("IsFree_")) {
                        freeData.append();
                        freeData.copyRecord(data.current());
                    }
                }

                StringBuilder str = new StringBuilder();
                while (freeData.fetch()) {
                    if (freeData.recNo() == 1) {
                        str.append("[");
                    }
                    str.append(freeData.getString("PartCode_"));
                    if (freeData.recNo() == freeData.size()) {
                        str.append("]");
                    } else {
                        str.append(",");
                    }
                }

                ServiceSign svr3 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                        DataRow.of("SupCode_", supCode, "CusType_", cusType,
                                "SearchText_", str.toString()));

                if (svr3.isFail()) {
                    jspPage.setMessage(svr3.message());
                    return jspPage;
                }
                DataSet dataOut = svr3.dataOut();
                boolean linkCard = "".equals(getLinkCard(supCorpNo));
                if (linkCard) {
                    // 把商品单价展示为未授权三个字
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiScroll = new UIGroupBox(jspPage.getContent());
                uiScroll.setCssClass("salesStatusList");

                UIDiv conpon = new UIDiv(uiScroll);
                conpon.setCssClass("conponNotice");

                UISpan span = new UISpan(conpon);
                span.setText("限时优惠：" + dataCoupon.getString("Subject_"));

                // The list key combines "useCoupon" with the corporation number.
                showProduct(jspPage, supCode, dataOut, uiScroll, linkCard, "useCoupon" + this.getCorpNo(), "useCoupon");
            }

        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    /**
     * Lists the collected parts of the current supplier, grouped by top-level class. It offers a
     * hot-class bar and an optional class filter.
     */
    public IPage myCollect() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/base/product/TWebGatherProducts-2.js");

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.setPageTitle("我的收藏");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(), "TFrmProSearch")) {
            // 判断是否切换供应商
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getAndSetDefaultBook(); // 获取默认供应商
            }
            String supCorpNo = getSupCorpNo(supCode);

            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");
            searchTitle.setFormId("form2");

            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // 更新本地购物车参数
            this.updateShop(jspPage, shop, supCode);
            // 从本地购物车取得单号
            ShoppingRecord record = shop.read(TBType.DE);
            String tbNo = record.getTbNo();

            DataSet partClassList = svr.dataOut();
            while (partClassList.fetch()) {
                // Only the first five classes (record numbers 1 to 5) become hot tags.
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }
            // The literal text "null" and a missing parameter both mean no class filter.
            String class1 = "null".equals(getRequest().getParameter("class1")) ? "" : getRequest().getParameter("class1");
            if (class1 == null) {
                class1 = "";
            }

            UIGroupBox shopContent = new UIGroupBox(jspPage.getContent());
            shopContent.setId("shopContent");
            UIGroupBox uiGroupBox = new UIGroupBox(shopContent);
            uiGroupBox.setCssClass("classification_block");

            UIGroupBox uiGroupBox2 = new UIGroupBox(uiGroupBox);
            uiGroupBox2.setCssClass("classification_nav");

            UISpan span = new UISpan(uiGroupBox2);
            span.setText("全部大类");
            span.setOnclick("class1Send(this)");
            if ("".equals(class1)) {
                span.setCssClass("active");
            }

            UIGroupBox uiGroup = new UIGroupBox(uiGroupBox);
            uiGroup.setCssClass("classification_content");

            UIGroupBox uiSpanBox2 = new UIGroupBox(uiGroup);
            // The hot-class loop above ran the cursor to the end, so it is moved back before the
            // full class list is rendered.
            partClassList.first();
            while (partClassList.fetch()) {
                UISpan span11 = new UISpan(uiSpanBox2);
                span11.setText(partClassList.getString("Class1_"));
                span11.setOnclick("class1Send(this)");
                if (class1.equals(partClassList.getString("Class1_"))) {
                    span11.setCssClass("active");
                }
            }

            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
            // The callback and this line set the same failure message.
            if (svr1.isFail(msg -> jspPage.setMessage(msg))) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            DataSet ds = svr1.dataOut();
            int cusType = ds.head().getInt("CusType_");

            DataRow headIn = new DataRow();
            headIn.setValue("SupCode_", supCode);
            headIn.setValue("CusType_", cusType);
            headIn.setValue("Classify_", 1);
            headIn.setValue("IsCollect_", true);

            String submit = getRequest().getParameter("submit");
            // The class filter is applied only when the request carries submit. Otherwise every
            // collected item is listed.
            if (submit != null) {
                headIn.setValue("Class1_", class1);
            }

            ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();
            // 该供应商是否挂靠某个分销商
            if ("".equals(getLinkCard(supCode))) {
                // 把商品单价展示为未授权三个字
                dataOut.first();
                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }

            // An empty result shows the empty-cart image and text and skips the item list.
            if (dataOut.size() <= 0) {
                UIGroupBox nullBox = new UIGroupBox(jspPage.getContent());
                nullBox.setCssClass("no-content");
                UIImage img = new UIImage(nullBox);
                img.setSrc(ImageConfig.shopping_Empty());
                new UISpan(nullBox).setText("暂无数据");
                return jspPage;
            }
            UIGroupBox uiScroll = new UIGroupBox(jspPage.getContent());
            uiScroll.setCssClass("commodityItemBox");
            showNewProduct_collect(jspPage, supCode, dataOut, uiScroll, true);// pc
            if ("131001".equals(supCorpNo)) {
                UIGroupBox box = new UIGroupBox(jspPage.getContent());
                UISpan span3 = new UISpan(box);
                span3.setText("<img src='%s'/>", ImageConfig.shopping_lw_bottom());
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

}
