package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block102;
import cn.cerc.ui.phone.Block301;
import cn.cerc.ui.phone.Block901;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.bo.CorpNotFindException;
import site.obvoro.common.admin.entity.OurInfoEntity;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.BlockSelector;
import site.obvoro.mall.ui.UIProSearchTitle;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);

    public enum OssTypeEnum {
        静态资源, 业务资源;
    }

    public final static Map<String, String> items = SupPartInfoAgent.items;
    /**
     * LinkedHashMap keeps entries in insertion order, so "-2" comes first when listed.
     */
    private static Map<String, String> statusItems = new LinkedHashMap<>();
    private static Map<String, String> processItems;

    private static List<String> accessList;

    static {
        statusItems.put("-2", "有效单据");
        statusItems.put("0", "草稿状态");
        statusItems.put("1", "生效状态");
        statusItems.put("-1", "作废状态");

        // Keys are progress codes kept in insertion order, with "-1" as the all-progress entry.
        processItems = new LinkedHashMap<>();
        processItems.put("-1", "所有进度");
        processItems.put("0", "等待接收");
        processItems.put("1", "等待出货");
        processItems.put("2", "部分出货");
        processItems.put("3", "全部出货");

        accessList = new ArrayList<>();
        accessList.add("配节");
        accessList.add("前堵");
        accessList.add("后堵");
        accessList.add("手把节");
    }

    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("切换供应商");

        UIGroupBox ui = new UIGroupBox(jspPage.getContent());
        ui.setCssClass("selectSup");
        // Positions the check-mark image that carries role nowSupCorpNo, set on the current
        // supplier's block below.
        jspPage.addScriptCode((html) -> {
            html.println("$('.block301 img[role=\"nowSupCorpNo\"]').css({'position':'absolute','right':'0.7em',");
            html.println("'width':'2em','height':'auto','top':'1.5em'});");
        });

        // 判断当前页面来源
        String sourcePage = jspPage.getRequest().getParameter("sourcePage");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String supCode = MallConfig.getSupCode(this);
        try {
            // When no supplier code is configured, the default book from TFrmSupFirst is used
            // instead.
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();

            String nowSupCorpNo = getSupCorpNo(supCode);

            // 查询出有权限的供应商集合，并以列表形式展示出来
            DataSet dataSet = this.getSupInfo();

            dataSet.first();
            while (dataSet.fetch()) {
                String supCorpNo = dataSet.getString("VineCorp_");
                // Rows without a linked corp number get no block.
                if (Utils.isEmpty(supCorpNo))
                    continue;

                Block301 block = new Block301(ui);
                block.getLeftIcon().setSrc(ImageConfig.BLOCK301_LEFT());

                // 添加点击图片跳转
                String link = String.format("javaseript:location.href=\"TFrmProSearch.showOurInfo?corpNo=%s\"", supCorpNo);
                block.getLeftIcon().setOnclick(link);

                // 如果有自定义图片则按自定义图片展示
                String iconImage = dataSet.getString("iconImage_");
                // An empty iconImage_ keeps the default left icon.
                if(!"".equals(iconImage)){
                    block.getLeftIcon().setSrc(iconImage);
                }

                String readme = dataSet.getString("readme_");
                if (nowSupCorpNo.equals(supCorpNo)) {
                    block.getRightIcon().setSrc(ImageConfig.DuiGou());
                    block.getRightIcon().setRole("nowSupCorpNo");
                }

                // 给供应商信息加 已认证未认证
                UISpan img = new UISpan();
                // A supplier corp missing from OurInfoList throws CorpNotFindException. This ends
                // the whole list and shows only its message via the catch below.
                OurInfoEntity ourinfo = OurInfoList.get(supCorpNo).orElseThrow(
                        () -> new CorpNotFindException(supCorpNo)
                );
                if (ourinfo.getAuthentication_()) {
                     img.setRole("green");
                     img.setText("已认证");
                } else {
                     img.setRole("red");
                     img.setText("未认证");
                }
                block.setTitle("%s %s", img.toString(), dataSet.getString("ShortName_"));

                block.add("主营商品", "".equals(readme) ? "(未设置)" : readme);
                UrlRecord url = block.getOperator();
                url.setSite("TFrmProSearch.selectSup");
                url.putParam("supCorpNo", dataSet.getString("VineCorp_"));

                // 有来源页面时带上来源页面参数
                if (Utils.isNotEmpty(sourcePage)) {
                    // The source page is carried on to selectSup only when the request had one.
                    url.putParam("sourcePage",sourcePage);
                }
            }

            UIToolbar toolbar = jspPage.getToolBar(this);
            UISheetHelp section1 = new UISheetHelp(toolbar);
            section1.addLine("欢迎使用系统");
            UISheetHelp section2 = new UISheetHelp(toolbar);
            section2.setCaption("用户信息");
            String shortName = OurInfoList.getShortName(this.getCorpNo());
            section2.addLine("帐套：%s", shortName);
            section2.addLine("帐号：%s", this.getUserCode());
            section2.addLine("姓名：%s", this.getSession().getUserName());
        } catch (DataValidateException | CorpNotFindException | SupNotFindException e) {
            return jspPage.setMessage(e.getMessage());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return jspPage.setMessage(e.getMessage());
        }

        // A message left in the buffer under "msg" is shown once and then cleared, so it does not
        // show again on the next load.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{getUserCode(), "TFrmProSearch"})) { // 取错误信息
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    //手机端界面
    public IPage execute_phone() throws Exception {

        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptCode((html)->{
            html.println("hidePhoneBar();");
        });
        jspPage.getHeader().setPageTitle("选择供应商");
        this.setName("选择供应商");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();
        String nowSupCorpNo = getSupCorpNo(supCode);

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp help = new UISheetHelp(toolbar);
        help.addLine("更换供应商");

        Block102 title1 = new Block102(jspPage.getContent());
        title1.getTitle().setText("已授权供应商");

        //查询有权限的供应商的集合，用列表的形式展示出来
        DataSet dataLink = getSupInfo();
        // An empty list shows a notice. The loop below then adds nothing.
        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }
        dataLink.first();
        while (dataLink.fetch()) {
            String supCorpNo = dataLink.getString("VineCorp_");
            if (Utils.isEmpty(supCorpNo))
                continue;
            Block301 block = new Block301(jspPage.getContent());
            block.getLeftIcon().setSrc(ImageConfig.BLOCK301_LEFT());

            //点击图片跳转
            String onclick = String.format("clearAllHistoryTo(\"mallIndex_%s,Classification%s\", \"TFrmProSearch.showOurInfo?corpNo=%s\")", this.getCorpNo(), this.getCorpNo(), supCorpNo);
            block.getLeftIcon().setOnclick(onclick);

            //自定义图标
            String iconImage = dataLink.getString("iconImage_");
            if (!"".equals(iconImage)) {
                if (iconImage.startsWith("http://"))
                    iconImage = "https://" + iconImage.substring(7);
                block.getLeftIcon().setSrc(iconImage);
            }

            //介绍
            String readme = dataLink.getString("readme_");

            // 税号认证等级
            int category = dataLink.getInt("attestCategory_");

            // The phone page shows only the verified badge. Unverified suppliers get no tag,
            // unlike the desktop page.
            UISpan auth = null;
            //认证
            var ourinfo = OurInfoList.get(supCorpNo);
            boolean isAuthentication = ourinfo.orElseThrow(
                    () -> new CorpNotFindException(supCorpNo)
            ).getAuthentication_();
            if (isAuthentication) {
                auth = new UISpan();
                auth.setRole("green");
                auth.setText("已认证");
            }

            //选中标记
            if (nowSupCorpNo.equals(supCorpNo)) {
                block.getRightIcon().setSrc(ImageConfig.DuiGou());
                block.getRightIcon().setRole("nowSupCorpNo");
            }

            // 税号认证等级
            UIImage img = getCatImage(category);
            block.addIcon(img);

            // Badge and short name are joined without a space. With no badge, the title is the
            // name alone.
            block.setTitle("%s%s", auth != null ? auth.toString() : "", dataLink.getString("ShortName_"));
            block.add("主营商品", "".equals(readme) ? "(未设置)" : readme);

            //添加点击的事件的跳转
            UrlRecord url = block.getOperator();
            // The operator is a javascript call. It clears the mallIndex_ and Classification
            // history entries for this corp before opening selectSup.
            url.setSite("javascript:clearAllHistoryTo(\"mallIndex_%s,Classification%s\", \"TFrmProSearch.selectSup?supCorpNo=%s\")", this.getCorpNo(), this.getCorpNo(), dataLink.getString("VineCorp_"));
        }
        // Same one-time message handling as the desktop page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, //取错误信息
                new String[]{getUserCode(), "TFrmProSearch"})) {
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }

        // 使用头部栏显示购物车笔数
        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // The header shows the cart count for the supplier code resolved above.
        updateShop(jspPage, shop, supCode);

        return jspPage;
    }

    // 根据类别获取图片
    private UIImage getCatImage(int attestCategory) {
        UIImage img = new UIImage();
        // 根据类别等级显示不同的图片
        switch (attestCategory) {
            // Categories 1 to 4 each get their own image. Any other value, including 0 for a
            // missing attestCategory_, falls to the default.
            case 1:
                img.setSrc(ImageConfig.FLOWER());
                break;
            case 2:
                img.setSrc(ImageConfig.STAR());
                break;
            case 3:
                img.setSrc(ImageConfig.MOON());
                break;
            case 4:
                img.setSrc(ImageConfig.SUN());
                break;
            default:
                img.setSrc(ImageConfig.GRASS());
                break;
            }
        return img;
    }

    public IPage commoditySearch() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/commodityClassification-4.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // A "code" parameter saves a new default book before MallConfig.getSupCode is read further
        // down.
        String newSupCode = getRequest().getParameter("code");
        if (newSupCode != null && !"".equals(newSupCode))
            ts.saveEasyDefaultBook(newSupCode);
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{getUserCode(), "TFrmProSearch"})) {
            // The chosen supplier code is written to this user's TFrmProSearch buffer and posted,
            // under the same key the message blocks read.
            buff.setValue("supCode", supCode);
            buff.post();

            jspPage.addScriptCode((html) -> {
                html.print("pageInit_new();");
                html.println("setTimeout(function(){");
                html.println("  $('#rightSide').hide();"); //右侧导航栏隐藏
                html.println("    $('.titel_top img').css('margin-left','6em');");    //顶部tab栏位置调整
                html.println("    $('.logo_box').css('width','23.2em');");    //顶部tab栏位置调整
                html.println("},200);");
            });

            String searchText = jspPage.getValue(buff, "searchBox");
            String brand = jspPage.getValue(buff, "brand");
            String class1 = jspPage.getValue(buff, "class1");
            String class2 = jspPage.getValue(buff, "class2");

            String supCorpNo = getSupCorpNo(supCode);

            header.addRightMenu("TFrmProSearch.mallIndex",
                    String.format("<img src='%s' />商城首页", ImageConfig.icon_shopIndex()));
            header.addRightMenu("TFrmProSearch",
                    String.format("<img src='%s' />切换供应商", ImageConfig.icon_switch_gray()));

            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.commoditySearch");
            searchTitle.setFormId("dropLoadForm");
            searchTitle.addHiddenInput("brand", brand);
            searchTitle.addHiddenInput("class1", class1);
            searchTitle.addHiddenInput("class2", class2);

            // 取供应商共享的品牌信息
            var config = new RemoteToken(this, supCorpNo);
            var svrBrand = ScmServices.TAppSCMBrand.getShareBrand.callRemote(config, DataRow.of(
                    "CusCorpNo_", this.getCorpNo()
            ));
            // A failed brand call returns the page with only the service message; later selectors
            // are not built.
            if (svrBrand.isFail()) {
                jspPage.setMessage(svrBrand.message());
                return jspPage;
            }
            DataSet brandList = svrBrand.dataOut();

            // 取供应商共享的商品大类
            var svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            DataSet ds = svr.dataOut();

            // 创建分类列表
            DataSet partClass = new DataSet();
            partClass.appendDataSet(ds);

            // 为每个大类收集去重后的中类
            partClass.first();
            while (partClass.fetch()){
                // 根据标签的顺位填充热词
                if(partClass.recNo() <= 5){
                    searchTitle.addHot(partClass.getString("Class1_"));
                }

                // 获取当前行的 Class1
                String c1 = partClass.getString("Class1_");

                // 根据 Class1 获取 SubData
                DataSet dsClass2 = getClass2List(supCorpNo, c1, brandList);

                // 新的 DataSet 用于存储去重后的 Class2 记录
                var classList2 = new DataSet();
                // 遍历 dsClass2
                while (dsClass2.fetch()){
                    // 获取当前记录的 Class2 的值
                    String c2 = dsClass2.getString("Class2_");
                    // Empty values and the "(空)" placeholder are skipped, so they never appear as
                    // a middle-class choice.
                    if("(空)".equals(c2) || "".equals(c2)){
                        continue;
                    }
                    // 检查 classList2 中是否已经存在相同的 Class2
                    if (!classList2.locate("Class2_", c2)) {
                        // 如果不存在相同的 Class2，将当前记录添加到 classList2 中
                        classList2.append().setValue("Class2_", c2);
                    }
                    // 将 classList2 转换为 JSON 字符串并设置到 partClass 的 Children 字段中
                    partClass.setValue("Children", classList2.json());
                }
            }

            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");

            // 筛选器
            BlockSelector blockSelector = new BlockSelector(content);
            BlockSelector.SelectorLine selectorCondition = blockSelector.getSelectorCondition();
            if (!Utils.isEmpty(brand)) {
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("brand", "");
                selectorCondition.addItemUrl("品牌：" + brand, url.getUrl());
            }
            if (!Utils.isEmpty(class1)) {
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                // Removing the big class also clears the middle class that depends on it.
                url.putParam("class1", "");
                url.putParam("class2", "");
                selectorCondition.addItemUrl("大类：" + class1, url.getUrl());
            }
            if (!Utils.isEmpty(class2)) {
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("class2", "");
                selectorCondition.addItemUrl("中类：" + class2, url.getUrl());
            }
            // 如果筛选条件大于0，就显示清除条件的按钮
            if(selectorCondition.getItems().size() > 0){
                // The clear link keeps only the search text and resets brand and both class
                // levels.
                UrlRecord url = getUrlRecord("", "", "", searchText);
                selectorCondition.addItemUrl("清除条件", url.getUrl(), "clear");
            }

            BlockSelector.SelectorLine brandSelect = blockSelector.addSelectorLine("品牌");
            brandList.first();
            while (brandList.fetch()) {
                String brand_ = brandList.getString("Brand_");
                // Each link starts from the current filters and replaces one field, so brand and
                // class selections combine.
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("brand", brand_);
                UISpan span = brandSelect.addItemUrl(brand_, url.getUrl());
                if (!Utils.isEmpty(brand) && brand.equals(brand_)) {
                    span.setCssClass("select");
                }
            }

            String class2List_ = "";
            BlockSelector.SelectorLine class1Select = blockSelector.addSelectorLine("大类");
            partClass.first();
            while (partClass.fetch()) {
                String class1_ = partClass.getString("Class1_");
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("class1", class1_);
                // Picking a big class resets the middle class, since the old middle class may not
                // belong to the new big class.
                url.putParam("class2", "");
                UISpan span = class1Select.addItemUrl(class1_, url.getUrl());
                if (!Utils.isEmpty(class1) && class1.equals(class1_)) {
                    span.setCssClass("select");
                    // Only the selected big class supplies its Children JSON. If no big class is
                    // selected, class2List_ stays empty.
                    class2List_ = partClass.getString("Children");
                }
            }

            DataSet dataClass2_ = new DataSet();
            if (!Utils.isEmpty(class2List_))
                dataClass2_.setJson(class2List_);

            // Without Children for the selected big class, dataClass2_ is empty and the
            // middle-class line is not added.
            if (!dataClass2_.eof()) {
                BlockSelector.SelectorLine class2Select = blockSelector.addSelectorLine("中类");
                dataClass2_.first();
                while (dataClass2_.fetch()) {
                    String class2_ = dataClass2_.getString("Class2_");
                    UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                    url.putParam("class2", class2_);
                    UISpan span = class2Select.addItemUrl(class2_, url.getUrl());
                    if (!Utils.isEmpty(class2) && class2.equals(class2_)) {
                        span.setCssClass("select");
                    }
                }
            }

            // 使用头部栏显示购物车笔数
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            updateShop(jspPage, shop, supCode);

            // 获取当前购物订单号来源单据
            ShoppingRecord item = shop.read(TBType.DE);
            // Stores the current DE order number under the user's TFrmTranDE.modify buffer key,
            // separate from this form's own key.
            try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm,
                    new String[]{getUserCode(), "TFrmTranDE.modify"})) {
                buff1.setValue("tbNo", item.getTbNo());
            }

            // 获取客户类型
            String tbNo = item.getTbNo();
            // The customer type is read from the head of the current DE order, downloaded through
            // the RemoteToken for supCorpNo. A failed download stops the page with the service
            // message before any product query.
            var svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of(
                    "TBNo_", tbNo
            ));
            if (svr1.isFail()) {
                jspPage.setMessage(svr1.message());
                return jspPage;
            }
            // 获取客户等级
            int cusType = svr1.dataOut().head().getInt("CusType_");
            // 从供应商取货品数据
            DataRow headIn = new DataRow();
            headIn.setValue("SupCode_", supCode);
            headIn.setValue("CusType_", cusType);
            headIn.setValue("Classify_", 1);
            // An empty search text is sent as "*". It is only sent at all when submit is present.
            if ("".equals(searchText)){
                searchText = "*";
            }
            // 仅在提交查询时才带上查询条件
            String submit = getRequest().getParameter("submit");
            // Brand and class filters reach the service only when the request carries a submit
            // parameter, whatever its value. Without it, the list is queried by supplier, customer
            // type and Classify_ alone, even if the buffer still holds filter values.
            if(submit != null){
                headIn.setValue("SearchText_", searchText);
                if(!"".equals(brand))
                    headIn.setValue("Brand_", brand);
                if(!"".equals(class1))
                    headIn.setValue("Class1_", class1);
                if(!"".equals(class2))
                    headIn.setValue("Class2_", class2);
            }

            var svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();
            DataRow record = dataOut.head();
            // The service message is shown even on success and may be empty.
            jspPage.setMessage(record.getString("message"));

            // 未取得关联卡时，单价显示为未授权
            boolean linkCard = "".equals(this.getLinkCard(supCorpNo));
            if (linkCard) {
                // 循环修改 dataOut 中的 GoodUP_ 字段的值
                dataOut.first();
                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }
            UIGroupBox groupBox = new UIGroupBox(content);
            groupBox.setCssClass("scrollArea");

            showProduct_pc(jspPage, supCode, dataOut, groupBox, linkCard);
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }
}
