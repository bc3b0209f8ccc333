package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LocalService;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UIScript;
import cn.cerc.ui.vcl.UISection;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UIFieldset;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.mall.ui.UIProSearchTitle;
import site.obvoro.mall.ui.UIShopZoom;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    public static final Map<String, String> items = SupPartInfoAgent.items;

    private static List<String> accessList;

    /**
     * 根据商品编号查询商品的详细信息
     *
     * @return page
     */
    public IPage productDetail() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("js/swiper/swiper2.css");
        jspPage.addScriptFile("js/jui.vine/productDetail.js");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/swiper/swiper2.min.js");
        jspPage.addScriptFile("js/base/product/TWebGatherProducts-2.js");
        jspPage.addScriptFile("js/jquery.imagezoom.js");
        jspPage.addCssFile("jui/phone/swiper.min.css");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addScriptCode(html -> {
            html.println("initAccessories(false);");
        });

        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.setPageTitle("商品详情");

        var supCode = ""; // 上游编号
        try {
            supCode = this.getSupCode(jspPage);
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            return jspPage;
        }
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmProSearch.class.getSimpleName())) {
            String searchText = getRequest().getParameter("searchBox");    // 输入框中的文本信息
            String submit = getRequest().getParameter("submit");    // 是否点击搜索图标
            // 判断是否点击搜索，进入搜索页面
            if (submit != null) {
                buff.setValue("searchBox", searchText);
                return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
            }
            String supVineCorp = this.getSupCorpNo(supCode);
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            ShoppingRecord shopRecord = shop.read(TBType.DE);
            // 商城首页跳转
            header.addRightMenu("TFrmProSearch.mallIndex", String.format("<img src='%s' />商城首页", ImageConfig.icon_shopIndex()));
            // 切换供应商跳转
            header.addRightMenu("TFrmProSearch", String.format("<img src='%s' />切换供应商", ImageConfig.icon_switch_gray()));
            // 商品编号
            var partCode = getRequest().getParameter("partCode");
            // 查询上游商品资料
            var svrPart = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                    DataRow.of("SupCode_", supCode, "SupPart_", partCode));
            if (svrPart.isFail()) {
                jspPage.setMessage(svrPart.message());
                return jspPage;
            }
            var dsPart = svrPart.dataOut();
            if (dsPart.eof()) {
                jspPage.setMessage("未查询到上游商品，请确认上游是否授权");
                return jspPage;
            } else {
                dsPart.setValue("Code_", partCode);
                dsPart.setValue("BoxNum_", dsPart.getString("Rate1_"));
                dsPart.setValue("BoxUnit_", dsPart.getString("Unit1_"));
                if ("0".equals(dsPart.getString("PushMonth_")) || "".equals(dsPart.getString("PushMonth_")))
                    dsPart.setValue("PushMonth_", "（未知）");
            }
            boolean hasStock = dsPart.getBoolean("HasStock");
            jspPage.add("record", dsPart.current());

            DataSet dataOput = new DataSet();
            // 配件显示区
            DataGrid grid = new DataGrid(null);
            if (dsPart.getInt("Classify_") == 1) {
                dataOput.setJson(dsPart.getString("Option_"));
                LocalService svrPartList = new LocalService(this, CrmServices.TAppSupPartInfo.getSupPartList.id());
                svrPartList.dataIn().head().setValue("SupCode_", supCode);
                svrPartList.dataIn().head().setValue("Marque_", dsPart.getString("PartCode_"));
                svrPartList.dataIn().head().setValue("Classify_", 2);
                if (!svrPartList.exec()) {
                    jspPage.setMessage(svrPartList.message());
                    return jspPage;
                }
                for (DataRow record : svrPartList.dataOut())
                    record.setValue("Num_", 0);
                grid = getGrid(jspPage, svrPartList.dataOut(), supCode);
            }
            //从mongoDB中获取商品图片
            List<Object> mainImages = null;
            List<Object> otherImages = null;
            MongoQuery mongoQuery = new MongoQuery(this);
            mongoQuery.add("select * from %s", MongoTable.getPartInfo());
            mongoQuery.add("where corpNo_='%s' and partCode_='%s'", Utils.safeString(supVineCorp),
                    Utils.safeString(partCode));
            mongoQuery.open();
            if (!mongoQuery.eof()) {
                mainImages = mongoQuery.assignList("mainImages_");
                otherImages = mongoQuery.assignList("otherImages_");
            }

            // 获取商品的促销单据
            var supCorpNo = this.getSupCorpNo(supCode);
            var token = new RemoteToken(this, supCorpNo);
            var svrSPDetail = PdmServices.TAppTranSP.GetSupSPPart.callRemote(token,
                    DataRow.of("CusCorpNo_", this.getCorpNo(), "PartCode_", partCode));
            if (svrSPDetail.isFail(jspPage::setMessage))
                return jspPage;
            var dsSP = svrSPDetail.dataOut();
            Map<String, DataSet> items = new LinkedHashMap<>();
            while (dsSP.fetch()) {
                // 取出每张单据的SalesPromotion信息
                var tbNo = dsSP.getString("TBNo_");
                var svrSPOut = PdmServices.TAppTranSP.GetSupSPDetail.callRemote(token, DataRow.of("CusCorpNo_", this.getCorpNo(), "TBNo_", tbNo));
                if (svrSPOut.isFail(jspPage::setMessage))
                    return jspPage;
                DataSet dataOut = svrSPOut.dataOut();
                // 把头里的备注信息，做为Subject
                var subject = dataOut.head().getString("Subject_");
                var remark = dataOut.head().getString("Remark_");
                dataOut.head().setValue("Subject_", "".equals(remark) ? subject : remark);
                // 清理非本商品的明细记录
                if (dataOut.head().getInt("SPType_") == 0) {
                    while (dataOut.fetch()) {
                        if (!partCode.equals(dataOut.getString("PartCode_")))
                            dataOut.delete();
                    }
                }
                items.put(tbNo, dataOut);
            }
            Boolean shoppingCart = false;
            if (dsPart.getInt("Classify_") != 1 && shopRecord != null && dsPart.getDouble("OriUP_") != 0) {
                // 当商品不是配件，且有购物车采购单且非断货状态下，允许加入购物车
                if (!"141004".equals(supCorpNo) || hasStock)
                    shoppingCart = true;
            }
            if (dataOput.eof()) {
                // 无配件时隐藏 单多个复选框
                UIInput chkPartCode = new UIInput(jspPage.getContent());
                chkPartCode.setName("chkPartCode").setValue(dsPart.getString("Code_")).setInputType("checkbox");
                chkPartCode.setChecked(true);
            }

            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.commoditySearch");

            var partData = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(token).getDataOutElseThrow();
            DataSet partClass = new DataSet();
            partClass.appendDataSet(partData);
            partClass.first();
            while (partClass.fetch()) {
                if (partClass.recNo() <= 5)
                    searchTitle.addHot(partClass.getString("Class1_"));
            }

            //商品详情页面的js
            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");
            UIDiv initBox = new UIDiv(content);
            initBox.setId("initBox");
            UIScript script = new UIScript(content);
            script.add("var pd = new productDetail();");
            script.add("pd.repaint('initBox');");
            script.add("pd.load(false);");

            UIDiv partDetail = new UIDiv(content);
            partDetail.setCssClass("partDetail");
            //商品主图
            UIDiv part = new UIDiv(partDetail);
            part.setCssClass("partBox");
            if (mainImages != null && mainImages.size() > 0) {
                //图片放大镜
                UIDiv shopImageBox = new UIDiv(part);
                shopImageBox.setCssClass("shopImageBox");
                UIShopZoom shopZoom = new UIShopZoom(shopImageBox);
                for (var image : mainImages)
                    shopZoom.addImage((String) image);
            } else {
                new UIDiv(part).setText("暂无商品主图").setCssClass("noImage").toString();
            }
            //商品主图后面的商品信息
            UIDiv partInfo = new UIDiv(part);
            partInfo.setCssClass("partInfos");
            UIDiv partInfoTitle = new UIDiv(partInfo);
            partInfoTitle.setCssClass("partInfoTitle");
            String salesStatu = "普通";
            int sales = dsPart.getInt("SalesStatus_");
            if (sales == 1) salesStatu = "新品";
            else if (sales == 2) salesStatu = "热销";
            else if (sales == 3) salesStatu = "特价";
            else if (sales == 4) salesStatu = "经典";
            new UISpan(partInfoTitle).setText("[%s]", salesStatu);
            new UISpan(partInfoTitle).setText(dsPart.getString("Desc_"));
            if (!Utils.isEmpty(dsPart.getString("Spec_")))
                new UISpan(partInfoTitle).setText(",%s", dsPart.getString("Spec_"));
            //商品详细信息列表
            UIDiv infoList = new UIDiv(partInfo);
            infoList.setCssClass("infos");
            if (dsPart.getInt("Classify_") == 1) {
                new UISpan(infoList).setText("进货价：<i class='money'>￥" + dsPart.getString("OriUP_") + "</i>");
            } else {
                new UISpan(infoList).setText("进货价：<i class='money'>￥" + Utils.roundTo(dsPart.getDouble("OriUP_"), -2) + "</i>");
            }
            new UISpan(infoList).setText("商品品牌：<i>" + dsPart.getString("Brand_") + "</i>");
            new UISpan(infoList).setText("商品系列：<i>" + dsPart.getString("Class1_") + "," + dsPart.getString("Class2_") + "," + dsPart.getString("Class3_") + "</i>");
            if (dsPart.getInt("Classify_") == 1) {
                new UISpan(infoList).setText("零售价：<i class='saleMoney'>￥" + dsPart.getString("ListUP_") + "</i>");
            } else {
                new UISpan(infoList).setText("零售价：<i class='saleMoney'>￥" + Utils.roundTo(dsPart.getDouble("ListUP_"), -2) + "</i>");
            }
            if (dsPart.current().hasValue("EntrustName_"))
                new UISpan(infoList).setText("所属企业：<i>" + dsPart.getString("EntrustName_") + "</i>");
            //查看当前商品是否已经收藏

            ServiceSign svrCollect = CrmServices.TAppCusShareBrand.collectDownload.callLocal(this,
                    DataRow.of("SupCorpNo_", supVineCorp, "PartCode_", partCode));

            if (dsPart.getInt("Classify_") == 1) {
                //配件结构类型规格选择
                UIFieldset fieldset = new UIFieldset(partInfo);
                fieldset.setCssClass("marque").setId("marque");
                UIDiv tabs = new UIDiv(null);
                tabs.setCssClass("tabs");
                new UISpan(tabs).setText("商品列表").setOnclick("select(\".children\", false)").setCssClass("children tabs-select");
                new UISpan(tabs).setText("配件").setOnclick("select(\".parts\", true)").setCssClass("parts");
                fieldset.addLine(tabs);

                UIDiv marqueBox = new UIDiv(null);
                fieldset.addLine(marqueBox);
                marqueBox.setCssClass("marque-box");
                Boolean showAccess = false;
                if (!dataOput.eof()) {
                    dataOput.first();
                    while (dataOput.fetch()) {
                        Boolean isAccess = false;
                        UIDiv options = new UIDiv(null);
                        if (accessList.contains(dataOput.getString("Name_"))) {
                            showAccess = true;
                            isAccess = true;
                        }
                        options.setCssClass("option").setId(String.format("option%s", dataOput.size()));
                        if (isAccess)
                            options.setCssClass("option hideOption");
                        new UILabel(options).setFor(String.format("property_%s", dataOput.getString("Name_"))).setText(dataOput.getString("Name_") + "：");
                        for (String optionValue : dataOput.getString("Option_").split(",")) {
                            new UIButton(options).setText(optionValue).setValue(dataOput.getString("Name_"));
                        }
                        if (dataOput.recNo() > 5) {
                            UIDiv marqueMore = new UIDiv(marqueBox);
                            marqueMore.setCssClass("marque-more");
                            options.setOwner(marqueMore);
                            continue;
                        }
                        options.setOwner(marqueBox);
                        if (dataOput.recNo() == 5) {
                            new UISpan(marqueBox).setText("展开↓").setCssClass("marque-more-tips");
                        }
                    }
                }
                if (!showAccess)
                    tabs.setCssClass("tabs parts_hide");
                fieldset.addLine(grid);
                //收藏按钮,加入购物车按钮
                UIGroupBox operateBox = new UIGroupBox(null);
                operateBox.setCssClass("operateBox");
                //收藏
                UIUrl collectBtn = new UIUrl(operateBox);
                UIImage collectImage = new UIImage(collectBtn);
                UISpan collectSpan = new UISpan(collectBtn);
                if (svrCollect.isOk()) {
                    collectImage.setSrc(ImageConfig.shopping_collected());
                    collectSpan.setText("已收藏");
                    collectBtn.setOnclick(String.format("cancelCollect(this,\"%s\")", partCode));
                } else {
                    collectImage.setSrc(ImageConfig.shopping_collect());
                    collectSpan.setText("收藏");
                    collectBtn.setOnclick(String.format("addCollect(this,\"%s\")", partCode));
                }

                UIInput addShopCard = new UIInput(operateBox);
                addShopCard.setValue("加入购物车").setInputType("button");
                addShopCard.setCssClass("addShopButton").setCssProperty("onclick", String.format("postPartSubList(\"%s\")", TBType.DE.name()));
                fieldset.addLine(operateBox);

                jspPage.addScriptCode(html -> {
                    html.println("$('#grid').removeClass('scrollArea');");
                });
            }

            if (items.size() > 0) {
                String industryCode = OurInfoList.getIndustryCode(this.getCorpNo());
                items.forEach((key, tbData) -> {
                    UIDiv sectionBox = new UIDiv(partDetail);
                    UISection section = new UISection(sectionBox);

                    UIDiv partTitle = new UIDiv(section);
                    partTitle.setCssClass("discountTitle");
                    if ("0".equals(tbData.head().getString("SPType_"))) {
                        new UISpan(partTitle).setText("促销包：单项打折");

                        tbData.first();
                        if ("YJ003".equals(industryCode)) {
                            // 按商品编号加入单据
                            Map<String, String> params = new HashMap<>();
                            params.put("fromTB", TBType.SP.name());
                            params.put("toTB", TBType.DE.name());
                            params.put("tbNo", key);
                            params.put("partCode", dsPart.current().getString("Code_"));
                            String json = new com.google.gson.Gson().toJson(params);
                            new UIUrl(partTitle).setSite(String.format("javascript:shop_addTBNo(%s)", json)).setText("加入单据");
                        } else {
                            Map<String, String> params = new HashMap<>();
                            params.put("fromTB", TBType.SP.name());
                            params.put("toTB", TBType.DE.name());
                            params.put("tbNo", key);
                            params.put("its", tbData.getString("It_"));
                            String json = new com.google.gson.Gson().toJson(params);
                            new UIUrl(partTitle).setSite(String.format("javascript:shop_addTBNo(%s)", json)).setText("加入单据");
                        }

                        //折扣
                        UIDiv contents = new UIDiv(section);
                        contents.setCssClass("contents");
                        new UISpan(contents).setText("促销说明：%s", tbData.head().getString("Subject_"));
                        String discount = "当前商品折扣: " + tbData.getString("Discount_");
                        if ("YJ003".equals(industryCode))
                            discount += String.format("(<a href='TFrmTranSP.spDetail?tbNo=%s&tb=%s'>所有打折商品</a>)", key, TBType.DE.name());

                        new UISpan(contents).setText(discount);
                    } else {
                        Map<String, String> params = new HashMap<>();
                        params.put("fromTB", TBType.SP.name());
                        params.put("toTB", TBType.DE.name());
                        params.put("tbNo", key);
                        String json = new com.google.gson.Gson().toJson(params);

                        new UISpan(partTitle).setText("促销包：组合优惠 %s", String.format("<a href='javascript:shop_addTBNo(%s)'>加入促销包</a>", json));

                        //折扣
                        UIDiv contents = new UIDiv(section);
                        contents.setCssClass("contents");

                        new UISpan(contents).setText("促销说明：%s", tbData.head().getString("Subject_"));
                        tbData.first();
                        while (tbData.fetch()) {
                            UISpan spanItem = new UISpan(contents);
                            String spanText = String.format("品名规格： %s，%s 单位： %s，单价：%s", tbData.getString("Desc_"), tbData.getString("Spec_"), tbData.getString("Unit_"), tbData.getString("OriUP_"));
                            if (tbData.getBoolean("IsSpare_")) {
                                spanText = spanText + "<font color='red'>（送）</font>";
                            }
                            spanItem.setText(spanText);
                        }
                    }
                });
            }
            //收藏按钮,加入购物车按钮
            UIDiv cartBtnBox = new UIDiv(null);
            //收藏
            if (dsPart.getInt("Classify_") < 1) {
                UIUrl collectBtn = new UIUrl(cartBtnBox);
                collectBtn.setCssClass("collectBtn");
                UIImage collectImage = new UIImage(collectBtn);
                UISpan collectSpan = new UISpan(collectBtn);
                if (svrCollect.isOk()) {
                    collectImage.setSrc(ImageConfig.shopping_collected());
                    collectSpan.setText("已收藏");
                    collectBtn.setOnclick(String.format("cancelCollect(this,\"%s\")", partCode));
                } else {
                    collectImage.setSrc(ImageConfig.shopping_collect());
                    collectSpan.setText("收藏");
                    collectBtn.setOnclick(String.format("addCollect(this,\"%s\")", partCode));
                }
            }

            if (shoppingCart) {
                UIDiv shoppingCartOperation = new UIDiv(partInfo);
                shoppingCartOperation.setCssClass("shoppingCartOperation shopOperate");
                UIDiv cartNumBox = new UIDiv(shoppingCartOperation);
                new UISpan(cartNumBox).setText("数量").setCssClass("number");
                UISpan gobuy = new UISpan(cartNumBox);
                gobuy.setCssClass("gobuy");
                new UIImage(gobuy).setSrc("jui/phone/block402_diff.png").setOnclick("diffClick(this)").setRole("diff");
                UIInput num = new UIInput(gobuy);
                num.setValue("1.0").setName("num").setId("num").setCssProperty("autocomplete", "off");
                new UIImage(gobuy).setSrc("jui/phone/block402_add.png").setOnclick("addClick(this)").setRole("add");
                cartBtnBox.setOwner(shoppingCartOperation);
                new UIUrl(cartBtnBox).setText("加入购物车").setSite(String.format("javascript:postPartCode(false, false, \"%s\")", TBType.DE.name())).setCssClass("shoppingCartBtn");

            }

            //我的收藏和实物图片
            UIComponent clear = new UIDiv(partDetail).setCssClass("clear shopImages");
            //我的收藏
            UIGroupBox collectBox = new UIGroupBox(clear);
            collectBox.setCssClass("collectBox");
            new UIDiv(collectBox).setText("我的收藏").setCssClass("tipTitle");
            //查询我的收藏商品
            var dsCollectList = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                    DataRow.of("SupCode_", supCode, "Type_", "detail", "Classify_", 1, "IsCollect_", true));
            if ("".equals(searchText)) {
                searchText = "*";
            }

            if (dsCollectList.isFail()) {
                jspPage.setMessage(dsCollectList.message());
                return jspPage;
            } else {
                var dataOut = dsCollectList.dataOut();
                if (dataOut.size() > 0)
                    showNewProduct_collect(jspPage, supCode, dataOut, collectBox);
                else
                    new UIDiv(collectBox).setText("暂无收藏商品").setCssClass("noCollect");
            }

            //实物图片
            UIGroupBox imageBox = new UIGroupBox(clear);
            imageBox.setCssClass("imageBox");
            new UIDiv(imageBox).setText("实物图片").setCssClass("tipTitle");
            UIDiv imageList = new UIDiv(imageBox);
            imageList.setCssClass("imageList");
            if (otherImages != null && otherImages.size() > 0) {
                for (var imgUrl : otherImages)
                    new UIImage(imageList).setSrc(String.valueOf(imgUrl));
            } else {
                new UIDiv(imageList).setText("暂无商品实物图片").setCssClass("noData");
            }
        }
        try (MemoryBuffer savedBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.productDetail")) {
            String msg = jspPage.getValue(savedBuff, "msg");
            String searchText = jspPage.getValue(savedBuff, "searchBox");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                savedBuff.setValue("msg", "");
            }
            String submit = getRequest().getParameter("submit");
            if (submit == null)
                return jspPage;
            savedBuff.setValue("searchBox", searchText);
            return new RedirectPage(this, "TFrmProSearch.commoditySearch");
        }
    }

}
