package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LocalService;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.phone.Block115;
import cn.cerc.ui.phone.Block116;
import cn.cerc.ui.phone.Block117;
import cn.cerc.ui.phone.Block601;
import cn.cerc.ui.phone.Block602;
import cn.cerc.ui.phone.Block901;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.ext.UICheckBox;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.google.gson.Gson;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.entity.EasyDetail_Recoder;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    public IPage productDetail_phone() throws DataValidateException, SupNotFindException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.addLeftMenu("javascript:history.go(-1)", "");
        header.setPageTitle("商品详情");
        setName("商品详情");
        jspPage.addScriptFile("js/base/product/TWebGatherProducts-2.js");
        jspPage.addScriptFile("js/jui.vine/swiper.min.js");
        jspPage.addCssFile("jui/phone/swiper.min.css");
        jspPage.addCssFile("css/TFrmProSearch-productDetail-2.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addSummerScriptFile("js/viewer/viewer-jquery.min.js");
        jspPage.addScriptFile("js/underscore.js");
        //支持图片双指缩放比例
        jspPage.addScriptFile("js/pinchZoom.js");
        jspPage.addSummerCssFile("css/viewer/viewer.min.css");
        jspPage.addScriptCode(html -> {
            html.println("$(\".optionBoxMore\").on(\"click\",function(){");
            html.println("      if($(this).hasClass(\"active\")){");
            html.println("           $(this).text(\"展开↓\");");
            html.println("           $(\".option-more\").hide();");
            html.println("           $(this).removeClass(\"active\");");
            html.println("      }else{");
            html.println("           $(this).text(\"收起↑\");");
            html.println("           $(\".option-more\").css({'display':'flex','display':'-webkit-flex'});");
            html.println("           $(this).addClass(\"active\");");
            html.println("      }");
            html.println("});");
            html.println("$('.content').css({'padding-bottom': $('.footer-box').height(),'overflow': 'auto'});");
            html.println("$('.block601').css({'position':'static','height':$('body').width()});");
            html.println("$('.block601 .swiper-pagination').css('display','none');");
            //点击图片时加载 Viewer
            html.println("$('.block601>.swiper-wrapper').viewer({");
            html.println("  url: 'data-original',");
            html.println("  rotatable: false,");
            html.println("  scalable: false,");
            html.println("  fullscreen: false,");
            html.println("  title: false,");
            html.println("  zoomRatio : 0.1,");
            html.println("  minZoomRatio : 0.3,");
            html.println("  maxZoomRatio : 2,");
            if ("android".equals(getClient().getDevice())) {
                html.println("  shown: function () {");
                html.println("    $('.viewer-canvas').each(function () {");
                html.println("        new RTP.PinchZoom($(this), {");
                html.println("            maxZoom : 5,");
                html.println("            minZoom : 0.5");
                html.println("        });");
                html.println("        $('.pinch-zoom-container').css({'width':'100%','height':'100%'});");
                html.println("      });");
                html.println("  }");
            }
            html.println("});");
            html.println("hidePhoneToolBar();");
        });
        // 查找指定的供应商帐套
        String supCode;
        try {
            supCode = getSupCode(jspPage);
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            return jspPage;
        }
        // 获取当前点击的货号
        String partCode = getRequest().getParameter("partCode");
        // 下面两个方法为初始化必须方法
        jspPage.addScriptCode(html -> {
            html.println("initSwiper();");
            html.println("trCheck();");
        });
        // 调用原有服务完成数据查询
        String supCorpNo = getSupCorpNo(supCode);
        ServiceSign svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                DataRow.of("SupCode_", supCode, "SupPart_", partCode));
        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }
        DataSet ds2 = svr.dataOut();
        if (ds2.eof()) {
            jspPage.setMessage("未查询到上游商品，请确认上游是否授权");
            return jspPage;
        }

        boolean hasStock = ds2.getBoolean("HasStock"); // 上游是否有库存
        List<Object> mainImages = null;
        List<Object> otherImages = null;
        String supVineCorp = getSupCorpNo(supCode);
        //mongodb图片查询
        MongoQuery ds = new MongoQuery(this);
        ds.add("select * from %s", MongoTable.getPartInfo());
        ds.add("where corpNo_='%s' and partCode_='%s'", Utils.safeString(supVineCorp), Utils.safeString(partCode));
        ds.open();
        if (!ds.eof()) {
            mainImages = ds.assignList("mainImages_");
            otherImages = ds.assignList("otherImages_");
        }

        // 如果为单件商品，则自动勾选货号
        if (ds2.getInt("Classify_") != 1) {
            UICheckBox box = new UICheckBox(jspPage.getContent());
            box.setChecked(true);
            box.setName("chkPartCode");
            box.setRole("chkPartCode");
            box.setValue(partCode);
        }
        // 加入购物车
        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        updateShop(jspPage, shop, supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        UIGroupBox uiFooter = new UIGroupBox(jspPage.getContent());
        uiFooter.setCssClass("footer-box");
        Block117 block117 = new Block117(uiFooter);
        String shopNums;
        if (record.getCount() == 0) {
            shopNums = "<i role='shopNums'></i>";
        } else {
            shopNums = String.format("<i class='shopNums' role='shopNums'>%s</i>", record.getCount());
        }
        //判断是否已收藏
        ServiceSign svrCollect = CrmServices.TAppCusShareBrand.collectDownload.callLocal(this,
                DataRow.of("SupCorpNo_", supVineCorp, "PartCode_", partCode));

        //分类小于2时显示收藏按钮
        if (ds2.getInt("Classify_") < 2) {
            UISpan collect;
            if (svrCollect.isFail()) {
                collect = block117.addUrl(String.format("<img src='%s'/><span>已收藏</span>", ImageConfig.shopping_collected()),
                        String.format("cancelCollect(this, \"%s\")", partCode));
            } else {
                collect = block117
                        .addUrl(String.format("<img src='%s'/><span>收藏</span>", ImageConfig.shopping_collect()),
                                String.format("addCollect(this, \"%s\")", partCode));
            }
            collect.setCssClass("collectBtn");
        }
        UISpan shopCarBtn = block117
                .addUrl(String.format("<img src='%s' />购物车%s", ImageConfig.shoppingCart(), shopNums),
                        String.format("window.location.href=\"%s\"", shop.getShopPage(record)));
        if (ds2.getInt("Classify_") < 2) {
            shopCarBtn.setCssClass("shopCarBtn");
        }
        if (ds2.getInt("Classify_") == 1) {//加入购物车按钮 针对套装加入购物车
            block117.addUrl("加入购物车", String.format("postPartSubList_phone(\"%s\")", TBType.DE.name()));//加入购物车
        } else if (!(ds2.getDouble("OriUP_") == 0) && !("141004".equals(supCorpNo) && !hasStock)) {//普通商品加入购物车按钮
            block117.addUrl("加入购物车", String.format("postPartCode(false, false, \"%s\")", TBType.DE.name()));//加入购物车
        }
        if (mainImages != null && mainImages.size() > 0) {
            Block601 bk601 = new Block601(jspPage.getContent());
            // 主图
            for (Object fileUrl : mainImages) {
                String imgUrl = (String) fileUrl;
                //将http地址升级为https
                if (imgUrl.startsWith("http://")) {
                    imgUrl = "https://" + imgUrl.substring(7);
                }
                bk601.addImage(imgUrl);
            }
        } else {
            new Block901(jspPage.getContent()).addLine("暂无商品主图");
        }
        // 基本信息
        Block115 bk115_1 = new Block115(jspPage.getContent());
        bk115_1.getTitle().setText("商品描述");
        UIGroupBox shopInfo = new UIGroupBox(jspPage.getContent());
        shopInfo.setCssClass("shopInfo");
        if (ds2.current().hasValue("EntrustName_")) {
            UIGroupBox line6 = new UIGroupBox(shopInfo);
            new UISpan(line6).setText(
                    String.format("所属企业：<i style='color:#333;'>%s</i>", ds2.getString("EntrustName_")));
        }
        UIGroupBox line1 = new UIGroupBox(shopInfo);
        new UISpan(line1).setText(String.format("商品品牌：<i style='color:#666;'>%s</i>", ds2.getString("Brand_")));
        UIGroupBox line2 = new UIGroupBox(shopInfo);
        String partClass = ds2.getString("Class1_");
        if (!Utils.isEmpty(ds2.getString("Class2_"))) {
            partClass = partClass + "," + ds2.getString("Class2_");
        }
        if (!Utils.isEmpty(ds2.getString("Class3_"))) {
            partClass = partClass + "," + ds2.getString("Class3_");
        }
        new UISpan(line2).setText(String.format("商品类别：<i style='color:#666;'>%s</i>", partClass));
        UIGroupBox line3 = new UIGroupBox(shopInfo);
        new UISpan(line3)
                .setText(String.format("品名规格：<i style='color:#666;'>%s，%s</i>", ds2.getString("Desc_"), ds2.getString("Spec_")));
        UIGroupBox line5 = new UIGroupBox(shopInfo);
        new UISpan(line5).setText(String.format("进货价：<i style='color:#f20000;'>%s</i>", ds2.getString("OriUP_")));
        new UISpan(line5).setText(String.format("零售价：<i style='color:#f20000;'>%s</i>", ds2.getString("ListUP_")));
        if (ds2.getInt("Classify_") == 1) {//套装商品下部分料件展示
            //套装主件与配件切换按钮
            Block115 bk115_2 = new Block115(jspPage.getContent());
            bk115_2.setCssClass("tabs");
            StringBuilder sb = new StringBuilder();
            sb.append("<i class='children tabs-select' onclick=\"select('.children', false)\">商品列表</i>");
            sb.append("<i class='parts' onclick=\"select('.parts', true)\">配件</i>");
            bk115_2.getTitle().setText(sb.toString());

            DataSet option = new DataSet();
            option.setJson(ds2.getString("Option_"));
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form1");
            while (option.fetch()) {//套装尺码颜色分类
                if (option.recNo() > 5) {
                    new UIText(form).setText("<div class='children-list option-more'>");
                    String name = option.getString("Name_");
                    new UIText(form).setText(String.format("<label for='property_%s'>%s：</label><div>", name, name));
                    for (String item : option.getString("Option_").split(",")) {
                        new ButtonField(form, item, "" + option.recNo(), option.getString("Name_")).setType("button");
                    }
                } else {
                    if (option.recNo() == 5) {
                        UISpan uiSpan = new UISpan(form);
                        uiSpan.setText("展开↓");
                        uiSpan.setCssClass("optionBoxMore");
                    }
                    new UIText(form).setText("<div class='children-list'>");
                    String name = option.getString("Name_");
                    new UIText(form).setText(String.format("<label for='property_%s'>%s：</label><div>", name, name));
                    for (String item : option.getString("Option_").split(",")) {
                        new ButtonField(form, item, "" + option.recNo(), option.getString("Name_")).setType("button");
                    }
                }
                new UIText(form).setText("</div></div>");
            }
            LocalService svr2 = new LocalService(this, CrmServices.TAppSupPartInfo.getSupPartList.id());
            DataRow head2 = svr2.dataIn().head();
            head2.setValue("SupCode_", supCode);
            head2.setValue("Marque_", ds2.getString("PartCode_"));
            head2.setValue("Classify_", 2);
            if (!svr2.exec()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            //显示表格数据
            getGrid(jspPage.getContent(), svr2.dataOut(), supCode);
            jspPage.addScriptCode(html -> {
                html.println("initMarque('%s');", form.getId());
                html.println("select('.children', false);");
            });
        }
        // 如果为商品相关的促销组合，则显示在这里
        RemoteToken config = new RemoteToken(this, supCorpNo);
        ServiceSign svr1 = PdmServices.TAppTranSP.GetSupSPPart.callRemote(config,
                DataRow.of("CusCorpNo_", this.getCorpNo(), "PartCode_", partCode));
        if (svr1.isFail(msg -> jspPage.setMessage(msg))) {
            return jspPage;
        }
        DataSet dsSP = svr1.dataOut();
        while (dsSP.fetch()) {
            String tbNo = dsSP.getString("TBNo_");
            ServiceSign svr2 = PdmServices.TAppTranSP.GetSupSPDetail.callRemote(config,
                    DataRow.of("CusCorpNo_", this.getCorpNo(), "TBNo_", tbNo));
            if (svr2.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            DataSet dsDetail = svr2.dataOut();
            if (dsDetail.eof()) {
                continue;
            }
            if (dsSP.getInt("SPType_") == 0) {// 该促销活动为单项打折
                while (dsDetail.fetch()) { // 只显示当前货号的
                    if (!partCode.equals(dsDetail.getString("PartCode_"))) {
                        dsDetail.delete();
                    }
                }
                dsDetail.first();
                Block116 bk116_1 = new Block116(jspPage.getContent());
                bk116_1.getTitle().setText("促销包：单项打折");
                bk116_1.getButton().setText("加入购物车");
                // 按下时会触发的方法
                Map<String, String> params = new HashMap<>();
                params.put("fromTB", TBType.SP.name());
                params.put("toTB", TBType.DE.name());
                params.put("tbNo", tbNo);
                params.put("partCode", partCode);
                // 将所有的参数转为json格式的字符串
                String json = new Gson().toJson(params);
                // 将双引号替换成单引号，以便放入onclick属性
                json = json.replaceAll("\"", "'");
                bk116_1.getButton().setOnclick(String.format("shop_addTBNo(%s)", json));
                // 折扣
                Block106 bk106_8 = new Block106(jspPage.getContent());
                bk106_8.getContent().setText(String.format("当前商品折扣: %s", dsDetail.getString("Discount_")));
                String subject = dsDetail.head().getString("Subject_");
                String remark = dsDetail.head().getString("Remark_");
                // 备注
                new Block106(jspPage.getContent()).getContent()
                        .setText(String.format("促销说明：%s", "".equals(remark) ? subject : remark));
                continue;
            }

            // 如果该促销活动为组合优惠
            Block116 bk116_2 = new Block116(jspPage.getContent());
            bk116_2.getTitle().setText("促销包：组合优惠");
            bk116_2.getButton().setText("加入购物车");
            Map<String, String> params = new HashMap<>();
            params.put("fromTB", TBType.SP.name());
            params.put("toTB", TBType.DE.name());
            params.put("tbNo", tbNo);
            String json = new Gson().toJson(params);
            // 将双引号替换成单引号，以便放入onclick属性
            json = json.replaceAll("\"", "'");
            bk116_2.getButton().setOnclick(String.format("shop_addTBNo(%s)", json));
            // 备注
            String subject = dsDetail.head().getString("Subject_");
            String remark = dsDetail.head().getString("Remark_");
            new Block106(jspPage.getContent()).getContent()
                    .setText(String.format("促销说明：%s", "".equals(remark) ? subject : remark));
            // 列出促销产品
            new Block106(jspPage.getContent()).getContent().setText("---------------------");
            while (dsDetail.fetch()) {
                new Block106(jspPage.getContent()).getContent()
                        .setText(String.format("品名规格：%s,%s", dsDetail.getString("Desc_"), dsDetail.getString("Spec_")));
                String content = String.format("单位：%s，单价：%s", dsDetail.getString("Unit_"), dsDetail.getString("OriUP_"));
                if (dsDetail.getBoolean("IsSpare_")) {
                    content += "<font color='red'>（送）</font>";
                }
                new Block106(jspPage.getContent()).getContent().setText(content);
                if (dsDetail.recNo() != dsDetail.size()) {
                    new Block106(jspPage.getContent()).getContent().setText("---------------------");
                }
            }
        }

        // 实物图
        if (otherImages != null && otherImages.size() > 0) {
            UILabel ui = new UILabel(jspPage.getContent());
            ui.setText(" ");
            ui.setCssClass("tips");

            Block115 bk115_4 = new Block115(jspPage.getContent());
            bk115_4.getTitle().setText("实物图片");
            Block602 bk602 = new Block602(jspPage.getContent());
            for (Object obj : otherImages) {
                String imgUrl = (String) obj;
                //将http地址升级为https
                if (imgUrl.startsWith("http://")) {
                    imgUrl = "https://" + imgUrl.substring(7);
                }
                bk602.addImage(imgUrl);
            }
        }
        // 消息
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmProSearch.productDetail")) {
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    @Override
    public void build(Object obj, DataRow row) {
        EasyDetail_Recoder item = (EasyDetail_Recoder) obj;
        item.setPartCode(row.getString("PartCode_"));
        item.setDesc(row.getString("Desc_"));
        item.setSpec(row.getString("Spec_"));
        item.setOriup(row.getString("OriUP_"));
        item.setGoodUP(row.getString("GoodUP_"));
        item.setOutup2(row.getString("OutUP2_"));
        item.setListup(row.getString("ListUP_"));
        item.setStock(row.getString("Stock_"));
        item.setBrand(row.getString("Brand_"));
        item.setClass1(row.getString("Class1_"));
        item.setClass2(row.getString("Class2_"));
        item.setClass3(row.getString("Class3_"));
        item.setUnit(row.getString("Unit_"));
        item.setUnit1(row.getString("Unit1_"));
        item.setBoxNum(row.getString("Rate1_"));
        item.setOwnCode(row.getString("Code_"));
        item.setOwnStock(row.getDouble("OwnStock_"));
        item.setImgUrl(row.getString("ImgUrl_"));
        item.setNewProductImg(row.getInt("SalesStatus_") == 1);
        item.setHeatSale(row.getInt("SalesStatus_") == 2);
        item.setSpecialOffer(row.getInt("SalesStatus_") == 3);
        item.setClassic(row.getInt("SalesStatus_") == 4);
        item.setPromotion(!"".equals(row.getString("TBNo_")));//促销包显示
        item.setLowerShelf(row.getBoolean("LowerShelf_"));
        item.setSales(row.getInt("sales_") > 0);
        //套装显示
        item.setClassify(row.getInt("Classify_"));
    }

}
