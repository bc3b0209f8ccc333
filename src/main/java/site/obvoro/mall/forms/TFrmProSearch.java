/*
 * Serves the online-ordering pages where a customer company picks an upstream supplier, browses
 * and searches the goods that supplier shares, opens product details and promotions, keeps
 * favourites, follows suppliers, and reviews orders and account statements. Most page methods take
 * the same path: resolve supCode from MallConfig or the default book, turn it into the supplier
 * corp number with getSupCorpNo, run updateShop so a draft DE document exists, read CusType_ from
 * that document, query getSupPartList, replace GoodUP_ with 未授权 when getLinkCard is empty, and
 * pass the rows to one of the product renderers. Per-user MemoryBuffer entries named
 * "TFrmProSearch", "TFrmTranDE.modify" and "TFrmTranDE.SupCode" carry filters, the current
 * document number, the chosen supplier code and one-shot messages between requests. Methods ending
 * in _phone build the phone layout and the others build the PC layout.
 */
package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.LocalService;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.MutiGrid;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.mvc.AbstractPage;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.phone.Block102;
import cn.cerc.ui.phone.Block104;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.phone.Block112;
import cn.cerc.ui.phone.Block114;
import cn.cerc.ui.phone.Block115;
import cn.cerc.ui.phone.Block116;
import cn.cerc.ui.phone.Block117;
import cn.cerc.ui.phone.Block301;
import cn.cerc.ui.phone.Block306;
import cn.cerc.ui.phone.Block401;
import cn.cerc.ui.phone.Block601;
import cn.cerc.ui.phone.Block602;
import cn.cerc.ui.phone.Block901;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UIScript;
import cn.cerc.ui.vcl.UISection;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIText;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UICheckBox;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import cn.cerc.ui.vcl.ext.UIOption;
import cn.cerc.ui.vcl.ext.UITextBox;
import com.google.gson.Gson;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.AdminTools;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.bo.CorpNotFindException;
import site.obvoro.common.admin.core.agent.OurInfoAgent;
import site.obvoro.common.admin.entity.OurInfoEntity;
import site.obvoro.common.admin.options.user.EasyDefault;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.CrmTools;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.oa.OaServices;
import site.obvoro.common.pdm.PdmServices;
import site.obvoro.common.pdm.entity.EasyDetail_Recoder;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.BlockHorn;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UIFieldset;
import site.obvoro.common.ui.UILazyLoadBlock401;
import site.obvoro.common.ui.UINoData;
import site.obvoro.common.ui.other.BlockAD;
import site.obvoro.common.ui.other.Block_Img_div;
import site.obvoro.common.ui.page.UIPageSearch;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.mall.config.MallConfig;
import site.obvoro.mall.ui.BlockSelector;
import site.obvoro.mall.ui.UIProSearchTitle;
import site.obvoro.mall.ui.UIShopZoom;

/**
 * Prototype scope means Spring hands out a fresh instance on each lookup, so the per-request state
 * inherited from CustomForm is not shared between requests.
 */
@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    private static final Logger log = LoggerFactory.getLogger(TFrmProSearch.class);

    public enum OssTypeEnum {
        静态资源, 业务资源;
    }

    /**
     * Same map instance as SupPartInfoAgent.items, not a copy; its keys are the salesStatus codes.
     */
    public static final Map<String, String> items = SupPartInfoAgent.items;
    /**
     * Labels for the document Status_ codes, keyed by the code as a string; orderDetail looks up
     * ds1.head Status_ here, and a code that is missing from the map yields null.
     */
    private static Map<String, String> statusItems = new LinkedHashMap<>();
    /**
     * Labels for the shipping Process_ codes; order and orderDetail look up the Process_ string
     * here, so a value outside -1..3 gives null text.
     */
    private static Map<String, String> processItems;

    /**
     * Option names that productDetail treats as accessory options: those option rows get the
     * hideOption class, and the 配件 tab stays visible only when at least one option name is in this
     * list.
     */
    private static List<String> accessList;

    static {
        // The block runs once at class load and fills every static table. The "-2" key labels the
        // same "-2" Status_ value that order() sends to searchPhone.
        statusItems.put("-2", "有效单据");
        statusItems.put("0", "草稿状态");
        statusItems.put("1", "生效状态");
        statusItems.put("-1", "作废状态");

        // "-1" is the 'all progress' entry; order() falls back to status "-1" when no status
        // parameter is given.
        processItems = new LinkedHashMap<>();
        processItems.put("-1", "所有进度");
        processItems.put("0", "等待接收");
        processItems.put("1", "等待出货");
        processItems.put("2", "部分出货");
        processItems.put("3", "全部出货");

        // Each entry is compared exactly with dataOption Name_, so spelling must match what the
        // supplier stores in Option_.
        accessList = new ArrayList<>();
        accessList.add("配节");
        accessList.add("前堵");
        accessList.add("后堵");
        accessList.add("手把节");
    }

    /**
     * PC supplier-switch page. It lists every supplier from getSupInfo as a Block301 card, marks
     * the current supplier with a tick, and links each card to selectSup. Validation and not-found
     * errors become the page message; any other exception is also logged.
     */
    @Override
    public IPage execute() {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("切换供应商");

        UIGroupBox ui = new UIGroupBox(jspPage.getContent());
        ui.setCssClass("selectSup");
        // The script places the tick image that the loop below marks with role nowSupCorpNo at the
        // right edge of its card.
        jspPage.addScriptCode((html) -> {
            html.println("$('.block301 img[role=\"nowSupCorpNo\"]').css({'position':'absolute','right':'0.7em',");
            html.println("'width':'2em','height':'auto','top':'1.5em'});");
        });

        // 判断当前页面来源
        String sourcePage = jspPage.getRequest().getParameter("sourcePage");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // MallConfig holds the chosen supplier code; a null or empty value falls back to
        // getAndSetDefaultBook, the same fallback most pages below use.
        String supCode = MallConfig.getSupCode(this);
        try {
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();

            // Can throw SupNotFindException, which the catch at the end turns into the page
            // message instead of a list.
            String nowSupCorpNo = getSupCorpNo(supCode);

            // 查询出有权限的供应商集合，并以列表形式展示出来
            DataSet dataSet = this.getSupInfo();

            // Rewinds the merged link and mail rows before the loop walks them.
            dataSet.first();
            while (dataSet.fetch()) {
                String supCorpNo = dataSet.getString("VineCorp_");
                // Rows without a VineCorp_ are skipped because the corp number keys the links, the
                // tick check and the OurInfoList lookup below.
                if (Utils.isEmpty(supCorpNo))
                    continue;

                Block301 block = new Block301(ui);
                // Default left icon; a non-empty iconImage_ replaces it a few lines below.
                block.getLeftIcon().setSrc(ImageConfig.BLOCK301_LEFT());

                // 添加点击图片跳转
                String link = String.format("javaseript:location.href=\"TFrmProSearch.showOurInfo?corpNo=%s\"", supCorpNo);
                // Clicking the icon goes to showOurInfo for that corp number; the card body itself
                // goes to selectSup through the operator URL.
                block.getLeftIcon().setOnclick(link);

                // 如果有自定义图片则按自定义图片展示
                String iconImage = dataSet.getString("iconImage_");
                // Only a non-empty iconImage_ overrides the default; unlike execute_phone, this
                // page does not turn http into https.
                if(!"".equals(iconImage)){
                    block.getLeftIcon().setSrc(iconImage);
                }

                String readme = dataSet.getString("readme_");
                // The current supplier gets the tick image, and the role value is what the page
                // script above selects on.
                if (nowSupCorpNo.equals(supCorpNo)) {
                    block.getRightIcon().setSrc(ImageConfig.DuiGou());
                    block.getRightIcon().setRole("nowSupCorpNo");
                }

                // 给供应商信息加 已认证未认证
                UISpan auth = new UISpan();
                // A corp missing from OurInfoList throws CorpNotFindException, which ends the
                // whole list and shows the error message, not just this card.
                OurInfoEntity ourinfo = OurInfoList.get(supCorpNo).orElseThrow(
                        () -> new CorpNotFindException(supCorpNo)
                );
                // The green or red span is turned into HTML by toString and placed in front of the
                // short name in the title below.
                if (ourinfo.getAuthentication_()) {
                     auth.setRole("green");
                     auth.setText("已认证");
                } else {
                     auth.setRole("red");
                     auth.setText("未认证");
                }
                block.setTitle("%s %s", auth.toString(), dataSet.getString("ShortName_"));

                // An empty readme_ is shown as (未设置) so the card never has a blank 主营商品 line.
                block.add("主营商品", "".equals(readme) ? "(未设置)" : readme);
                UrlRecord url = block.getOperator();
                // The card operator points to selectSup with this supplier's corp number as
                // supCorpNo.
                url.setSite("TFrmProSearch.selectSup");
                url.putParam("supCorpNo", dataSet.getString("VineCorp_"));

                // 有来源页面时带上来源页面参数
                if (Utils.isNotEmpty(sourcePage)) {
                    // sourcePage is passed on so selectSup can send the user back to the page that
                    // opened this list.
                    url.putParam("sourcePage",sourcePage);
                }
            }

            // The side toolbar shows a welcome line and the current account short name, user code
            // and user name.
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

        // Reads the one-shot "msg" that selectSup leaves in the user's TFrmProSearch buffer on
        // failure, shows it, and blanks it so it appears only once.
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

        // Phone version of the supplier list. Unlike execute, it has no catch, so service and
        // lookup errors propagate to the caller, and it also makes sure the DE shopping record
        // matches the chosen supplier before returning.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        // hidePhoneBar is a client script function called once the page loads.
        jspPage.addScriptCode((html)->{
            html.println("hidePhoneBar();");
        });
        jspPage.getHeader().setPageTitle("选择供应商");
        this.setName("选择供应商");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String supCode = MallConfig.getSupCode(this);
        // Same supplier fallback as execute: an empty MallConfig value takes the default book.
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();
        // Used below to decide which card gets the tick.
        String nowSupCorpNo = getSupCorpNo(supCode);

        UIToolbar toolbar = jspPage.getToolBar(this);
        UISheetHelp help = new UISheetHelp(toolbar);
        help.addLine("更换供应商");

        Block102 title1 = new Block102(jspPage.getContent());
        title1.getTitle().setText("已授权供应商");

        //查询有权限的供应商的集合，用列表的形式展示出来
        DataSet dataLink = getSupInfo();
        // With no linked suppliers a Block901 notice is shown; the loop below then adds no cards.
        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }
        dataLink.first();
        // One Block301 card per supplier row that has a VineCorp_ value.
        while (dataLink.fetch()) {
            String supCorpNo = dataLink.getString("VineCorp_");
            if (Utils.isEmpty(supCorpNo))
                continue;
            Block301 block = new Block301(jspPage.getContent());
            block.getLeftIcon().setSrc(ImageConfig.BLOCK301_LEFT());

            //点击图片跳转
            String onclick = String.format("clearAllHistoryTo(\"mallIndex_%s,Classification%s\", \"TFrmProSearch.showOurInfo?corpNo=%s\")", this.getCorpNo(), this.getCorpNo(), supCorpNo);
            // The onclick first clears the mallIndex_ and Classification history entries for the
            // current corp, the same keys mallIndex_phone and commodityClassification restore,
            // then opens showOurInfo.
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

            // auth stays null for suppliers that are not authenticated, so the phone title shows
            // no 未认证 label at all.
            UISpan auth = null;
            //认证
            var ourinfo = OurInfoList.get(supCorpNo);
            // A corp missing from OurInfoList throws CorpNotFindException out of execute_phone.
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
                // The tick marks the supplier currently held in MallConfig or the default book.
                block.getRightIcon().setSrc(ImageConfig.DuiGou());
                block.getRightIcon().setRole("nowSupCorpNo");
            }

            // 税号认证等级
            UIImage img = getCatImage(category);
            // attestCategory_ picks the icon through getCatImage; for example category 2 shows
            // STAR.
            block.addIcon(img);

            // Authenticated suppliers get the green span before the short name; others show only
            // the name.
            block.setTitle("%s%s", auth != null ? auth.toString() : "", dataLink.getString("ShortName_"));
            // Empty readme_ shows (未设置).
            block.add("主营商品", "".equals(readme) ? "(未设置)" : readme);

            //添加点击的事件的跳转
            UrlRecord url = block.getOperator();
            // The operator is a javascript URL that clears both history keys and then opens
            // selectSup, so the catalog and home pages of the old supplier are not restored.
            url.setSite("javascript:clearAllHistoryTo(\"mallIndex_%s,Classification%s\", \"TFrmProSearch.selectSup?supCorpNo=%s\")", this.getCorpNo(), this.getCorpNo(), dataLink.getString("VineCorp_"));
        }
        // One-shot message left by selectSup; it is shown and then cleared in the buffer.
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
        // Creates or syncs the DE shopping record for the chosen supplier before the page is
        // returned.
        updateShop(jspPage, shop, supCode);

        return jspPage;
    }

    // 根据类别获取图片
    private UIImage getCatImage(int attestCategory) {
        // Maps the tax-number attestation level to an icon: 1 FLOWER, 2 STAR, 3 MOON, 4 SUN, and
        // any other value, including 0 or negatives, GRASS.
        UIImage img = new UIImage();
        // 根据类别等级显示不同的图片
        switch (attestCategory) {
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

    /**
     * PC search page. It stores supCode in the TFrmProSearch buffer, loads the supplier's shared
     * brands and classes, builds a filter panel whose links rebuild the query string, resolves the
     * customer type from the DE document, and lists matching goods 25 per page through
     * showProduct_pc. Any exception is logged and shown as the page message.
     */
    public IPage commoditySearch() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/commodityClassification-4.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // A code parameter saves a new default book before supCode is read below.
        String newSupCode = getRequest().getParameter("code");
        if (newSupCode != null && !"".equals(newSupCode))
            ts.saveEasyDefaultBook(newSupCode);
        String supCode = MallConfig.getSupCode(this);
        // Same empty-value fallback to the default book as the other pages.
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();

        // The supCode written here is read back by getProductInfo; post() writes the value into
        // the buffer before the page continues.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                new String[]{getUserCode(), "TFrmProSearch"})) {
            buff.setValue("supCode", supCode);
            buff.post();

            // pageInit_new runs at once; the delayed part hides the right navigation and moves the
            // logo 200 ms later, after the page layout exists.
            jspPage.addScriptCode((html) -> {
                html.print("pageInit_new();");
                html.println("setTimeout(function(){");
                html.println("  $('#rightSide').hide();"); //右侧导航栏隐藏
                html.println("    $('.titel_top img').css('margin-left','6em');");    //顶部tab栏位置调整
                html.println("    $('.logo_box').css('width','23.2em');");    //顶部tab栏位置调整
                html.println("},200);");
            });

            // The filter values are read through jspPage.getValue with this buffer, so filters
            // chosen earlier carry over to the next search.
            String searchText = jspPage.getValue(buff, "searchBox");
            String brand = jspPage.getValue(buff, "brand");
            String class1 = jspPage.getValue(buff, "class1");
            String class2 = jspPage.getValue(buff, "class2");

            // Needed for every remote call below, since RemoteToken is built with the supplier's
            // corp number.
            String supCorpNo = getSupCorpNo(supCode);

            header.addRightMenu("TFrmProSearch.mallIndex",
                    String.format("<img src='%s' />商城首页", ImageConfig.icon_shopIndex()));
            header.addRightMenu("TFrmProSearch",
                    String.format("<img src='%s' />切换供应商", ImageConfig.icon_switch_gray()));

            // The search form posts back here; the hidden inputs keep the current brand and class
            // filters when only the text changes.
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.commoditySearch");
            searchTitle.setFormId("dropLoadForm");
            searchTitle.addHiddenInput("brand", brand);
            searchTitle.addHiddenInput("class1", class1);
            searchTitle.addHiddenInput("class2", class2);

            // 取供应商共享的品牌信息
            var config = new RemoteToken(this, supCorpNo);
            // Brands the supplier shares with this customer corp; a failed call ends the page with
            // the service message.
            var svrBrand = ScmServices.TAppSCMBrand.getShareBrand.callRemote(config, DataRow.of(
                    "CusCorpNo_", this.getCorpNo()
            ));
            if (svrBrand.isFail()) {
                jspPage.setMessage(svrBrand.message());
                return jspPage;
            }
            DataSet brandList = svrBrand.dataOut();

            // 取供应商共享的商品大类
            var svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // The shared top-level classes; a failure ends the page with the message.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            DataSet ds = svr.dataOut();

            // 创建分类列表
            DataSet partClass = new DataSet();
            // Copies the class rows into a new DataSet so the Children column can be added without
            // touching the service result.
            partClass.appendDataSet(ds);

            // 为每个大类收集去重后的中类
            partClass.first();
            while (partClass.fetch()){
                // 根据标签的顺位填充热词
                if(partClass.recNo() <= 5){
                    // recNo is 1-based, so the first five classes become hot words in the search
                    // bar.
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
                    // getClass2List runs one remote call per class1, already drops empty and
                    // duplicate Class2_ values, and this loop also drops "(空)". Children is
                    // rewritten after each accepted value, so the last write holds them all; a
                    // class with no usable sub-class never gets a Children value.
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

            // The content group box with id "content" holds the filter panel and the product list.
            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");

            // 筛选器
            BlockSelector blockSelector = new BlockSelector(content);
            // Each active filter becomes a chip whose URL is the current filter set with that one
            // filter cleared; clearing class1 also clears class2 because a sub-class only belongs
            // to its class.
            BlockSelector.SelectorLine selectorCondition = blockSelector.getSelectorCondition();
            if (!Utils.isEmpty(brand)) {
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("brand", "");
                selectorCondition.addItemUrl("品牌：" + brand, url.getUrl());
            }
            if (!Utils.isEmpty(class1)) {
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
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
                // The 清除条件 chip is added only when at least one filter chip exists; its URL drops
                // all three filters but keeps the search text.
                UrlRecord url = getUrlRecord("", "", "", searchText);
                selectorCondition.addItemUrl("清除条件", url.getUrl(), "clear");
            }

            // One link per shared brand; each link swaps only the brand and keeps the class
            // filters and text.
            BlockSelector.SelectorLine brandSelect = blockSelector.addSelectorLine("品牌");
            brandList.first();
            while (brandList.fetch()) {
                String brand_ = brandList.getString("Brand_");
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                url.putParam("brand", brand_);
                UISpan span = brandSelect.addItemUrl(brand_, url.getUrl());
                // The brand equal to the current filter gets the "select" class.
                if (!Utils.isEmpty(brand) && brand.equals(brand_)) {
                    span.setCssClass("select");
                }
            }

            // Stays empty unless a class1 row matches the current filter; it then holds that row's
            // Children JSON.
            String class2List_ = "";
            BlockSelector.SelectorLine class1Select = blockSelector.addSelectorLine("大类");
            partClass.first();
            while (partClass.fetch()) {
                String class1_ = partClass.getString("Class1_");
                UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                // Picking a different class1 always resets class2, since the old sub-class would
                // not belong to the new class.
                url.putParam("class1", class1_);
                url.putParam("class2", "");
                UISpan span = class1Select.addItemUrl(class1_, url.getUrl());
                if (!Utils.isEmpty(class1) && class1.equals(class1_)) {
                    span.setCssClass("select");
                    // Captures the sub-classes of the selected class1 for the third selector line.
                    class2List_ = partClass.getString("Children");
                }
            }

            DataSet dataClass2_ = new DataSet();
            // Only non-empty JSON is parsed; with no selected class1 the DataSet stays empty.
            if (!Utils.isEmpty(class2List_))
                dataClass2_.setJson(class2List_);

            // The 中类 line is drawn only when the selected class has at least one sub-class.
            if (!dataClass2_.eof()) {
                BlockSelector.SelectorLine class2Select = blockSelector.addSelectorLine("中类");
                dataClass2_.first();
                while (dataClass2_.fetch()) {
                    String class2_ = dataClass2_.getString("Class2_");
                    // Each sub-class link keeps brand, class1 and text and swaps only class2.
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
            // Syncs the DE record with the supplier before it is read on the next line.
            updateShop(jspPage, shop, supCode);

            // 获取当前购物订单号来源单据
            ShoppingRecord item = shop.read(TBType.DE);
            // Stores the current document number where the TFrmTranDE.modify page reads it.
            try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm,
                    new String[]{getUserCode(), "TFrmTranDE.modify"})) {
                buff1.setValue("tbNo", item.getTbNo());
            }

            // 获取客户类型
            String tbNo = item.getTbNo();
            // Downloads the DE document only to read the customer type, which selects the price
            // level in getSupPartList.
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
            // Classify_ 1 asks getSupPartList for the same Classify_ value the renderers use to
            // mark model items.
            headIn.setValue("SupCode_", supCode);
            headIn.setValue("CusType_", cusType);
            headIn.setValue("Classify_", 1);
            // An empty search text becomes "*", which is sent only on submit.
            if ("".equals(searchText)){
                searchText = "*";
            }
            // 仅在提交查询时才带上查询条件
            String submit = getRequest().getParameter("submit");
            // Text and filter values are sent only when the request has a submit parameter; a
            // plain visit lists goods with supplier, customer type and Classify_ only.
            if(submit != null){
                headIn.setValue("SearchText_", searchText);
                // Empty filters are left out rather than sent as blank values.
                if(!"".equals(brand))
                    headIn.setValue("Brand_", brand);
                if(!"".equals(class1))
                    headIn.setValue("Class1_", class1);
                if(!"".equals(class2))
                    headIn.setValue("Class2_", class2);
            }

            // Runs locally; a failure sets the message and returns the page with the filters but
            // no goods.
            var svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();
            DataRow record = dataOut.head();
            // The head row of the result can carry a service message, which is shown on the page.
            jspPage.setMessage(record.getString("message"));

            // 未取得关联卡时，单价显示为未授权
            boolean noLinkCard = "".equals(this.getLinkCard(supCorpNo));
            // Without a link card every row's GoodUP_ becomes 未授权, and the renderer uses that
            // value to show only the list price.
            if (noLinkCard) {
                // 循环修改 dataOut 中的 GoodUP_ 字段的值
                dataOut.first();
                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }
            // The scroll area sits inside the content box, after the filter panel.
            UIGroupBox groupBox = new UIGroupBox(content);
            groupBox.setCssClass("scrollArea");

            // Renders page rows with Mongo images and add-to-cart buttons.
            showProduct_pc(jspPage, supCode, dataOut, groupBox, noLinkCard);
        } catch (Exception e) {
            // Any exception is shown and logged; the page built so far is still returned.
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    /**
     * Builds a query-only UrlRecord holding all four filter values and submit=search; callers then
     * override one parameter. No site is set, so mallIndex prefixes the page name itself.
     */
    private static UrlRecord getUrlRecord(String brand, String class1, String class2, String searchText) {
        UrlRecord url = new UrlRecord();
        url.putParam("brand", brand);
        url.putParam("class1", class1);
        url.putParam("class2", class2);
        url.putParam("searchBox", searchText);
        // submit=search makes commoditySearch and commodityClassification send the filters to
        // getSupPartList.
        url.putParam("submit", "search");
        return url;
    }

    // 在线商城
    public IPage moreGoods() throws Exception {
        // PC listing by sales-status tab. A submit redirects to commoditySearch; otherwise it
        // shows the status tabs, syncs the shopping record, and lists goods for the chosen
        // salesStatus, where 99 and 98 are handled as special cases.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addScriptFile("js/commodityClassification-4.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        // 判断是否存在默认预定的供应商
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        //挑选使用和存储该供应商
        String newSupCode = getRequest().getParameter("code");
        // A code parameter changes the default book before supCode is resolved.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        //获取当前自己的指定供应商
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }
        try {
            // supCode is stored here as in commoditySearch, so later pages read the same supplier.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
                buff.setValue("supCode", supCode);
                buff.post();

                // pageInit is a client function run after load.
                jspPage.addScriptCode(html -> html.print("pageInit();"));  // 初始化函数
                ServiceSign svr;//服务返回结果集
                DataSet dataOut;//服务返回结果集内容
                DataRow record;
                // salesStatus comes straight from the request, so it is null when the tab
                // parameter is absent.
                String salesStatus = getRequest().getParameter("salesStatus");//上架状态
                String searchText = jspPage.getValue(buff, "searchBox");
                String supCorpNo = this.getSupCorpNo(supCode);
                String submit = getRequest().getParameter("submit");
                //如果submit不为空，显示查询的产品信息
                if (submit != null && !"".equals(submit)) {
                    // The text is saved in the buffer and the request moves to commoditySearch
                    // with submit=true, which applies it.
                    buff.setValue("searchBox", searchText);
                    return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
                }
                //渲染标题
                header.addRightMenu("TFrmProSearch.mallIndex", String.format("<img src='%s' />商城首页", ImageConfig.icon_shopIndex()));
                header.addRightMenu("TFrmProSearch", String.format("<img src='%s' />切换供应商", ImageConfig.icon_switch_gray()));

                //搜索框
                UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
                searchTitle.setAction("TFrmProSearch.moreGoods");
                // The hidden salesStatus keeps the chosen tab when the search form posts back
                // here.
                searchTitle.addHiddenInput("salesStatus", salesStatus);

                searchTitle.setFormId("dropLoadForm");
                searchTitle.setSearchValue(searchText);

                //商品上架分类
                UIGroupBox uiStatus = new UIGroupBox(jspPage.getContent());
                uiStatus.setCssClass("salesStatus");
                Block117 block117 = new Block117(uiStatus);
                // Tabs follow the key order of the shared SupPartInfoAgent map; the "-2" key is
                // skipped and the key equal to salesStatus gets the active class.
                for (String item : items.keySet()) {
                    if ("-2".equals(item)) {
                        continue;
                    }
                    if (item.equals(salesStatus)) {
                        //选中样式
                        block117.addUrl(items.get(item), String.format("window.location.href = \"TFrmProSearch.moreGoods?salesStatus=%s\"", item)).setCssClass("active");
                    } else {
                        block117.addUrl(items.get(item), String.format("window.location.href = \"TFrmProSearch.moreGoods?salesStatus=%s\"", item));
                    }
                }

                // 检索当前购物车，寻找购物车中为当前供应商的数据
                ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

                // Keeps the DE record in step with the supplier before reading it.
                this.updateShop(jspPage, shop, supCode);
                ShoppingRecord item = shop.read(TBType.DE);
                //	执行服务
                RemoteToken config = new RemoteToken(this, supCorpNo);
                String tbNo = item.getTbNo();
                // Downloads the DE document to obtain CusType_.
                svr = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                //	得到类型
                int cusType = svr.dataOut().head().getInt("CusType_");
                DataRow headIn = new DataRow();
                headIn.setValue("SupCode_", supCode);
                headIn.setValue("CusType_", cusType);
                headIn.setValue("Classify_", 1);
                // Status 99 asks for goods with sales_ set, 98 for the top-listed goods, and any
                // other value, including null, is sent as SalesStatus_; for example salesStatus=98
                // sends only PartViewTop_ true.
                if ("99".equals(salesStatus)) {
                    headIn.setValue("sales_", 1);
                } else if ("98".equals(salesStatus)) {
                    headIn.setValue("PartViewTop_", true);
                } else {
                    headIn.setValue("SalesStatus_", salesStatus);
                }

                // svr is reused for the part list; failure ends the page with the message.
                svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                //	店铺产品
                dataOut = svr.dataOut();
                record = dataOut.head();
                jspPage.setMessage(record.getString("message"));

                //	是否授权
                boolean noLinkCard = "".equals(getLinkCard(supCorpNo));
                // Masks the purchase price when there is no link card.
                if (noLinkCard) {
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiSroll = new UIGroupBox(jspPage.getContent());
                uiSroll.setCssClass("scrollArea");
                // Same PC renderer as commoditySearch.
                showProduct_pc(jspPage, supCode, dataOut, uiSroll, noLinkCard);
            }

        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    // 在线商城
    public IPage mallIndex() {
        // PC mall home. It builds the category list, up to five ads, news and phone links, then
        // one product section per entry from SupPartInfoAgent. Validation and not-found errors,
        // like any other exception, are put in the TFrmTranDE buffer and the user is redirected to
        // TFrmTranDE.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        jspPage.addCssFile("css/GetSupPartList_pc-5.css");
        jspPage.addScriptFile("js/mallIndex.js");

        jspPage.addCssFile("css/mallIndex.css");
        jspPage.addCssFile("js/swiper/swiper2.css");//轮播js文件
        jspPage.addScriptFile("js/swiper/swiper2.min.js");

        jspPage.addScriptFile("jui/phone/phone-block.js");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");
        // Starts the ad slider; the delayed part hides the right side bar and adjusts the top bar
        // 200 ms later.
        jspPage.addScriptCode(html -> {
            html.println("initSwiper();");
            //改变页头的位置
            html.println("$('.block601').css('position', 'relative');");
            html.println("setTimeout(function(){");
            //隐藏头部图标
            html.println("  $('#rightSide').hide();");
            html.println("    $('.titel_top img').css('margin-left','6em');");
            html.println("    $('.logo_box').css('width','23.2em');");
            html.println("},200);");
        });

        try {
            // 判断是否存在默认预定的供应商
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            //挑选使用和存储该供应商
            String newSupCode = getRequest().getParameter("code");
            // A code parameter replaces the default book before supCode is resolved.
            if (newSupCode != null && !"".equals(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }

            //获取当前自己的指定供应商
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getAndSetDefaultBook();
            }

            // 检索当前购物车，寻找购物车中为当前供应商的数据
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // Syncs the DE record with the current supplier.
            this.updateShop(jspPage, shop, supCode);

            ShoppingRecord record = shop.read(TBType.DE);
            // The document number is stored for TFrmTranDE.modify.
            try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
                buff1.setValue("tbNo", record.getTbNo());

            }

            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
                String searchText = jspPage.getValue(buff, "searchBox");
                // A search submitted from this page's form is moved to commoditySearch with
                // submit=true.
                String submit = getRequest().getParameter("submit");

                //如果submit不为空，显示查询的产品信息
                if (submit != null) {
                    buff.setValue("searchBox", searchText);
                    return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
                }

                // 购物车重新加载、提示信息转移
                if (buff.hasValue("msg")) {
                    // Shows and blanks a pending one-shot message.
                    jspPage.setMessage(buff.getString("msg"));
                    buff.setValue("msg", "");
                }
            }

            //获取供应商公司编号
            String supCorpNo = this.getSupCorpNo(supCode);
            // One token for all remote calls to this supplier on the page.
            RemoteToken config = new RemoteToken(this, supCorpNo);

            ServiceSign svr;
            DataSet dataOut;

            // Shared top-level classes, used for the hot words and the category list.
            svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            //搜索框
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");
            searchTitle.setFormId("form2");
            OurInfoAgent bookAgent = Application.getBean(OurInfoAgent.class);
            String cropLogo = bookAgent.getCorpLogo(this, supCorpNo);
            // The supplier logo replaces the search-bar image only when it differs from the
            // default logo.
            if (!ImageConfig.newDefaultCorpNoLogo().equals(cropLogo)) {
                searchTitle.setImg(cropLogo);
            }

            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");

            // 广告及分类
            UIGroupBox uiAd = new UIGroupBox(content);
            // adBox holds the category list, the ad slider and the news block side by side.
            uiAd.setCssClass("adBox");
            //	1.商品分类
            UIGroupBox classBox = new UIGroupBox(uiAd);
            classBox.setCssClass("class_block");
            UISpan classSpan = new UISpan(classBox);
            classSpan.setText("商品类别");

            Block117 block117 = new Block117(classBox);
            DataSet partClassList = svr.dataOut();
            //判断余数
            int partBorder = partClassList.size() % 2 == 0 ? 2 : 1;
            // partBorder is 2 for an even count and 1 for an odd one, so the last row of a
            // two-column list is marked; with 6 classes rows 5 and 6 get lastChild, with 5 classes
            // only row 5.
            while (partClassList.fetch()) {
                // The first five classes also become hot words.
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
                // Each class links to commoditySearch filtered on that class1 with all other
                // filters empty.
                UISpan span1 = block117.addUrl(String.format("<img src='%s' target='_blank'/>%s", ImageConfig.icon_classType(), partClassList.getString("Class1_")),
                        String.format("javascript:location.href=\"TFrmProSearch.commoditySearch%s\"", getUrlRecord("", partClassList.getString("Class1_"), "", ""
                        ).getUrl()));
                if (partClassList.recNo() > partClassList.size() - partBorder) {
                    span1.setCssClass("lastChild");
                }
            }

            //	2.广告
            svr = ScmServices.TAppSupInfo.getSupCorpNoAD.callLocal(this, DataRow.of(
                    "Source_", "pc",
                    "SupCorpNo_", supCorpNo,
                    "SrcType_", 5));
            // Ads with source pc and SrcType_ 5; a failure ends the page with the message.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            dataOut = svr.dataOut();
            BlockAD bk601;
            // With no ads a default picture is shown.
            if (dataOut.eof()) {
                bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);
                bk601.addImage(ImageConfig.EASY_PIC_5_PC());
            } else {
                bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);
                // Picks up to five ads at random; each picked row is deleted so it cannot be
                // picked twice, and the loop stops early when rows run out. With 3 ads, all 3
                // appear.
                for (int c = 0; c < 5 && dataOut.size() > 0; c++) {
                    dataOut.setRecNo(Utils.random(dataOut.size()) + 1);
                    bk601.addImage(dataOut.getString("FileUrl_"));
                    dataOut.delete();
                }
            }

            //	3.新闻
            UIGroupBox newsBlock = new UIGroupBox(uiAd);
            // News block holding the service phone, the favourites link and the news titles.
            newsBlock.setCssClass("newsBlcok");
            UIGroupBox concatBox = new UIGroupBox(newsBlock);
            concatBox.setCssClass("concatBox");
            new UIImage(concatBox).setSrc(ImageConfig.shopping_Telephone());
            UIGroupBox concat = new UIGroupBox(concatBox);
            concat.setCssClass("concat");
            new UISpan(concat).setText("客服电话");
            new UISpan(concat).setText("400-555-0100");

            UIGroupBox collectBox = new UIGroupBox(newsBlock);
            collectBox.setCssClass("collectBox");
            new UIImage(collectBox).setSrc(ImageConfig.shopping_MyCollect());
            UIGroupBox collect = new UIGroupBox(collectBox);
            collect.setCssClass("collect");
            // Links to the PC favourites page.
            UIUrl collectA = new UIUrl(collect).setHref("TFrmProSearch.myCollect");
            new UISpan(collectA).setText("我的收藏");
            new UIImage(collectA).setSrc(ImageConfig.shopping_MoreRight());

            UIGroupBox newsTitle = new UIGroupBox(newsBlock);
            newsTitle.setCssClass("newsTitle");
            new UISpan(newsTitle).setText("新闻公告");
            UIUrl newsMore = new UIUrl(newsTitle);
            // Links to the paged news list.
            newsMore.setHref("TFrmProSearch.newsMore");
            new UISpan(newsMore).setText("更多");
            new UIImage(newsMore).setSrc(ImageConfig.shopping_MoreRight());

            UIGroupBox newsList = new UIGroupBox(newsBlock);
            newsList.setCssClass("newsList");
            //供应商查询新闻接口 TAppJournalism
            svr = OaServices.TAppJournalism.searchAllNews.callRemote(config);
            // A news failure ends the page with the message.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            DataSet newDataOut = svr.dataOut();
            newDataOut.first();

            UIGroupBox newsItems = new UIGroupBox(newsList);
            newsItems.setCssClass("newsItems");
            // The same UrlRecord is reused; putParam replaces title on each row, so each link
            // carries its own title plus supCorpNo and supCode.
            UrlRecord newsUrl = new UrlRecord();
            newsUrl.setSite("TFrmProSearch.newsDetails");
            while (newDataOut.fetch()) {
                newsUrl.putParam("title", newDataOut.getString("Title_"));
                newsUrl.putParam("supCorpNo", supCorpNo);
                newsUrl.putParam("supCode", supCode);
                UIGroupBox newsItem = new UIGroupBox(newsItems);
                newsItem.setCssClass("newsItem");
                UIUrl newsA = new UIUrl(newsItem);
                newsA.setHref(newsUrl.getUrl());
                new UIImage(newsA).setSrc(ImageConfig.shopping_NewsTip());
                new UISpan(newsA).setText(newDataOut.getString("Title_"));
            }

            // 商品列表
            header.addRightMenu("TFrmProSearch", "切换供应商");

            String tbNo = record.getTbNo();
            // Downloads the DE document for CusType_.
            svr = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            //	得到类型
            int cusType = svr.dataOut().head().getInt("CusType_");

            SupPartInfoAgent supPartAgent = Application.getBean(SupPartInfoAgent.class);
            // Asks for product sections for this supplier and customer type with a count of 10;
            // each section carries a status key and a JSON data set.
            List<SupPartInfoAgent.PartInfo> partInfoList = supPartAgent.getPartInfoList(this, supCode, cusType, 10);

            //	是否授权
            boolean noLinkCard = "".equals(this.getLinkCard(supCorpNo));
            // Empty sections are skipped, so a status with no goods has no title box.
            for (SupPartInfoAgent.PartInfo partInfo : partInfoList) {
                String item = partInfo.getItem();
                DataSet dataOut2 = new DataSet().setJson(partInfo.dataSet());
                if (dataOut2.eof()) {
                    continue;
                }
                UIGroupBox uiItemBox = new UIGroupBox(content);
                uiItemBox.setCssClass("commodityItemBox");
                UIGroupBox uiTitle = new UIGroupBox(uiItemBox);
                uiTitle.setCssClass("item-boxTitle");
                // The section title is the label the shared items map holds for the section key.
                new UISpan(uiTitle).setText(items.get(item));

                // 更多 opens moreGoods with this section's status and the supplier code.
                String url1 = String.format("TFrmProSearch.moreGoods?salesStatus=%s&code=%s", item, supCode);
                new UIUrl(uiTitle).setText("更多<i></i>").setHref(url1);

                // Each section is rendered by the PC renderer into its own box.
                showProduct_pc(jspPage, supCode, dataOut2, uiItemBox, noLinkCard);
            }
        } catch (DataValidateException | SupNotFindException e) {
            // Expected errors are logged at info level; the message moves to TFrmTranDE, which is
            // where the user is sent.
            log.info(e.getMessage(), e);
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE")) {
                buff.setValue("msg", e.getMessage());
            }
            return new RedirectPage(this, "TFrmTranDE");
        } catch (Exception e) {
            // Unexpected errors take the same redirect but are logged at error level.
            log.error(e.getMessage(), e);
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE")) {
                buff.setValue("msg", e.getMessage());
            }
            return new RedirectPage(this, "TFrmTranDE");
        }
        return jspPage;
    }

    /**
     * Phone mall home. It settles the supplier (EasyDefault, request code, default book, or a
     * redirect to the supplier list when several exist), syncs the DE record, and shows the search
     * entry, news ticker, status tiles and top-listed goods. It has no catch, so service
     * exceptions propagate.
     */
    public IPage mallIndex_phone() throws Exception {
        // no-cache keeps the browser from reusing a home page built for a previously chosen
        // supplier.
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

        // Final copy for use inside the script lambdas.
        final String corpNo = getCorpNo();
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);

        String newSupCode = getRequest().getParameter("code");

        String supCode = MallConfig.getSupCode(this);

        // When EasyDefault holds a different code than MallConfig, EasyDefault wins, is written
        // back, and the saved histories are cleared so pages of the old supplier are not restored.
        if (supCode != null && !Utils.isEmpty(EasyDefault.value(this)) && !supCode.equals(EasyDefault.value(this))) {
            supCode = EasyDefault.value(this);
            MallConfig.setSupCode(this, supCode);
            jspPage.addScriptCode(html -> html.println("clearAllHistory(\"mallIndex_%s,Classification%s\");", getCorpNo(), getCorpNo()));
        }

        // A code in the request overrides both sources and becomes the default book.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
            supCode = newSupCode;
        }

        // With no supplier yet and more than one linked or mailed supplier the user must choose;
        // with zero or one the default book is taken.
        if (supCode == null || "".equals(supCode)) {
            final DataSet dataLink = getSupInfo();
            if (dataLink.size() > 1) {
                return new RedirectPage(this, "TFrmProSearch");
            } else {
                supCode = ts.getAndSetDefaultBook();
            }
        }

        // Restores the saved mallIndex_ scroll history and registers the footer click for it.
        jspPage.addScriptCode(html -> {
            html.println("recoverHistory_new('main', 'mallIndex_%s');", getCorpNo());
            html.println("addFooterClick('main', 'mallIndex_%s');", getCorpNo());
            html.print("pageInit();");
            html.print("showScrollButtons();");
            html.println("hidePhoneToolBar();");
            html.println("showIndexMenus();");
        });

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

        // Syncs the DE record before it is read.
        updateShop(jspPage, shop, supCode);

        ShoppingRecord record = shop.read(TBType.DE);

        // Stores the document number for TFrmTranDE.modify.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff.setValue("tbNo", record.getTbNo());
        }

        // A hidden menu in the address area links to shopCar.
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
        // Downloads the DE document to get CusType_.
        ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
        if (svr1.isFail()) {
            jspPage.setMessage(svr1.message());
            return jspPage;
        }
        int cusType = svr1.dataOut().head().getInt("CusType_");

        UIGroupBox searchTitle = new UIGroupBox(jspPage.getContent());
        searchTitle.setCssClass("searchTitle");

        // Only linked suppliers count here; without any a notice is added but the page still
        // continues.
        final DataSet dataLink = getSupLink();

        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }

        final String factoryCode = supCode;
        // The supplier entity for the header; a missing code throws SupNotFindException out of the
        // method.
        SupInfoEntity entity = EntityQuery.findOne(this, SupInfoEntity.class, factoryCode).orElseThrow(() -> new SupNotFindException(factoryCode));
        jspPage.addScriptCode(html -> {
            html.print("window.customAppHeader = '%s", escapeJsString(escapeHtml(entity.getShortName_())));
            // The print above leaves the JS string open; this closes it after appending the blue
            // (切换) label.
            html.print("<span style=\"color: #058FCA; font-size: 12px;\">(切换)</span>';");
        });

        UIGroupBox inputBox = new UIGroupBox(searchTitle);
        // Tapping the fake search box clears the Classification history and opens
        // commodityClassification, where the real search form lives.
        inputBox.setCssProperty("onclick", String.format("showLoading(document.querySelector(\"body\"));" +
                "clearHistory(\"Classification%s\");" +
                "location.href=\"TFrmProSearch.commodityClassification\"", corpNo));
        new UIImage(inputBox).setSrc(ImageConfig.icon_search());
        new UISpan(inputBox).setText("请输入商品关键字");
        new UISpan(inputBox).setText("搜索").setCssClass("searchBtn");

        ServiceSign newsSvr = OaServices.TAppJournalism.searchAllNews.callRemote(config);

        // A news failure ends the page with the message.
        if (newsSvr.isFail()) {
            jspPage.setMessage(newsSvr.message());
            return jspPage;
        }

        DataSet newDataOut = newsSvr.dataOut();

        // The news ticker is built only when there is at least one news row.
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
                    // A row with LinkUrl_ opens that address; the value is JS-escaped first and
                    // HTML-escaped second because the attribute is decoded as HTML before the
                    // script runs.
                    if (!Utils.isEmpty(newDataOut.getString("LinkUrl_"))) {
                        newsUrl.putParam("title", newDataOut.getString("Title_"));
                        block605.addLine(String.format("<a href='javascript:openWindow(\"%s\")'>%s</a>",
                                escapeHtml(escapeJsString(newDataOut.getString("LinkUrl_"))),
                                escapeHtml(newDataOut.getString("Title_"))));
                    } else {
                        // Without LinkUrl_ the line links to newsDetails with the title as
                        // parameter.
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
                // Looping is turned on only when there are more than two slides.
                html.println("loop: $('.swiper-slide').length > 2,");
                html.println("autoplay: 3000,");
                html.println("});");
            });

        }

        UIGroupBox uiBox = new UIGroupBox(jspPage.getContent());
        uiBox.setCssClass("mallIndexNav");

        // The base URL clears every filter and sets submit=search; each tile below then changes
        // only salesStatus.
        UrlRecord buildurl = new UrlRecord();
        buildurl.setSite("TFrmProSearch.commodityClassification").putParam("salesStatus", "").putParam("brand", "")
                .putParam("class1", "").putParam("class2", "").putParam("searchBox", "").putParam("submit",
                        "search");

        //设置查询参数  新品
        buildurl.putParam("salesStatus","1");
        // Status 1 is the 新品 tile; each tile clears the Classification history before opening its
        // URL.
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
        // Status 99 is sent to commodityClassification, which turns it into the sales_ filter.
        new UIUrl(uiBox)
                .setText(String.format("<img src='%s'/><span>%s</span>", ImageConfig.shopping_promotion(), "促销"))
                .setHref(String.format("javascript: clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, buildurl.getUrl()));

        // PartViewTop_ true asks for the top-listed goods, with Classify_ 1 as in the other lists.
        ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                DataRow.of("SupCode_", supCode, "CusType_", cusType, "PartViewTop_", true, "Classify_", 1));
        if (svr2.isFail()) {
            jspPage.setMessage(svr2.message());
            return jspPage;
        }
        DataSet dataOut = svr2.dataOut();
        DataRow dataRow = dataOut.head();

        // Shows the message carried in the result head.
        jspPage.setMessage(dataRow.getString("message"));

        //这个供应商是否有经销商名片存在？
        boolean noLinkCard = "".equals(getLinkCard(supCorpNo));

        // Masks the purchase price without a link card.
        if (noLinkCard) {
            dataOut.first();

            while (dataOut.fetch()) {
                dataOut.setValue("GoodUP_", "未授权");
            }
        }

        UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
        uiProductBox.setCssClass("salesStatusList");

        // The page name "mallIndex_<corp>" is the history key saved when a product is opened, and
        // "mallIndex" is passed as the detail page's back target.
        showProduct(jspPage, supCode, dataOut, uiProductBox, noLinkCard, "mallIndex_" + getCorpNo(), "mallIndex");

        return jspPage;
    }

    /**
     * Phone listing by sales status or barcode. Like commoditySearch it stores supCode, reads the
     * filters through the TFrmProSearch buffer and sends CusType_ with the query, but a barcode in
     * the request replaces the class and status filters.
     */
    public IPage salesStatusList_phone() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("在线订货");

        // Hides the phone toolbar once the page loads.
        jspPage.addScriptCode(html -> {
            html.println("hidePhoneToolBar();");
        });


        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);

        String newSupCode = getRequest().getParameter("code");

        // A code parameter changes the default book first.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

        // Syncs the DE record before reading it.
        updateShop(jspPage, shop, supCode);

        ShoppingRecord item = shop.read(TBType.DE);

        // Stores supCode where other pages of this form read it.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            buff.setValue("supCode", supCode);
            buff.post();

            jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
            jspPage.addScriptFile("js/jquery.tabs.js");
            jspPage.addCssFile("css/TFrmProSearch-phone-1.css");
            jspPage.addCssFile("css/TFrmPartCatalog.css");
            jspPage.addScriptCode(html -> {
                // Restores the saved history for this page key.
                html.print("recoverHistory_new('main', 'salesStatusList_%s');", getCorpNo());
                html.print("pageInit();");
                html.print("showScrollButtons();");
            });

            String searchText = jspPage.getValue(buff, "searchBox");
            // salesStatus comes through the buffer here, unlike moreGoods, which reads the request
            // directly.
            String salesStatus = jspPage.getValue(buff, "salesStatus");

            UIGroupBox box1 = new UIGroupBox(jspPage.getContent());

            // The form posts back to salesStatusList; its id is dropLoadForm, as in the other list
            // pages.
            UIForm form1 = new UIForm(box1);
            form1.setAction("TFrmProSearch.salesStatusList");
            form1.setId("dropLoadForm");

            form1.addHidden("salesStatus", salesStatus);

            String supCorpNo = getSupCorpNo(supCode);

            // Search box with a named submit button, so a posted search arrives with
            // submit=search.
            Block104 block104_3 = new Block104(form1);
            block104_3.getInput().setName("searchBox");
            block104_3.getInput().setValue(searchText);
            block104_3.getInput().setAutofocus(true);
            block104_3.getInput().setPlaceholder("请输入品名或规格进行搜索");
            block104_3.getSubmit().setName("submit");
            block104_3.getSubmit().setValue("search");

            RemoteToken config = new RemoteToken(this, supCorpNo);

            String tbNo = item.getTbNo();
            // Downloads the DE document for CusType_.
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

            // Empty text becomes "*" and is always sent on this page.
            if ("".equals(searchText)) {
                searchText = "*";
            }

            headIn.setValue("SearchText_", searchText);

            String barcode = getRequest().getParameter("barcode");

            // Barcode_ is sent as given, null when absent.
            headIn.setValue("Barcode_", barcode);

            // Without a barcode the Classify_ 1 filter applies; with one, only the barcode and
            // text narrow the list.
            if (barcode==null) {
                headIn.setValue("Classify_", 1);
            }

            // Status 99 without a barcode asks for sales_ goods; any other status is sent as
            // SalesStatus_, and a barcode suppresses both.
            if ("99".equals(salesStatus) && barcode == null) {
                headIn.setValue("sales_", 1);
            } else {
                if (barcode == null) {
                    headIn.setValue("SalesStatus_", salesStatus);
                }
            }

            // Failure ends the page with the message.
            ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();
            DataRow record = dataOut.head();

            jspPage.setMessage(record.getString("message"));

            //这个供应商是否有经销商名片存在？
            boolean noLinkCard = "".equals(getLinkCard(supCorpNo));

            // Masks the purchase price without a link card.
            if (noLinkCard) {
                dataOut.first();

                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }

            UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
            uiProductBox.setCssClass("salesStatusList");

            // "salesStatusList_<corp>" is the history key and "salesStatusList" the back target
            // for the detail page.
            showProduct(jspPage, supCode, dataOut, uiProductBox, noLinkCard, "salesStatusList_" + getCorpNo(),"salesStatusList");

            // One-shot message from the buffer, cleared after it is shown.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }

        } catch (Exception e) {
            // Any exception becomes the page message and is logged.
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }

        return jspPage;
    }

    /**
     * Replaces the five HTML-significant characters with entities one char at a time; null gives
     * "". For example <a href='x'> becomes &lt;a href=&#39;x&#39;&gt;.
     */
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
            if (c < 0x20 || c == '\\' || c == '"' || c == '\'' || c == '%' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029')
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

     /**
      * Phone catalog page. It settles the supplier, builds brand, class and sub-class navigation,
      * a search form with a price range, and lists goods 25 per page through showProduct. A
      * barcode from a scan overrides the brand, class and status filters. Exceptions inside the
      * main try are shown and logged.
      */
     public IPage commodityClassification() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addCssFile("css/Product_phone.css");
        // 设置标题
        UIHeader header = jspPage.getHeader();
        // The left menu returns to the mall home.
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线商城");
        header.setPageTitle("在线订货");

        // 是否有重置供应商代码，如有则进行重置
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // 最新供应商代码
        String newSupCode = getRequest().getParameter("code");
        // A code parameter becomes the new default book.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }

        String supCode = MallConfig.getSupCode(this);
        // When EasyDefault differs from MallConfig, EasyDefault wins, is saved back, and the saved
        // histories are cleared.
        if (supCode != null && !Utils.isEmpty(EasyDefault.value(this))) {
            // 检查cookie 里面的供应商代码 跟最新的供应商代码 是否有变化 有则更新保存在cookie
            if (!supCode.equals(EasyDefault.value(this))) {
                supCode = EasyDefault.value(this);
                MallConfig.setSupCode(this, supCode);
                // 修改了供应商之后需要清除历史记录
                jspPage.addScriptCode(html -> html.println("clearAllHistory(\"mallIndex_%s,Classification%s\");", getCorpNo(), getCorpNo()));
            }
        }

        // No supplier yet: several candidates send the user to the list page; otherwise the
        // default book is taken.
        if (supCode == null || "".equals(supCode)) {
            // 判断供应商帐套
            DataSet dataLink = getSupInfo();
            if (dataLink.size() > 1) {
                return new RedirectPage(this, "TFrmProSearch");
            }
            // 没有选供应商则使用默认帐套
            supCode = ts.getAndSetDefaultBook();
        }

        // Without any linked supplier a notice is added, but the page still continues.
        DataSet dataLink = getSupLink();
        if (dataLink.eof()) {
            Block901 block = new Block901(jspPage.getContent());
            // 未拥有在线订货的权限
            block.addLine("未有任何供应商与您建立互联关系，请您与您的供应商业务员联络，以取得授权。");
        }

        // 获取供应商信息
        String factoryCode = supCode;
        // A missing supplier entity throws SupNotFindException out of the method.
        SupInfoEntity entity = EntityQuery.findOne(this, SupInfoEntity.class, factoryCode).orElseThrow(
                () -> new SupNotFindException(factoryCode));
        jspPage.addScriptCode(html -> {
            // Same HTML-then-JS escaping as mallIndex_phone; the markup after the name adds the
            // rotate icons and the 切换 label.
            html.print("window.customAppHeader = '%s", escapeJsString(escapeHtml(entity.getShortName_())));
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
        // The updateShop call above runs only when there is no DE record yet; the record is then
        // read again for its document number.
        ShoppingRecord record = shop.read(TBType.DE);
        // 放入单号
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "TFrmTranDE.modify")) {
            // Stores the document number for TFrmTranDE.modify.
            buff1.setValue("tbNo", record.getTbNo());
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm,
                getUserCode(), "TFrmProSearch")) {
            String bSupCode = jspPage.getValue(buff, "supCode");
            // When the buffered supCode belongs to another supplier the whole buffer is cleared,
            // so brand, class and price filters from that supplier are not reused.
            if (!bSupCode.equals(supCode)) {
                buff.clear();
            }
            // The current supCode is written back after the possible clear.
            buff.setValue("supCode", supCode);
            buff.post();

            jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
            jspPage.addScriptFile("js/commodityClassification-4.js");
            jspPage.addCssFile("css/TFrmProSearch-phone-1.css");
            jspPage.addCssFile("css/TFrmPartCatalog.css");
            // 恢复历史记录并初始化页面
            String corpNo = getCorpNo();
            // Restores history, registers the footer, starts the scanner on the search icon and
            // wires the clear buttons.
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
            // Price bounds come through the buffer as text and are sent only when non-empty.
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
            // Submitting the form clears the saved Classification history first.
            form1.setCssProperty("onsubmit", String.format("clearHistoryToSearch(\"Classification%s\")", corpNo));
            form1.addHidden("brand", brand);
            form1.addHidden("class1", class1);
            form1.addHidden("class2", class2);
            // 保存切换销售状态时需要的数据
            form1.addHidden("pattern", pattern);
            // Hidden fields keep pattern and salesStatus across searches.
            form1.addHidden("salesStatus", salesStatus);
            // 品牌、大类、中类查询
            String supCorpNo = getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            // Shared brands; a failure ends the page with the message.
            ServiceSign svrBrand = ScmServices.TAppSCMBrand.getShareBrand.callRemote(config, DataRow.of("CusCorpNo_", getCorpNo()));
            if (svrBrand.isFail()) {
                jspPage.setMessage(svrBrand.message());
                return jspPage;
            }
            DataSet brandList = svrBrand.dataOut();

            // 根据选择的供应商取得该供应商共享给本公司的商品大类
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }
            // The service result itself gets the Children column here, unlike commoditySearch,
            // which copies it first.
            DataSet partClass = svr.dataOut();
            partClass.first();
            while (partClass.fetch()) {
                // One remote getClass2List call per class.
                String c1 = partClass.getString("Class1_");
                // 取得每个大类下对应的中类信息
                DataSet dsClass2 = getClass2List(supCorpNo, c1, brandList);
                DataSet classList2 = new DataSet();
                while (dsClass2.fetch()) {
                    String c2 = dsClass2.getString("Class2_");
                    // Skips "(空)" and empty values; Children is rewritten after each accepted
                    // value, so the last write holds the full list.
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
            // Brand row: 全部品牌 first, then one span per brand.
            uiGroupBox1.setCssClass("classifyNav");
            UISpan brandSpan = new UISpan(uiGroupBox1);
            brandSpan.setText("全部品牌");
            // 全部品牌 clears every filter and the search text.
            UrlRecord urlBrand = getUrlRecord("", "", "", "");
            brandSpan.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlBrand.getUrl()));
            // 品牌列表展开、附带选中状态
            if ("".equals(brand)) {
                // 全部品牌 is active when no brand is chosen.
                brandSpan.setCssClass("active");
            }
            // Created without an owner; it joins the brand row only when a fourth brand appears.
            UISpan brandMore = new UISpan();
            brandMore.setText("展开<i></i>");
            brandMore.setOnclick("itemMore(this)");
            brandMore.setCssClass("itemMore");
            // 品牌child:具体品牌项
            brandList.first();
            while (brandList.fetch()) {
                String brand_ = brandList.getString("Brand_");
                // Each brand link keeps class1 and text, clears class2, and sets its own brand.
                UrlRecord url = getUrlRecord(brand, class1, "", searchText);
                url.putParam("brand", brand_);
                url.putParam("class1_", "");
                url.putParam("class2", "");
                // 品牌列表展开
                if (brandList.recNo() > 3) {
                    // recNo above 3 means more than three brands, so the expand button is
                    // attached.
                    brandMore.setOwner(uiGroupBox1);
                }
                // 品牌列表child:具体品牌项
                UISpan spanBrand = new UISpan(uiGroupBox1).setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, url.getUrl())).setText(brand_);
                // 品牌列表选中状态
                if (!Utils.isEmpty(brand) && brand.equals(brand_)) {
                    spanBrand.setCssClass("active");
                    // A selected brand past the third is hidden in the collapsed row, so the row
                    // starts expanded with the 收起 label.
                    if (brandList.recNo() > 3) {
                        uiGroupBox1.setCssClass("classifyNav itemBoxMore");
                        brandMore.setText("收起<i></i>").setCssClass("itemMore more");
                    }

                }
            }

            // 大类列表
            // parent: 展开按钮
            UIGroupBox uiGroupBox2 = new UIGroupBox(uiBox);
            // Class row built the same way as the brand row.
            uiGroupBox2.setCssClass("classifyNav");
            UISpan span4 = new UISpan(uiGroupBox2);
            span4.setText("全部大类");
            // 全部大类 keeps the brand but drops class and text.
            UrlRecord urlClass1 = getUrlRecord(brand, "", "", "");
            span4.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlClass1.getUrl()));
            // 大类列表展开、附带选中状态
            if ("".equals(class1)) {
                span4.setCssClass("active");
            }
            // Attached only when a fourth class appears.
            UISpan class1More = new UISpan();
            class1More.setText("展开<i></i>");
            class1More.setOnclick("itemMore(this)");
            class1More.setCssClass("itemMore");
            String class2List_ = "";
            // 大类列表child：具体大类项
            partClass.first();
            while (partClass.fetch()) {
                String class1_ = partClass.getString("Class1_");
                // Each class link keeps brand and text and resets class2.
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
                    // The selected class is marked, and its Children JSON feeds the sub-class row.
                    spanClass1.setCssClass("active");
                    // 大类选择时显示中类的列表
                    class2List_ = partClass.getString("Children");
                    // A selected class past the third starts the row expanded.
                    if (partClass.recNo() > 3) {
                        uiGroupBox2.setCssClass("classifyNav itemBoxMore");
                        class1More.setText("收起<i></i>").setCssClass("itemMore more");
                    }
                }
            }

            // 中类列表
            UISpan class2More = new UISpan();
            // Attached to the sub-class row only when more than three sub-classes exist.
            class2More.setText("展开<i></i>");
            class2More.setOnclick("itemMore(this)");
            class2More.setCssClass("itemMore");
            DataSet dataClass2_ = new DataSet();

            if (!Utils.isEmpty(class2List_))
                dataClass2_.setJson(class2List_);
            // The sub-class row appears only when the selected class has at least one sub-class.
            if (!dataClass2_.eof()) {
                // 展示结构：parent: 展开按钮
                UIGroupBox uiGroupBox3 = new UIGroupBox(uiBox);
                uiGroupBox3.setCssClass("classifyNav");
                UISpan span21 = new UISpan(uiGroupBox3);
                // "All class2" keeps the brand and class1 but not the search text.
                UrlRecord urlClass2 = getUrlRecord(brand, class1, "", "");
                span21.setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, urlClass2.getUrl()));
                span21.setText("全部中类");
                // 中类列表选中状态
                if ("".equals(class2)) {
                    // 全部中类 is active when no sub-class is chosen.
                    span21.setCssClass("active");
                }
                // 中类child:具体中类项
                dataClass2_.first();
                while (dataClass2_.fetch()) {
                    String class2_ = dataClass2_.getString("Class2_");
                    // Each sub-class link keeps brand, class1 and text and swaps class2.
                    UrlRecord url = getUrlRecord(brand, class1, class2, searchText);
                    url.putParam("class2", class2_);
                    // 中类列表展开功能
                    if (dataClass2_.recNo() > 3) {
                        // Expand button for more than three sub-classes.
                        class2More.setOwner(uiGroupBox3);
                    }
                    UISpan spanClass2 = new UISpan(uiGroupBox3).setOnclick(String.format("clearHistoryTo(\"Classification%s\", \"%s\")", corpNo, url.getUrl())).setText(class2_);
                    // 中类列表选中状态
                    if (!Utils.isEmpty(class2) && class2.equals(class2_)) {
                        spanClass2.setCssClass("active");
                        // A selected sub-class past the third starts the row expanded.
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
            // The search block sits inside form1 so its inputs post with the hidden filters.
            searchBlock.setCssClass("searchHead search_block");
            // 搜索框
            UIGroupBox searchTop = new UIGroupBox(searchBlock);
            UIGroupBox searchMain = new UIGroupBox(searchTop);
            searchMain.setCssClass("searchMain");
            // The text box is named searchBox, the key read from the buffer above.
            new UITextBox(searchMain).setName("searchBox").setType("text").setPlaceholder("请输入品名或规格进行搜索").setValue(searchText).setId("searchBox");
            new UIButton(searchMain).setName("submit").setValue("search").setText("搜索");
            // 商品检索的价格区间搜索盒子
            UIGroupBox searchBottom = new UIGroupBox(searchBlock);
            searchBottom.setCssClass("searchPrice");
            // priceFrom and priceTo post with the form and come back through the buffer.
            new UITextBox(searchBottom).setName("priceFrom").setType("text").setPlaceholder("最低价").setValue(priceFrom).setId("priceFrom");
            new UISpan(searchBottom).setText("—");
            new UITextBox(searchBottom).setName("priceTo").setType("text").setPlaceholder("最高价").setValue(priceTo).setId("priceTo");

            // 根据当前单据回传客户信息
            String tbNo = record.getTbNo();
            // Downloads the DE document for CusType_; failure ends the page.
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
                // Barcode_ is sent as given, null when absent.
                headIn.setValue("Barcode_", barcode);    // 扫码条码
                // Without a barcode the Classify_ 1 filter applies.
                if (barcode == null) {
                    headIn.setValue("Classify_", 1);
                }

                // 未输入检索内容时查询全部
                if ("".equals(searchText)) {
                    // Empty text becomes "*", but it is only sent on submit.
                    searchText = "*";
                }

                // 切换销售状态也需要展示关联商品
                if ("99".equals(salesStatus) && barcode == null) {
                    // Status 99 without a barcode asks for sales_ goods; other statuses are sent
                    // as SalesStatus_ unless a barcode is present.
                    headIn.setValue("sales_", 1);
                } else if (barcode == null) {
                    headIn.setValue("SalesStatus_", salesStatus);
                }

                // 查询
                String submit = getRequest().getParameter("submit");
                // The text and price bounds are sent only on submit, and brand and class only when
                // there is also no barcode. For example priceFrom "10" with an empty priceTo sends
                // only PriceFrom_ 10.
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

                // Failure ends the page with the message.
                ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr2.isFail()) {
                    jspPage.setMessage(svr2.message());
                    return jspPage;
                }

                DataSet dataOut = svr2.dataOut();
                // 服务端传递回来的报错信息
                DataRow dataRow = dataOut.head();
                // Shows the message carried in the result head.
                jspPage.setMessage(dataRow.getString("message"));
                // 如果是未授权状态
                boolean noLinkCard = "".equals(getLinkCard(supCorpNo));
                // Masks the purchase price without a link card.
                if (noLinkCard) {
                    dataOut.first();
                    // 价格显示为未授权
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }
                // 展示产品
                UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
                uiProductBox.setCssClass("salesStatusList");
                // "Classification<corp>" is the history key the page scripts restore, and
                // "commodityClassification" the back target.
                showProduct(jspPage, supCode, dataOut, uiProductBox, noLinkCard, "Classification" + getCorpNo(), "commodityClassification");
                // One-shot message, cleared once shown.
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
     * Calls the supplier's getClass2List with Class1_ in the head and the shared brand rows as
     * body, then returns the sub-classes with empty values and duplicates removed, in first-seen
     * order; for input X, "", X, Y it returns X, Y.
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
            // locate on the growing result checks for duplicates, so each value is kept once.
            if ("".equals(dataOut.getString("Class2_")) || dataSet.locate("Class2_", dataOut.getString("Class2_"))) {
                continue;
            }
            dataSet.append();
            dataSet.setValue("Class2_", dataOut.getString("Class2_"));
        }
        return dataSet;
    }

    // 检索产品清单 ，通过搜索
    private void showProduct(UICustomPage jspPage, String supCode, DataSet dataOut, UIComponent component,
                             boolean noLinkCard, String pageName, String backHref) throws DataValidateException, SupNotFindException {
        // Phone product grid. It pages the rows 25 at a time, gives each a default or Mongo image
        // and status labels, links the image to productDetail through saveHistory_new, writes
        // stock and price text, and sets up or hides the add-to-cart button.
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        items.getPages().setPageSize(25);

        // map copies each source row into a new DataRow for the current page; a returned count of
        // zero shows the no-goods message.
        int recordTally = items.map(getRequest(), DataRow.class, (row, source) -> {
            row.copyValues(source);
        }, true);
        if (recordTally == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");

        // Exposes the page size to client scripts as pageSize.
        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));

        // Makes product images square and sets each card to the image width plus 100 pixels.
        jspPage.addScriptCode(html -> {
            html.print("var width = $('.salesStatusList .block401 img[role=\"product\"]').width();");
            html.print("$('.salesStatusList .block401 img[role=\"product\"]').css({'height':width,'max-height':width});");
            html.print("$('.salesStatusList .block401 .up_con,.salesStatusList .block401').css({'height':width + 100});");
        });

        String supCorpNo = this.getSupCorpNo(supCode);
        // The book image is the fallback picture for rows without a Mongo main image.
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());
        // 读取Mongo中的商品图片
        MongoQuery mongo = new MongoQuery(this);
        // One Mongo query loads every part record of the supplier; each row is then found with
        // locate instead of a query per row.
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();

        UIGroupBox box = new UIGroupBox(component);
        box.setId("Board1");
        box.setCssClass("supPartList");
        for (DataRow item : items.getList()) {
            // The default is set first, so a row keeps it when no Mongo record or image exists.
            item.setValue("ImgUrl_", bookImg);
            if (mongo.locate("partCode_", item.getString("PartCode_"))) {
                List<Object> mainImages = mongo.assignList("mainImages_");
                // Only the first main image is used, upgraded from http to https.
                if (mainImages != null && mainImages.size() > 0)
                    for (Object fileUrl : mainImages) {
                        String imgUrl = (String) fileUrl;
                        if (imgUrl.startsWith("http://")) {
                            imgUrl = "https://" + imgUrl.substring(7);
                        }
                        item.setValue("ImgUrl_", imgUrl);
                        break;
                    }
            }

            // Lazy-loading block, one per product.
            UILazyLoadBlock401 bk102 = new UILazyLoadBlock401(box);
            int sales = item.getInt("SalesStatus_");
            UISpan img = null;
            // Status 1..4 add the 新品, 热销, 特价 or 经典 tag; any other positive value still creates the
            // span but gives it no text.
            if (sales > 0) {// 增加销售状态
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
            // LowerShelf_ adds a 下架 tag.
            if (item.getBoolean("LowerShelf_")) {// 增加下架提示
                lowerShelf = new UISpan();
                lowerShelf.setRole("sales");
                lowerShelf.setText("<i class='sales6'>下架</i>");
            }

            UISpan classify = null;
            // Classify_ 1 rows are model items and get the model icon.
            if (item.getInt("Classify_") == 1) {// 增加型号制作
                classify = new UISpan();
                classify.setRole("sales-model");
                classify.setText("<img class='modelIcon' src='%s'/>", ImageConfig.shopping_Model());
            }
            if (item.hasValue("ImgUrl_"))
                bk102.getProduct().setSrc(item.getString("ImgUrl_"));

            // The detail link carries the part code, supplier code and backHref; saveHistory_new
            // stores it under pageName before opening it.
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            url.putParam("backHref", backHref);
            bk102.getProduct().setOnclick(String.format("saveHistory_new(\"main\", \"%s\", \"%s\")",
                    pageName, url.getUrl()));

            // An entrusting company name, when present, is shown in grey brackets before the
            // title.
            String entrustName = "";
            if (item.hasValue("EntrustName_"))
                entrustName = String.format("<em style='color:#888'>[%s]</em> ", item.getString("EntrustName_"));

            // Spec_ is appended after a comma only when non-empty.
            String spec = Utils.isEmpty(item.getString("Spec_")) ? ""
                    : "," + item.getString("Spec_");
            bk102.setTitle("%s%s %s%s%s%s", entrustName, img != null ? img.toString() : "",
                    lowerShelf != null ? lowerShelf.toString() : "", classify != null ? classify.toString() : "",
                    item.getString("Desc_"), spec);
            // sales_ above zero adds the promotion badge image.
            if (item.getInt("sales_") > 0)
                bk102.addImage("jui/phone/block401_003.png");
            // Stock text: without a link card it reads 未开放; an empty Stock_ shows 0; model items
            // show only the unit.
            if (noLinkCard) {
                bk102.getDescribe().setText(
                        String.format("库存量: <i>未开放 %s</i>", item.getString("Unit_")));
            } else {
                String stockText;
                if (!"".equals(item.getString("Stock_")))
                    stockText = String.format("库存量: <i>%s %s</i>", item.getString("Stock_"),
                            item.getString("Unit_"));
                else
                    stockText = String.format("库存量: <i>0 %s</i>", item.getString("Unit_"));

                if (item.getInt("Classify_") == 1) {
                    stockText = String.format("单位: <i>%s</i>", item.getString("Unit_"));
                }
                bk102.getDescribe().setText(stockText);
            }

            // Model items print both prices as stored strings; other rows read them with
            // getDouble. An unauthorised row shows only the list price.
            if (item.getInt("Classify_") == 1) {
                if (!"未授权".equals(item.getString("GoodUP_")))
                    bk102.getRemark()
                            .setText(String.format(
                                    "<span class='price'>售价<i style='color:#058FCA'>%s</i></span><span class='price'>进价<i>%s</i></span>",
                                    item.getString("ListUP_"), item.getString("OriUP_")));
                else
                    bk102.getRemark().setText(
                            String.format("售价<i>%s</i>", item.getString("ListUP_")));
            } else {
                if (!"未授权".equals(item.getString("GoodUP_")))
                    bk102.getRemark()
                            .setText(String.format(
                                    "<span class='price'>售价<i style='color:#058FCA'>%s</i></span><span class='price'>进价<i>%s</i></span>",
                                    item.getDouble("ListUP_", -2), item.getDouble("OriUP_", -2)));
                else
                    bk102.getRemark()
                            .setText(String.format("售价<i>%s</i>", item.getDouble("ListUP_", -2)));
            }
            String partCode = item.getString("PartCode_");

            // Model items get a blank, hidden button and skip the cart wiring, since they are
            // ordered from the detail page.
            if (item.getInt("Classify_") == 1) {
                bk102.getButton().setText(" ");
                bk102.getButton().setRole("hiddenButton");
                continue;
            }
            // A zero purchase price hides the button; any other price shows it.
            if (item.getDouble("OriUP_") != 0) {
                bk102.getButton().setText(" ");
            } else {
                bk102.getButton().setRole("hiddenButton");
            }
            // 帐套141004的无库存商品隐藏加入购物车按钮
            if ("141004".equals(supCorpNo) && !item.getBoolean("HasStock")) {
                bk102.getButton().setRole("hiddenButton");
            }

            // The part code is URL-encoded before it goes into the quoted onclick call, together
            // with the DE document type.
            bk102.getButton().setOnclick(String.format("addPartCode('%s', '%s')",
                    Utils.encode(partCode, StandardCharsets.UTF_8.name()),
                    TBType.DE.name()));
        }
    }

    /**
     * JSON endpoint returning the part codes under a model: it queries getSupPartList with Marque_
     * set to the given part code and Classify_ 2, and returns them as partCodes.
     */
    public IPage getPartList() throws DataValidateException, SupNotFindException {
        // 获取供应商指定型号下的商品编号清单
        String partCode = getRequest().getParameter("partCode");
        String supCode = getRequest().getParameter("supCode");
        // Needed for the 141004 stock rule below.
        String supCorpNo = getSupCorpNo(supCode);

        LocalService svr = new LocalService(this, CrmServices.TAppSupPartInfo.getSupPartList.id());
        DataRow headIn = svr.dataIn().head();
        headIn.setValue("SupCode_", supCode);
        headIn.setValue("Marque_", partCode);
        headIn.setValue("Classify_", 2);
        svr.exec();
        DataSet dataOut = svr.dataOut();

        JsonPage jspPage = new JsonPage(this);
        List<String> items = new ArrayList<>();
        while (dataOut.fetch()) {
            // 帐套141004的无库存商品不加入
            if (!dataOut.getBoolean("HasStock") && "141004".equals(supCorpNo))
                continue;
            items.add(dataOut.getString("PartCode_"));
        }
        // The list is returned under the key partCodes.
        jspPage.put("partCodes", items);
        return jspPage;
    }

    // 产品展现，PC端，通过搜索
    private void showProduct_pc(UICustomPage jspPage, String supCode, DataSet dataOut, UIComponent component,
                                boolean noLinkCard) throws UnsupportedEncodingException, DataValidateException, SupNotFindException, MalformedURLException {
        // PC product grid, built like showProduct with four differences: https is forced only on
        // beta or master servers, the card links directly with setUrl instead of saving history,
        // model items get a 型号 text tag, and the purchase price is shown before the list price.
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        items.getPages().setPageSize(25);

        int recordTally = items.map(getRequest(), DataRow.class, (row, source) -> {
            row.copyValues(source);
        }, true);
        // Zero mapped rows show the no-goods message.
        if (recordTally == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");

        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));

        String supCorpNo = this.getSupCorpNo(supCode);
        // Fallback picture for rows without a Mongo image.
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());

        // 读取Mongo中的商品图片
        MongoQuery mongo = new MongoQuery(this);
        // One Mongo query for all part records of the supplier.
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();

        UIGroupBox box = new UIGroupBox(component);
        box.setId("Board1");
        box.setCssClass("supPartList");
        for (DataRow item : items.getList()) {
            item.setValue("ImgUrl_", bookImg);
            if (mongo.locate("partCode_", item.getString("PartCode_"))) {
                List<Object> mainImages = mongo.assignList("mainImages_");
                if (mainImages != null && mainImages.size() > 0)
                    for (Object fileUrl : mainImages) {
                        String imgUrl = (String) fileUrl;
                        boolean isOnline = ServerConfig.isServerBeta() || ServerConfig.isServerMaster();
                        if (isOnline && imgUrl.startsWith("http://")) {
                            imgUrl = imgUrl.replace("http://", "https://");
                        }
                        item.setValue("ImgUrl_", imgUrl);
                        break;
                    }
            }

            UILazyLoadBlock401 bk102 = new UILazyLoadBlock401(box);
            int sales = item.getInt("SalesStatus_");
            UISpan img = null;
            // Status 1..4 map to the same tags as the phone grid.
            if (sales > 0) {// 增加销售状态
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
            if (item.getBoolean("LowerShelf_")) {// 增加下架提示
                lowerShelf = new UISpan();
                lowerShelf.setRole("sales");
                lowerShelf.setText("<i class='sales6'>下架</i>");
            }

            UISpan classify = null;
            if (item.getInt("Classify_") == 1) {// 增加型号制作
                classify = new UISpan();
                classify.setRole("sales-model");
                // The PC grid uses a 型号 text tag instead of the model icon.
                classify.setText("<i class='sales7'>型号</i>");
            }

            if (item.hasValue("ImgUrl_"))
                bk102.getProduct().setSrc(item.getString("ImgUrl_"));

            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            // The card links straight to productDetail without saving history.
            bk102.setUrl(url.getUrl());

            String entrustName = "";
            if (item.hasValue("EntrustName_"))
                entrustName = String.format("<em style='color:#888'>[%s]</em> ", item.getString("EntrustName_"));

            String spec = Utils.isEmpty(item.getString("Spec_")) ? ""
                    : "," + item.getString("Spec_");
            bk102.setTitle("%s%s %s%s%s%s", entrustName, img != null ? img.toString() : "",
                    lowerShelf != null ? lowerShelf.toString() : "", classify != null ? classify.toString() : "",
                    item.getString("Desc_"), spec);
            if (item.getInt("sales_") > 0)
                bk102.addImage("jui/phone/block401_003.png");
            if (noLinkCard) {
                bk102.getDescribe().setText(
                        String.format("库存量: <i>未开放 %s</i>", item.getString("Unit_")));
            } else {
                String stockText;
                if (!"".equals(item.getString("Stock_")))
                    stockText = String.format("库存量: <i>%s %s</i>", item.getString("Stock_"),
                            item.getString("Unit_"));
                else
                    stockText = String.format("库存量: <i>0 %s</i>", item.getString("Unit_"));

                if (item.getInt("Classify_") == 1) {
                    stockText = String.format("单位: <i>%s</i>", item.getString("Unit_"));
                }
                // Model items show only the unit.
                bk102.getDescribe().setText(stockText);
            }
            // Model items print stored price strings; others read the prices with getDouble.
            if (item.getInt("Classify_") == 1) {
                if (!"未授权".equals(item.getString("GoodUP_")))
                    bk102.getRemark()
                            .setText(String.format("进价<i>%s</i>&nbsp;&nbsp;售价<i style='color:#058FCA'>%s</i>", item.getString("OriUP_"),
                                    item.getString("ListUP_")));
                else
                    bk102.getRemark().setText(
                            String.format("售价<i>%s</i>", item.getString("ListUP_")));
            } else {
                if (!"未授权".equals(item.getString("GoodUP_")))
                    bk102.getRemark()
                            .setText(String.format("进价<i>%s</i>&nbsp;&nbsp;售价<i style='color:#058FCA'>%s</i>", item.getDouble("OriUP_", -2),
                                    item.getDouble("ListUP_", -2)));
                else
                    bk102.getRemark()
                            .setText(String.format("售价<i>%s</i>", item.getDouble("ListUP_", -2)));
            }
            String partCode = item.getString("PartCode_");

            // Model items get a hidden button and skip the cart wiring.
            if (item.getInt("Classify_") == 1) {
                bk102.getButton().setText(" ");
                bk102.getButton().setRole("hiddenButton");
                continue;
            }
            if (item.getDouble("OriUP_") != 0) {
                bk102.getButton().setText(" ");
            } else {
                bk102.getButton().setRole("hiddenButton");
            }
            // 帐套141004的无库存商品隐藏加入购物车按钮
            if ("141004".equals(supCorpNo) && !item.getBoolean("HasStock")) {
                bk102.getButton().setRole("hiddenButton");
            }

            // The URL-encoded part code and document type are passed to the client add function.
            bk102.getButton().setOnclick(String.format("addPartCode('%s', '%s')",
                    Utils.encode(partCode, StandardCharsets.UTF_8.name()),
                    TBType.DE.name()));
        }
    }

    //供应商选择
    public IPage selectSup() {
        // Switches to the supplier given as supCorpNo: it validates the supplier, drops the DE
        // shopping record, and redirects either to a plain page-name sourcePage or to mallIndex
        // with the new supplier code. Failures put a one-shot message in the TFrmProSearch buffer
        // and return to the list page, which shows it.
        UICustomPage jspPage = new UICustomPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            String sourcePage = getRequest().getParameter("sourcePage");
            // The card link's supCorpNo is read through jspPage.getValue with the buffer.
            String supCorpNo = jspPage.getValue(buff, "supCorpNo");
            if ("".equals(supCorpNo)) {
                // execute shows this message on the list page after the redirect.
                buff.setValue("msg", "供应商帐套不允许为空！");
                return new RedirectPage(this, "TFrmProSearch");
            }

            // validateSup returns SupCode_ for the corp number; a failure message goes back to the
            // list page.
            ServiceSign svr = ScmServices.TAppSupInfo.validateSup.callLocal(this,
                    DataRow.of("SupCorpNo_", supCorpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmProSearch");
            }
            String supCode = svr.dataOut().head().getString("SupCode_");

            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // The DE shopping record is deleted on each switch, so updateShop rebuilds it for the
            // new supplier when it finds none.
            shop.delete(TBType.DE);

            if (Utils.isNotEmpty(sourcePage) && sourcePage.matches("[\\w.]+(\\?.*)?"))
                return new RedirectPage(this, sourcePage);
            else
                return new RedirectPage(this, String.format("TFrmProSearch.mallIndex?code=%s", supCode));
        }
    }

    /**
     * Page for choosing which suppliers to follow: one checkbox per mailed supplier, checked when
     * the supplier is already in the follow list. The script file handles the clicks.
     */
    public IPage showMoreSup() throws DataValidateException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch", "选择供应商");
        header.setPageTitle("设置关注供应商");
        UIFooter footer = jspPage.getFooter();
        footer.addButton("返回", "TFrmProSearch");
        jspPage.addScriptFile("js/pur/TFrmProSearch_showMoreSup.js");
        jspPage.addScriptCode(html -> html.println("page_main();"));
        // Followed suppliers come from the Mongo book info, restricted to mailed suppliers.
        DataSet dataFollow = getSupFollow();
        DataSet dataMail = getSupMail();
        UIGroupBox box = new UIGroupBox(jspPage.getContent());
        dataMail.first();
        while (dataMail.fetch()) {
            Block114 b114 = new Block114(box);
            b114.getLabel().setText(dataMail.getString("ShortName_"));
            b114.getCheckBox().setValue(dataMail.getString("VineCorp_"));
            // locate by VineCorp_ decides whether this supplier is already followed.
            if (dataFollow.locate("VineCorp_", dataMail.getString("VineCorp_")))
                b114.getCheckBox().setChecked(true);
            // recNo makes each checkbox id unique, and the label's for attribute points at it.
            String checkBoxID = "corpNo" + dataMail.recNo();
            b114.getCheckBox().setId(checkBoxID);
            b114.getLabelBox().setForid(checkBoxID);
            b114.getLabelBox().setText("关注");
        }

        return jspPage;
    }

    /**
     * 设置关注供应商
     *
     * @throws IOException
     */
    public void setFollow() throws IOException {
        // Adds or removes corpNo in this company's loveList_ set in Mongo, creating the book
        // record when missing. An empty corpNo gets a JSON error; otherwise the reply is plain
        // text naming the corp and the result.
        PrintWriter out = getResponse().getWriter();
        Map<String, Object> result = new HashMap<>();
        String corpNo = getRequest().getParameter("corpNo");
        // Only the empty string is rejected here.
        if ("".equals(corpNo)) {
            result.put("msg", "供应商帐套不允许为空！");
            out.print(new Gson().toJson(result));
            return;
        }
        // Only the exact text "true" follows; any other value, or none, unfollows.
        boolean isFollow = "true".equals(getRequest().getParameter("follow"));

        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getBookInfo());
        mongo.add("where corpNo_='%s'", getCorpNo());
        mongo.open();

        // With no record for this company a new one is appended holding corpNo_.
        if (mongo.eof()) {
            mongo.append();
            mongo.setValue("corpNo_", getCorpNo());
        }
        // Held as a set, so following twice keeps one entry and removing an absent id changes
        // nothing.
        Set<Object> items = mongo.assignSet("loveList_");
        mongo.edit();
        if (isFollow) {
            items.add(corpNo);
        } else {
            items.remove(corpNo);
        }
        // The whole set is written back and posted.
        mongo.setValue("loveList_", items);
        mongo.post();
        // corpNo is HTML-escaped before it is echoed in the reply.
        out.print(String.format("【%s】 %s！", escapeHtml(corpNo), (isFollow ? "关注成功" : "已取消关注")));
    }

    /**
     * Merges the linked and mailed suppliers: all link rows come first, then each mail row whose
     * VineCorp_ is not already present, so a supplier listed in both appears once.
     */
    private DataSet getSupInfo() throws DataValidateException {
        DataSet dataLink = getSupLink();
        DataSet dataMail = getSupMail();
        while (dataMail.fetch()) {
            if (!dataLink.locate("VineCorp_", dataMail.getString("VineCorp_"))) {
                dataLink.append();
                dataLink.copyRecord(dataMail.current());
            }
        }
        return dataLink;
    }

    /**
     * Linked suppliers from the local service; a failure becomes DataValidateException with the
     * service message.
     */
    private DataSet getSupLink() throws DataValidateException {
        var svr = ScmServices.TAppSupInfo.getSupLink.callLocal(this);
        if (svr.isFail()) {
            throw new DataValidateException(svr.message());
        }
        return svr.dataOut();
    }

    /**
     * Mailed suppliers; a failure becomes DataValidateException.
     */
    private DataSet getSupMail() throws DataValidateException {
        var svr = ScmServices.TAppSupInfo.getSupMail.callLocal(this);
        if (svr.isFail()) {
            throw new DataValidateException(svr.message());
        }
        DataSet dataOut = svr.dataOut();
        // The row for this company itself is removed, so it never lists itself as a supplier;
        // locate finds the first match only.
        if (dataOut.locate("VineCorp_", getCorpNo()))
            dataOut.delete();
        return dataOut;
    }

    /**
     * Rows for the followed suppliers: ids in Mongo loveList_ are matched against the mailed
     * suppliers, and ids with no mail row are dropped. No record or an empty set gives an empty
     * DataSet.
     */
    private DataSet getSupFollow() throws DataValidateException {
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getBookInfo());
        mongo.add("where corpNo_='%s'", getCorpNo());
        mongo.open();
        if (mongo.eof()) {
            return new DataSet();
        }
        Set<Object> items = mongo.assignSet("loveList_");
        if (items == null || items.size() == 0)
            return new DataSet();
        DataSet dataMail = getSupMail();
        DataSet dataFollow = new DataSet();

        // Rows follow the set's iteration order, not the mail order.
        for (Object corpNo : items) {
            if (dataMail.locate("VineCorp_", corpNo)) {
                dataFollow.append();
                dataFollow.copyRecord(dataMail.current());
            }
        }
        return dataFollow;
    }

    /**
     * 建立询价单，若已有记录且供应商相同，则直接返回
     *
     * @throws DataValidateException
     * @throws SupNotFindException
     */
    private void updateShop(AbstractPage jspPage, ShoppingImpl shop, String supCode) throws DataValidateException, SupNotFindException {
        // Ensures the DE shopping record belongs to supCode. When a record exists and the buffered
        // supplier code matches, nothing is done. Otherwise it saves the code, resets search
        // filters, and either refreshes the user's newest draft DE document on the supplier side
        // or appends a new one, then writes the document number and line count to the shop and the
        // TFrmTranDE.modify buffer. Service failures throw DataValidateException.
        String supCorpNo = getSupCorpNo(supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        // The early return needs both a record and an unchanged code; a supplier switch or a
        // missing record falls through to the sync.
        if (record != null && supCode.equals(this.getSupCode(jspPage))) {
            return;
        }
        RemoteToken config = new RemoteToken(this, supCorpNo);
        // 切换供应商后，向询价单查询下
        setSupCode(supCode);

        // 重置商品搜索条件
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            // Resets the brand and sets searchText to "*"; getProductInfo reads the "searchText"
            // key.
            buff.setValue("brand", "");
            buff.setValue("searchText", "*");
        }
        DataRow headIn = new DataRow();
        // Looks for this customer corp's draft (Status_ 0) documents made by this user, asking for
        // at most one.
        headIn.setValue("CusCorpNo_", getCorpNo());
        headIn.setValue("Status_", 0);
        headIn.setValue("MaxRecord_", 1);
        headIn.setValue("AppUser_", getUserCode());
        var svrSearch = TradeServices.TAppTranDE.search.callRemote(config, headIn);
        if (svrSearch.isFail()) {
            throw new DataValidateException(svrSearch.message());
        }
        DataSet dataSearch = svrSearch.dataOut();
        // A found draft is reused rather than a new one appended.
        if (!dataSearch.eof()) {
            String tbNo = dataSearch.getString("TBNo_");
            // 先载入这张单的内容
            var svrDownload = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of(
                    "TBNo_", tbNo));
            if (svrDownload.isFail()) {
                throw new DataValidateException(svrDownload.message());
            }
            DataSet dataDetail = svrDownload.dataOut();

            // 再将单据和明细同时更新到远端
            DataSet dataIn = new DataSet();
            // The downloaded document is sent back with a new date, so the old draft is brought up
            // to date on the supplier side.
            dataIn.appendDataSet(dataDetail, true);
            dataIn.head().setValue("TBDate_", new FastDate());
            // The receive date is three days after today; a document synced on the 10th gets the
            // 13th.
            dataIn.head().setValue("ReceiveDate_", new FastDate().inc(Datetime.DateType.Day, 3));
            dataIn.head().setValue("operator_", getUserCode());
            var svrModify = TradeServices.TAppTranDE.modify.callRemote(config, dataIn);
            if (svrModify.isFail()) {
                throw new DataValidateException(svrModify.message());
            }

            // 当同步完状态后，需要再次从远端下载，以刷新最新状态
            var svrRefresh = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of(
                    "TBNo_", tbNo));
            if (svrRefresh.isFail()) {
                throw new DataValidateException(svrRefresh.message());
            }

            // 将单据编号及明细笔数写入配置档
            shop.write(TBType.DE, tbNo, svrRefresh.dataOut().size());

            // Stores the reused document number for TFrmTranDE.modify.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
                buff.setValue("tbNo", tbNo);
            }
        } else {
            // No draft found: a new document is appended for this customer corp and user, and the
            // shop record starts with 0 lines.
            var svrAppend = TradeServices.TAppTranDE.append.callRemote(config, DataRow.of(
                    "CusCorpNo_", getCorpNo(),
                    "operator_", getUserCode()));
            if (svrAppend.isFail()) {
                throw new DataValidateException(svrAppend.message());
            }
            String tbNo = svrAppend.dataOut().head().getString("TBNo_");
            // 将产生的单据编号写入配置档
            shop.write(TBType.DE, tbNo, 0);
            // 记录当前询价单号，以便打开录入数据
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
                // Stores the new document number for TFrmTranDE.modify.
                buff.setValue("tbNo", tbNo);
            }
        }
    }

    /**
     * Stores the chosen supplier code in the TFrmTranDE.SupCode buffer; null or empty is rejected
     * with DataValidateException.
     */
    private void setSupCode(String supCode) throws DataValidateException {
        if (supCode == null || "".equals(supCode))
            throw new DataValidateException("上游供应商代码不允许为空！");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            // 28800 seconds is 8 hours, after which the buffered code expires.
            buff.setExpires(28800);
            buff.setValue("supCode", supCode);
        }
    }

    /**
     * Reads back the supplier code saved by setSupCode; updateShop and the detail pages depend on
     * it.
     */
    private String getSupCode(AbstractPage jspPage) {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            return jspPage.getValue(buff, "supCode");
        }
    }

    /**
     * Maps this company's supplier code to the supplier's corp number.
     */
    private String getSupCorpNo(String supCode) throws DataValidateException, SupNotFindException {
        return MySupCorpInfo.getSupCorpNo(this, getCorpNo(), supCode);
    }

    /**
     * Returns the customer link card for this supplier; every caller treats an empty string as
     * 'not authorised' and masks the purchase price.
     */
    private String getLinkCard(String supCorpNo) {
        return CrmTools.getLinkCard(this, supCorpNo, getCorpNo());
    }

    /**
     * Lists goods for a query rebuilt from the TFrmProSearch buffer. pattern selects the filter:
     * 促销 with a salesStatus uses the 99 and 98 rules, 品牌 filters on brand, and 类别 sends each class
     * level that is neither empty nor "*". Exceptions only set the message and are not logged.
     */
    public IPage getProductInfo() {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addScriptCode(html -> html.println("recoverHistory_new('main', 'productInfo_%s')", getCorpNo()));
        try {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
                String searchText = jspPage.getValue(buff, "searchText");
                String supCode = jspPage.getValue(buff, "supCode");
                String brand = jspPage.getValue(buff, "brand");
                String class1 = jspPage.getValue(buff, "class1");
                String class2 = jspPage.getValue(buff, "class2");
                String class3 = jspPage.getValue(buff, "class3");
                String salesStatus = jspPage.getValue(buff, "salesStatus");
                String pattern = jspPage.getValue(buff, "pattern");
                // An empty text becomes "*".
                if ("".equals(searchText))
                    searchText = "*";
                DataRow headIn = new DataRow();
                headIn.setValue("SearchText_", searchText);
                headIn.setValue("SupCode_", supCode);
                // salesStatus counts only together with pattern 促销; for example pattern 促销 with
                // status 98 sends only PartViewTop_.
                if (!"".equals(salesStatus) && "促销".equals(pattern)) {
                    if ("99".equals(salesStatus))
                        headIn.setValue("sales_", 1);
                    else if ("98".equals(salesStatus))
                        headIn.setValue("PartViewTop_", true);
                    else
                        headIn.setValue("SalesStatus_", salesStatus);
                } else if ("品牌".equals(pattern)) {
                    // Under pattern 品牌 the brand is sent even when empty.
                    headIn.setValue("Brand_", brand);
                } else if ("类别".equals(pattern)) {
                    // "*" means 'any', so with class1 "*" and class2 "X" only Class2_ X is sent.
                    if (!"".equals(class1) && !"*".equals(class1))
                        headIn.setValue("Class1_", class1);
                    if (!"".equals(class2) && !"*".equals(class2))
                        headIn.setValue("Class2_", class2);
                    if (!"".equals(class3) && !"*".equals(class3))
                        headIn.setValue("Class3_", class3);
                }
                // No CusType_ is sent on this page.
                var svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                DataSet dataOut = svr.dataOut();
                // 若未授权，将不显示价格
                boolean noLinkCard = "".equals(getLinkCard(getSupCorpNo(supCode)));
                // Masks the purchase price without a link card.
                if (noLinkCard) {
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
                uiProductBox.setCssClass("mallIndexList");
                // "productInfo_<corp>" is the history key restored by the page script.
                showProduct(jspPage, supCode, dataOut, uiProductBox, noLinkCard, "productInfo_" + getCorpNo(), "getProductInfo");
            }
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
        }
        return jspPage;
    }

    /**
     * 根据商品编号查询商品的详细信息
     *
     * @return page
     */
    public IPage productDetail() throws Exception {
        // PC product detail page. It loads the part, its Mongo images, its promotion documents,
        // model options and child parts for Classify_ 1, and favourites, then lays out images,
        // prices, promotion packs and cart controls. A submitted search redirects to
        // commoditySearch.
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
        // The supplier code comes from the TFrmTranDE.SupCode buffer, not from the supCode request
        // parameter.
        try {
            supCode = this.getSupCode(jspPage);
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            return jspPage;
        }
        // The buffer name is the class simple name, "TFrmProSearch".
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), TFrmProSearch.class.getSimpleName())) {
            String searchText = getRequest().getParameter("searchBox");    // 输入框中的文本信息
            String submit = getRequest().getParameter("submit");    // 是否点击搜索图标
            // 判断是否点击搜索，进入搜索页面
            if (submit != null) {
                // A search from the detail page saves the text and moves to commoditySearch with
                // submit=true.
                buff.setValue("searchBox", searchText);
                return new RedirectPage(this, String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));
            }
            // The supplier corp number keys the Mongo image lookup and the favourites calls.
            String supVineCorp = this.getSupCorpNo(supCode);
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // May be null; the cart button below then stays off.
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
            // Queries the single part by SupPart_; failure ends the page with the message.
            if (svrPart.isFail()) {
                jspPage.setMessage(svrPart.message());
                return jspPage;
            }
            var dsPart = svrPart.dataOut();
            // No row means the supplier does not share this part with the customer.
            if (dsPart.eof()) {
                jspPage.setMessage("未查询到上游商品，请确认上游是否授权");
                return jspPage;
            } else {
                // Code_, BoxNum_ and BoxUnit_ are the names the client scripts read from the
                // record.
                dsPart.setValue("Code_", partCode);
                dsPart.setValue("BoxNum_", dsPart.getString("Rate1_"));
                dsPart.setValue("BoxUnit_", dsPart.getString("Unit1_"));
                // A push month of "0" or empty shows as （未知）.
                if ("0".equals(dsPart.getString("PushMonth_")) || "".equals(dsPart.getString("PushMonth_")))
                    dsPart.setValue("PushMonth_", "（未知）");
            }
            boolean hasStock = dsPart.getBoolean("HasStock");
            // The current row is exposed to the page as "record".
            jspPage.add("record", dsPart.current());

            DataSet dataOption = new DataSet();
            // 配件显示区
            DataGrid grid = new DataGrid(null);
            // Model items (Classify_ 1) parse their Option_ JSON and load their child parts
            // (Classify_ 2 under this Marque_) into the grid.
            if (dsPart.getInt("Classify_") == 1) {
                dataOption.setJson(dsPart.getString("Option_"));
                LocalService svrPartList = new LocalService(this, CrmServices.TAppSupPartInfo.getSupPartList.id());
                svrPartList.dataIn().head().setValue("SupCode_", supCode);
                svrPartList.dataIn().head().setValue("Marque_", dsPart.getString("PartCode_"));
                svrPartList.dataIn().head().setValue("Classify_", 2);
                if (!svrPartList.exec()) {
                    jspPage.setMessage(svrPartList.message());
                    return jspPage;
                }
                // Every child part starts with a quantity of 0 in the grid.
                for (DataRow record : svrPartList.dataOut())
                    record.setValue("Num_", 0);
                grid = getGrid(jspPage, svrPartList.dataOut(), supCode);
            }
            //从mongoDB中获取商品图片
            List<Object> mainImages = null;
            List<Object> otherImages = null;
            MongoQuery mongoQuery = new MongoQuery(this);
            mongoQuery.add("select * from %s", MongoTable.getPartInfo());
            // Part and corp codes are passed through safeString before they go into the query
            // text.
            mongoQuery.add("where corpNo_='%s' and partCode_='%s'", Utils.safeString(supVineCorp),
                    Utils.safeString(partCode));
            mongoQuery.open();
            // With no Mongo record both image lists stay null and the placeholders below are
            // shown.
            if (!mongoQuery.eof()) {
                mainImages = mongoQuery.assignList("mainImages_");
                otherImages = mongoQuery.assignList("otherImages_");
            }

            // 获取商品的促销单据
            var supCorpNo = this.getSupCorpNo(supCode);
            var token = new RemoteToken(this, supCorpNo);
            // Promotion documents that include this part for this customer; isFail sends the
            // failure text to setMessage and the page returns.
            var svrSPDetail = PdmServices.TAppTranSP.GetSupSPPart.callRemote(token,
                    DataRow.of("CusCorpNo_", this.getCorpNo(), "PartCode_", partCode));
            if (svrSPDetail.isFail(jspPage::setMessage))
                return jspPage;
            var dsSP = svrSPDetail.dataOut();
            // Insertion order keeps the packs in the order the service returned them.
            Map<String, DataSet> items = new LinkedHashMap<>();
            while (dsSP.fetch()) {
                // 取出每张单据的SalesPromotion信息
                var tbNo = dsSP.getString("TBNo_");
                // One remote detail call per promotion document.
                var svrSPOut = PdmServices.TAppTranSP.GetSupSPDetail.callRemote(token, DataRow.of("CusCorpNo_", this.getCorpNo(), "TBNo_", tbNo));
                if (svrSPOut.isFail(jspPage::setMessage))
                    return jspPage;
                DataSet dataOut = svrSPOut.dataOut();
                // 把头里的备注信息，做为Subject
                var subject = dataOut.head().getString("Subject_");
                var remark = dataOut.head().getString("Remark_");
                // A non-empty Remark_ replaces Subject_ as the pack description.
                dataOut.head().setValue("Subject_", "".equals(remark) ? subject : remark);
                // 清理非本商品的明细记录
                if (dataOut.head().getInt("SPType_") == 0) {
                    // For single-item discounts (SPType_ 0) only this part's lines are kept.
                    while (dataOut.fetch()) {
                        if (!partCode.equals(dataOut.getString("PartCode_")))
                            dataOut.delete();
                    }
                }
                items.put(tbNo, dataOut);
            }
            Boolean shoppingCart = false;
            // The cart is offered only for non-model parts with a DE record and a non-zero
            // purchase price, and for supplier 141004 only when the part has stock.
            if (dsPart.getInt("Classify_") != 1 && shopRecord != null && dsPart.getDouble("OriUP_") != 0) {
                // 当商品不是配件，且有购物车采购单且非断货状态下，允许加入购物车
                if (!"141004".equals(supCorpNo) || hasStock)
                    shoppingCart = true;
            }
            // Without model options a hidden pre-checked chkPartCode carries the part code for the
            // client add script.
            if (dataOption.eof()) {
                // 无配件时隐藏 单多个复选框
                UIInput chkPartCode = new UIInput(jspPage.getContent());
                chkPartCode.setName("chkPartCode").setValue(dsPart.getString("Code_")).setInputType("checkbox");
                chkPartCode.setChecked(true);
            }

            // The search bar posts to commoditySearch.
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.commoditySearch");

            // getDataOutElseThrow throws when the class call fails, ending the page through the
            // method's throws clause.
            var partData = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(token).getDataOutElseThrow();
            DataSet partClass = new DataSet();
            partClass.appendDataSet(partData);
            partClass.first();
            while (partClass.fetch()) {
                // The first five classes become hot words.
                if (partClass.recNo() <= 5)
                    searchTitle.addHot(partClass.getString("Class1_"));
            }

            //商品详情页面的js
            UIGroupBox content = new UIGroupBox(jspPage.getContent());
            content.setId("content");
            UIDiv initBox = new UIDiv(content);
            initBox.setId("initBox");
            UIScript script = new UIScript(content);
            // The script creates the productDetail client object, draws it into initBox and loads
            // it.
            script.add("var pd = new productDetail();");
            script.add("pd.repaint('initBox');");
            script.add("pd.load(false);");

            UIDiv partDetail = new UIDiv(content);
            partDetail.setCssClass("partDetail");
            //商品主图
            UIDiv part = new UIDiv(partDetail);
            part.setCssClass("partBox");
            // Main images go into the zoom box; without any, a 暂无商品主图 placeholder is shown.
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
            // SalesStatus_ 1..4 pick the tag in brackets; any other value shows 普通.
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
            // Model items print the stored price text; others show the price rounded with
            // Utils.roundTo.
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
            // The entrusting company line appears only when EntrustName_ has a value.
            if (dsPart.current().hasValue("EntrustName_"))
                new UISpan(infoList).setText("所属企业：<i>" + dsPart.getString("EntrustName_") + "</i>");
            //查看当前商品是否已经收藏

            ServiceSign svrCollect = CrmServices.TAppCusShareBrand.collectDownload.callLocal(this,
                    DataRow.of("SupCorpNo_", supVineCorp, "PartCode_", partCode));

            // For model items the fieldset holds the goods and accessories tabs, the option
            // buttons and the child grid.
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
                if (!dataOption.eof()) {
                    dataOption.first();
                    while (dataOption.fetch()) {
                        Boolean isAccess = false;
                        UIDiv options = new UIDiv(null);
                        // Option names in accessList mark accessory options and make the 配件 tab
                        // visible.
                        if (accessList.contains(dataOption.getString("Name_"))) {
                            showAccess = true;
                            isAccess = true;
                        }
                        options.setCssClass("option").setId(String.format("option%s", dataOption.recNo()));
                        if (isAccess)
                            options.setCssClass("option hideOption");
                        new UILabel(options).setFor(String.format("property_%s", dataOption.getString("Name_"))).setText(dataOption.getString("Name_") + "：");
                        // Option_ is a comma list, so "红,蓝" gives two buttons, each carrying the
                        // option name as its value.
                        for (String optionValue : dataOption.getString("Option_").split(",")) {
                            new UIButton(options).setText(optionValue).setValue(dataOption.getString("Name_"));
                        }
                        // Options after the fifth each go into a separate marque-more box; the 展开↓
                        // tip is added right after the fifth.
                        if (dataOption.recNo() > 5) {
                            UIDiv marqueMore = new UIDiv(marqueBox);
                            marqueMore.setCssClass("marque-more");
                            options.setOwner(marqueMore);
                            continue;
                        }
                        options.setOwner(marqueBox);
                        if (dataOption.recNo() == 5) {
                            new UISpan(marqueBox).setText("展开↓").setCssClass("marque-more-tips");
                        }
                    }
                }
                // Without any accessory option the tabs get parts_hide.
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
                // collectDownload succeeding means the part is already a favourite, so the button
                // offers cancel instead of add.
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
                // postPartSubList adds the chosen child parts to the DE document.
                addShopCard.setCssClass("addShopButton").setCssProperty("onclick", String.format("postPartSubList(\"%s\")", TBType.DE.name()));
                fieldset.addLine(operateBox);

                jspPage.addScriptCode(html -> {
                    html.println("$('#grid').removeClass('scrollArea');");
                });
            }

            // Each promotion document becomes its own section.
            if (items.size() > 0) {
                String industryCode = OurInfoList.getIndustryCode(this.getCorpNo());
                items.forEach((key, tbData) -> {
                    UIDiv sectionBox = new UIDiv(partDetail);
                    UISection section = new UISection(sectionBox);

                    UIDiv partTitle = new UIDiv(section);
                    partTitle.setCssClass("discountTitle");
                    // SPType_ "0" is a single-item discount; anything else is shown as a
                    // combination pack.
                    if ("0".equals(tbData.head().getString("SPType_"))) {
                        new UISpan(partTitle).setText("促销包：单项打折");

                        tbData.first();
                        // For the YJ003 industry code the pack is added by part code; otherwise by
                        // the line number It_ of the first detail row.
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
                        // Discount_ of the first remaining line, which is this part's line.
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

                        // The combination pack is added as a whole, identified only by source
                        // type, target type and document number.
                        new UISpan(partTitle).setText("促销包：组合优惠 %s", String.format("<a href='javascript:shop_addTBNo(%s)'>加入促销包</a>", json));

                        //折扣
                        UIDiv contents = new UIDiv(section);
                        contents.setCssClass("contents");

                        new UISpan(contents).setText("促销说明：%s", tbData.head().getString("Subject_"));
                        tbData.first();
                        while (tbData.fetch()) {
                            UISpan spanItem = new UISpan(contents);
                            String spanText = String.format("品名规格： %s，%s 单位： %s，单价：%s", tbData.getString("Desc_"), tbData.getString("Spec_"), tbData.getString("Unit_"), tbData.getString("OriUP_"));
                            // Free lines (IsSpare_) get a red (送) mark.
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
                // The favourite button here is only for Classify_ below 1; model items get theirs
                // inside the fieldset.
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

            // The quantity box starts at 1.0 and the cart link posts the chosen quantity to the DE
            // document.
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
                // cartBtnBox only joins the page here, so without the cart it is never shown.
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
            var svrCollectList = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                    DataRow.of("SupCode_", supCode, "Type_", "detail", "Classify_", 1, "IsCollect_", true));
            // searchText is defaulted to "*" but not used afterwards.
            if ("".equals(searchText)) {
                searchText = "*";
            }

            // Favourites list of this supplier; failure ends the page with the message.
            if (svrCollectList.isFail()) {
                jspPage.setMessage(svrCollectList.message());
                return jspPage;
            } else {
                var dataOut = svrCollectList.dataOut();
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
            // Other images are listed as is; without any, a placeholder is shown.
            if (otherImages != null && otherImages.size() > 0) {
                for (var imgUrl : otherImages)
                    new UIImage(imageList).setSrc(String.valueOf(imgUrl));
            } else {
                new UIDiv(imageList).setText("暂无商品实物图片").setCssClass("noData");
            }
        }
        // A separate buffer under "TFrmProSearch.productDetail" holds this page's one-shot
        // message.
        try (MemoryBuffer savedBuff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.productDetail")) {
            String msg = jspPage.getValue(savedBuff, "msg");
            String searchText = jspPage.getValue(savedBuff, "searchBox");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                savedBuff.setValue("msg", "");
            }
            String submit = getRequest().getParameter("submit");
            // Without a submit the page is returned; with one the text is saved and the user moves
            // to commoditySearch.
            if (submit == null)
                return jspPage;
            savedBuff.setValue("searchBox", searchText);
            return new RedirectPage(this, "TFrmProSearch.commoditySearch");
        }
    }

    /**
     * Phone product detail page. It loads the part, its Mongo images and promotions, syncs the DE
     * record for the cart count, and builds a bottom bar with favourite, cart and add buttons, a
     * slider, basic info, model options and child grid for Classify_ 1, promotion packs and other
     * images.
     */
    public IPage productDetail_phone() throws DataValidateException, SupNotFindException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        // The second left entry goes back one step in browser history.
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
            // The optionBoxMore toggle shows or hides the options past the fifth and switches
            // between 展开↓ and 收起↑.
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
            // On Android each viewer canvas also gets pinch zoom between 0.5 and 5.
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
            // The supplier code comes from the TFrmTranDE.SupCode buffer.
            supCode = getSupCode(jspPage);
        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            return jspPage;
        }
        // 获取当前点击的货号
        String partCode = getRequest().getParameter("partCode");
        // 下面两个方法为初始化必须方法
        jspPage.addScriptCode(html -> {
            // The slider and the checkbox handling start on page load.
            html.println("initSwiper();");
            html.println("trCheck();");
        });
        // 调用原有服务完成数据查询
        String supCorpNo = getSupCorpNo(supCode);
        // Queries the single part; failure ends the page with the message.
        ServiceSign svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this,
                DataRow.of("SupCode_", supCode, "SupPart_", partCode));
        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }
        DataSet ds2 = svr.dataOut();
        // No row means the part is not shared with this customer.
        if (ds2.eof()) {
            jspPage.setMessage("未查询到上游商品，请确认上游是否授权");
            return jspPage;
        }

        // Feeds the 141004 stock rule for the add button.
        boolean hasStock = ds2.getBoolean("HasStock"); // 上游是否有库存
        List<Object> mainImages = null;
        List<Object> otherImages = null;
        String supVineCorp = getSupCorpNo(supCode);
        //mongodb图片查询
        MongoQuery ds = new MongoQuery(this);
        ds.add("select * from %s", MongoTable.getPartInfo());
        ds.add("where corpNo_='%s' and partCode_='%s'", Utils.safeString(supVineCorp), Utils.safeString(partCode));
        // Images come from the supplier's Mongo part record.
        ds.open();
        if (!ds.eof()) {
            mainImages = ds.assignList("mainImages_");
            otherImages = ds.assignList("otherImages_");
        }

        // 如果为单件商品，则自动勾选货号
        if (ds2.getInt("Classify_") != 1) {
            // Non-model parts get a pre-checked chkPartCode so the add script knows which part to
            // add.
            UICheckBox box = new UICheckBox(jspPage.getContent());
            box.setChecked(true);
            box.setName("chkPartCode");
            box.setRole("chkPartCode");
            box.setValue(partCode);
        }
        // 加入购物车
        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // Syncs the DE record so the cart badge count is current.
        updateShop(jspPage, shop, supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        UIGroupBox uiFooter = new UIGroupBox(jspPage.getContent());
        uiFooter.setCssClass("footer-box");
        Block117 block117 = new Block117(uiFooter);
        String shopNums;
        // A count of 0 leaves an empty badge element for the client script to fill later.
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
            // Parts with Classify_ below 2 get a favourite button that shows the current favourite
            // state.
            if (svrCollect.isOk()) {
                collect = block117.addUrl(String.format("<img src='%s'/><span>已收藏</span>", ImageConfig.shopping_collected()),
                        String.format("cancelCollect(this, \"%s\")", partCode));
            } else {
                collect = block117
                        .addUrl(String.format("<img src='%s'/><span>收藏</span>", ImageConfig.shopping_collect()),
                                String.format("addCollect(this, \"%s\")", partCode));
            }
            collect.setCssClass("collectBtn");
        }
        // The cart button opens the page the shop returns for this record.
        UISpan shopCarBtn = block117
                .addUrl(String.format("<img src='%s' />购物车%s", ImageConfig.shoppingCart(), shopNums),
                        String.format("window.location.href=\"%s\"", shop.getShopPage(record)));
        if (ds2.getInt("Classify_") < 2) {
            shopCarBtn.setCssClass("shopCarBtn");
        }
        // Model items add their chosen child parts; other items get an add button only when the
        // purchase price is non-zero and, for supplier 141004, stock exists.
        if (ds2.getInt("Classify_") == 1) {//加入购物车按钮 针对套装加入购物车
            block117.addUrl("加入购物车", String.format("postPartSubList_phone(\"%s\")", TBType.DE.name()));//加入购物车
        } else if (!(ds2.getDouble("OriUP_") == 0) && !("141004".equals(supCorpNo) && !hasStock)) {//普通商品加入购物车按钮
            block117.addUrl("加入购物车", String.format("postPartCode(false, false, \"%s\")", TBType.DE.name()));//加入购物车
        }
        // Main images are shown in the slider after the http to https upgrade; without any, a
        // notice is shown.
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
        // Basic info block: company, brand, class path, name and spec, then both prices.
        bk115_1.getTitle().setText("商品描述");
        UIGroupBox shopInfo = new UIGroupBox(jspPage.getContent());
        shopInfo.setCssClass("shopInfo");
        // The company line appears only when EntrustName_ has a value.
        if (ds2.current().hasValue("EntrustName_")) {
            UIGroupBox line6 = new UIGroupBox(shopInfo);
            new UISpan(line6).setText(
                    String.format("所属企业：<i style='color:#333;'>%s</i>", ds2.getString("EntrustName_")));
        }
        UIGroupBox line1 = new UIGroupBox(shopInfo);
        new UISpan(line1).setText(String.format("商品品牌：<i style='color:#666;'>%s</i>", ds2.getString("Brand_")));
        UIGroupBox line2 = new UIGroupBox(shopInfo);
        // Class levels are joined by commas and empty levels skipped, so "A", "", "C" gives "A,C".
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
        // Prices are shown as stored strings.
        new UISpan(line5).setText(String.format("进货价：<i style='color:#f20000;'>%s</i>", ds2.getString("OriUP_")));
        new UISpan(line5).setText(String.format("零售价：<i style='color:#f20000;'>%s</i>", ds2.getString("ListUP_")));
        // Model items add the tab header, the option form and the child grid.
        if (ds2.getInt("Classify_") == 1) {//套装商品下部分料件展示
            //套装主件与配件切换按钮
            Block115 bk115_2 = new Block115(jspPage.getContent());
            bk115_2.setCssClass("tabs");
            StringBuilder sb = new StringBuilder();
            sb.append("<i class='children tabs-select' onclick=\"select('.children', false)\">商品列表</i>");
            sb.append("<i class='parts' onclick=\"select('.parts', true)\">配件</i>");
            bk115_2.getTitle().setText(sb.toString());

            DataSet option = new DataSet();
            // Option_ on the part holds a JSON data set of option names and comma-separated
            // values.
            option.setJson(ds2.getString("Option_"));
            UIForm form = new UIForm(jspPage.getContent());
            form.setId("form1");
            while (option.fetch()) {//套装尺码颜色分类
                // Options past the fifth get the option-more class, which the toggle script shows
                // or hides.
                if (option.recNo() > 5) {
                    new UIText(form).setText("<div class='children-list option-more'>");
                    String name = option.getString("Name_");
                    new UIText(form).setText(String.format("<label for='property_%s'>%s：</label><div>", name, name));
                    for (String item : option.getString("Option_").split(",")) {
                        // Each value becomes a button; the record number and option name go to the
                        // ButtonField arguments.
                        new ButtonField(form, item, "" + option.recNo(), option.getString("Name_")).setType("button");
                    }
                } else {
                    // The 展开↓ toggle is placed just before the fifth option.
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
                // Closes the two divs opened for this option.
                new UIText(form).setText("</div></div>");
            }
            // Child parts of the model (Classify_ 2 under this part's Marque_); failure ends the
            // page.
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
            // initMarque binds the option form, and the goods tab is selected first.
            jspPage.addScriptCode(html -> {
                html.println("initMarque('%s');", form.getId());
                html.println("select('.children', false);");
            });
        }
        // 如果为商品相关的促销组合，则显示在这里
        RemoteToken config = new RemoteToken(this, supCorpNo);
        // Promotion documents that include this part; failure ends the page.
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
            // A document without detail rows is skipped.
            if (dsDetail.eof()) {
                continue;
            }
            // Single-item discount: only this part's lines remain and one pack block is drawn; the
            // continue skips the combination layout.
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
                // Double quotes are swapped for single quotes so the JSON fits inside the
                // double-quoted onclick attribute; {"tbNo":"X"} becomes {'tbNo':'X'}.
                bk116_1.getButton().setOnclick(String.format("shop_addTBNo(%s)", json));
                // 折扣
                Block106 bk106_8 = new Block106(jspPage.getContent());
                // Discount of the first remaining line, which is this part's.
                bk106_8.getContent().setText(String.format("当前商品折扣: %s", dsDetail.getString("Discount_")));
                String subject = dsDetail.head().getString("Subject_");
                String remark = dsDetail.head().getString("Remark_");
                // 备注
                new Block106(jspPage.getContent()).getContent()
                        .setText(String.format("促销说明：%s", "".equals(remark) ? subject : remark));
                // Skips the combination layout below.
                continue;
            }

            // 如果该促销活动为组合优惠
            Block116 bk116_2 = new Block116(jspPage.getContent());
            // Combination pack: the button adds the whole document and each line is listed.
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
                // Free lines get a red (送) mark.
                if (dsDetail.getBoolean("IsSpare_")) {
                    content += "<font color='red'>（送）</font>";
                }
                new Block106(jspPage.getContent()).getContent().setText(content);
                // A separator follows every line except the last.
                if (dsDetail.recNo() != dsDetail.size()) {
                    new Block106(jspPage.getContent()).getContent().setText("---------------------");
                }
            }
        }

        // 实物图
        if (otherImages != null && otherImages.size() > 0) {
            // Other images get their own header and gallery, with the http to https upgrade.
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
            // One-shot message from the productDetail buffer, cleared once shown.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Fills an EasyDetail_Recoder from a part row: plain fields are copied, SalesStatus_ 1 to 4
     * set the new, hot, special and classic flags, a non-empty TBNo_ marks a promotion, and sales_
     * above zero sets the sales flag.
     */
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

    /**
     * Company profile page for the corp number in the request: basic data from OurInfoList, the
     * authentication state, and certificate images from Mongo.
     */
    public IPage showOurInfo() throws DataValidateException, ServiceExecuteException, CorpNotFindException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle("企业信息");

        var footer = jspPage.getFooter();
        footer.addButton("返回", "javascript:history.go(-1);");
        var corpNo = getRequest().getParameter("corpNo");

        // 进入商城 is offered only for another company, and opens selectSup with that corp number.
        if (!getCorpNo().equals(corpNo)) {
            footer.addButton("进入商城", String.format("TFrmProSearch.selectSup?supCorpNo=%s", corpNo));
        }

        // A corp missing from OurInfoList throws CorpNotFindException.
        var ourinfo = OurInfoList.get(corpNo).orElseThrow(() -> new CorpNotFindException(corpNo));
        List<Object> ourImages = null;
        var query = new MongoQuery(this);
        query.add("select * from %s", MongoTable.getBookInfo());
        query.add("where corpNo_='%s'", corpNo);
        query.open();
        // ourImages_ stays null without a Mongo record, and the certificate block is then left
        // out.
        if (!query.eof()) {
            ourImages = query.assignList("ourImages_");
        }

        var title1 = new Block102(jspPage.getContent());
        title1.getTitle().setText("企业信息");
        var bk106_1 = new Block106(jspPage.getContent());
        bk106_1.getContent().setText(String.format("企业简称: %s", ourinfo.getShortName_()));
        var bk106_2 = new Block106(jspPage.getContent());
        bk106_2.getContent().setText(String.format("企业全称: %s", ourinfo.getName_()));
        var bk106_3 = new Block106(jspPage.getContent());
        bk106_3.getContent().setText(String.format("联系人: %s", ourinfo.getContact_()));
        var bk106_4 = new Block106(jspPage.getContent());
        bk106_4.getContent().setText(String.format("联系地址: %s", ourinfo.getAddress_()));
        var bk106_5 = new Block106(jspPage.getContent());
        bk106_5.getContent().setText(String.format("联系电话: %s", ourinfo.getTel_()));
        var bk106_6 = new Block106(jspPage.getContent());
        // Authentication is shown as 已认证 or 未认证.
        if (ourinfo.getAuthentication_()) {
            bk106_6.getContent().setText("企业认证: 已认证");
        } else {
            bk106_6.getContent().setText("企业认证: 未认证");
        }
        if (ourImages != null && ourImages.size() > 0) {
            var title2 = new Block102(jspPage.getContent());
            title2.getTitle().setText("证件信息");
            var bk601_2 = new Block601(jspPage.getContent());
            for (var item : ourImages) {
                // http image addresses are shown as https.
                String url = (String) item;
                // http 图片地址改用 https 显示
                if (url.startsWith("http://")) {
                    bk601_2.addImage("https://" + url.substring(7));
                } else {
                    bk601_2.addImage(url);
                }
            }
        }
        return jspPage;
    }

    /**
     * Account statement with the current supplier: the year-month range defaults to the current
     * month, the customer code comes from MySupCorpInfo, and the supplier's getARInfo2 rows are
     * shown with an EndAmount_ link to showBillDetail. The buffer is closed in finally.
     */
    public IPage checkBill() throws DataValidateException, SupNotFindException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.setPageTitle("对账单");

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine("查看与供应商的对账单");

        var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.checkBill");
        try {
            // supCode is read through jspPage.getValue with this page's own buffer.
            var supCode = jspPage.getValue(buff, "supCode");
            var supCorpNo = this.getSupCorpNo(supCode);

            var supList = EntityQuery.findBatch(this, SupInfoEntity.class);
            // The short name of the matching supplier entity, falling back to the code itself.
            var supName = supList.getOrDefault(SupInfoEntity::getShortName_, supCode);

            var my = new MySupCorpInfo(this);
            // Opens the supplier mapping to obtain this company's customer code at the supplier.
            my.open(supCode);
            var cusCode = my.getCusCode();

            var search = jspPage.createSearch(buff);
            search.setAction("TFrmProSearch.checkBill");

            var fdYMFrom = new StringField(search, "起始年月", "YMFrom");
            // Six digits, year then month, for example 202403.
            fdYMFrom.setPattern("\\d{4}\\d{2}");
            fdYMFrom.setPlaceholder("yyyyMM");
            fdYMFrom.setDialog(DialogConfig.showYMDialog());
            fdYMFrom.setRequired(true);
            // The current year-month is set before readAll, so it is the starting value.
            search.current().setValue(fdYMFrom.getField(), new FastDate().getYearMonth());

            var fdYMTo = new StringField(search, "截止年月", "YMTo");
            fdYMTo.setPattern("\\d{4}\\d{2}");
            fdYMTo.setPlaceholder("yyyyMM");
            fdYMTo.setDialog(DialogConfig.showYMDialog());
            fdYMTo.setRequired(true);
            search.current().setValue(fdYMTo.getField(), new FastDate().getYearMonth());

            var fdSupName = new StringField(search, "上游供应商", "SupName");
            fdSupName.setReadonly(true);
            search.current().setValue(fdSupName.getField(), supName);
            // The supplier name is also stored in the search buffer.
            search.getBuffer().setValue(fdSupName.getField(), supName);
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            // Loads the search values into the fields before they are read below.
            search.readAll();

            var headIn = new DataRow();
            headIn.setValue("CorpNo_", supCorpNo);
            headIn.setValue("YMFrom_", fdYMFrom.getString());
            headIn.setValue("YMTo_", fdYMTo.getString());
            headIn.setValue("CusCode_", cusCode);

            var config = new RemoteToken(this, supCorpNo);
            // Statement rows for this customer and range; failure ends the page with the message.
            var svr = FinanceServices.TAppTranAR.getARInfo2.callRemote(config, headIn);
            if (svr.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            var dataOut = svr.dataOut();

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            // Four is the width given to each amount column.
            var col1 = new DoubleField(grid, "上月余额", "InitAmount_", 4);
            var col2 = new DoubleField(grid, "本月发货", "AddAmount_", 4);
            var col3 = new DoubleField(grid, "本月退货", "BackAmount_", 4);
            var col4 = new DoubleField(grid, "本月汇款", "ActualAmount_", 4);
            var col5 = new DoubleField(grid, "本月调整", "AdjAmount_", 4);
            var col6 = new DoubleField(grid, "当前余额", "EndAmount_", 4);
            // The current-balance cell links to the detail page with the customer, supplier and
            // range; on non-phone clients the link opens a new tab.
            col6.createUrl((r, u) -> {
                u.setSite("TFrmProSearch.showBillDetail");
                u.putParam("cusCode", cusCode);
                u.putParam("supCorpNo", supCorpNo);
                u.putParam("ymFrom", fdYMFrom.getString());
                u.putParam("ymTo", fdYMTo.getString());
                if (!this.getClient().isPhone()) {
                    u.setTarget("_blank");
                }
            });
            // On phones the six amounts are laid out in pairs.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
            }
        } finally {
            // The buffer is closed in finally so it is released on every path.
            buff.close();
        }
        return jspPage;
    }

    /**
     * Statement detail: the range runs from the month start of ymFrom to the month end of ymTo,
     * both defaulting to the current month, and the rows come from the supplier's trading history.
     * The service's last row holds the totals; it is read, removed from the grid, and shown in the
     * toolbar.
     */
    public IPage showBillDetail() throws ParseException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.addLeftMenu("TFrmProSearch.checkBill", "对账单");
        header.setPageTitle("对账明细");

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine("查看与供应商的对账明细");

        var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.showBillDetail");
        try {
            // These values arrive through the link that checkBill builds.
            var cusCode = jspPage.getValue(buff, "cusCode");
            var supCorpNo = jspPage.getValue(buff, "supCorpNo");
            var ymFrom = jspPage.getValue(buff, "ymFrom");
            var ymTo = jspPage.getValue(buff, "ymTo");

            // An empty month falls back to the current year-month.
            if (Utils.isEmpty(ymFrom)) {
                ymFrom = new Datetime().getYearMonth();
            }
            if (Utils.isEmpty(ymTo)) {
                ymTo = new Datetime().getYearMonth();
            }

            var search = jspPage.createSearch(buff);
            search.setAction("TFrmProSearch.showBillDetail");

            var fdDateFrom = new DateField(search, "起始日期", "dateFrom");
            fdDateFrom.setPlaceholder("yyyy-MM-dd");
            fdDateFrom.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateFrom.setRequired(true);
            // The start date is the month-begin date of ymFrom, also written to the buffer.
            search.current().setValue(fdDateFrom.getField(), new Datetime(ymFrom).toMonthBof().getDate());
            search.getBuffer().setValue(fdDateFrom.getField(), new Datetime(ymFrom).toMonthBof().getDate());

            var fdDateTo = new DateField(search, "截止日期", "dateTo");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateTo.setRequired(true);
            // The end date is the month-end date of ymTo.
            search.current().setValue(fdDateTo.getField(), new Datetime(ymTo).toMonthEof().getDate());
            search.getBuffer().setValue(fdDateTo.getField(), new Datetime(ymTo).toMonthEof().getDate());
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();

            var head = new DataRow();
            head.setValue("CusCode_", cusCode);
            head.setValue("TBDate_From", fdDateFrom.getDate());
            head.setValue("TBDate_To", fdDateTo.getDate());
            // AdjAmountTag asks the history service for the adjustment amounts too.
            head.setValue("AdjAmountTag", true);

            var config = new RemoteToken(this, supCorpNo);
            // Failure ends the page with the message.
            var svr = FinanceServices.TAppCusBook.get_custrade_history.callRemote(config, head);
            if (svr.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            var dataOut = svr.dataOut();
            // 取得合计数据
            dataOut.last();
            // These reads take the totals row reached by last().
            double amount1 = dataOut.getDouble("Amount1");// 销售额
            double amount5 = dataOut.getDouble("Amount5");// 退货额
            double amount4 = dataOut.getDouble("Amount4");// 调整额
            double amount2 = dataOut.getDouble("Amount2");// 收款额
            double amount3 = dataOut.getDouble("Amount3");// 应付账款
            // 删除最后一条记录
            dataOut.delete();
            // 恢复到第一条记录
            dataOut.first();

            // The totals row has been deleted, so the grid shows only detail rows.
            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            // A page size of 1000 keeps a normal range on a single page.
            grid.getPages().setPageSize(1000);
            var it = new ItField(grid);
            var col1 = new DateField(grid, "单据日期", "TBDate_");
            col1.setShortName("");
            var col2 = new StringField(grid, "单据编号", "TBNo_", 6);
            var col3 = new StringField(grid, "单据类型", "TBName", 6);
            col3.setShortName("");
            var col4 = new DoubleField(grid, "发货额", "Amount1", 4);
            var col12 = new DoubleField(grid, "退货额", "Amount5", 4);
            var col11 = new DoubleField(grid, "调整额", "Amount4", 4);
            var col5 = new DoubleField(grid, "汇款额", "Amount2", 4);
            var col6 = new DoubleField(grid, "应付账款", "Amount3", 4);
            // On phones the columns are stacked in pairs.
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col3);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col4, col12).setTable(true);
                grid.addLine().addItem(col11, col5).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
            }
            // Totals from the deleted last row.
            var section2 = new UISheetLine(toolbar);
            section2.setCaption("数据合计");
            new StrongItem(section2).setName("销售额").setValue(amount1);
            new StrongItem(section2).setName("退货额").setValue(amount5);
            new StrongItem(section2).setName("调整额").setValue(amount4);
            new StrongItem(section2).setName("收款额").setValue(amount2);
            new StrongItem(section2).setName("应付账款").setValue(amount3);
        } finally {
            buff.close();
        }
        return jspPage;
    }

    /**
     * Builds the child-part grid for model items, with a page size of 5000 so all children fit on
     * one page. The stock column is hidden when the first row has no stock, the purchase price is
     * hidden without a link card, and phones get a checkbox and a quantity stepper.
     */
    private DataGrid getGrid(UIComponent owner, DataSet dataSet, String supCode) throws DataValidateException, SupNotFindException {
        var grid = new DataGrid(owner);
        grid.setDataSet(dataSet);
        grid.getPages().setPageSize(5000);

        var it = new ItField(grid);
        // The column field is Code_, but the text shown is PartCode_.
        new StringField(grid, "商品编号", "Code_", 0).createText((field, html) -> html.println(field.getString("PartCode_")));
        var col1 = new StringField(grid, "品名规格", "descSpec", 12);
        col1.setShortName("");
        // Name and spec as a detail link opening in a new tab; spec in grey.
        col1.createText((field, html) -> {
            var url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", field.getString("PartCode_"));
            url.putParam("supCode", supCode);
            url.setTarget("_blank");
            var desc = field.getString("Desc_");
            var spec = field.getString("Spec_");
            if (!"".equals(spec)) {
                spec = String.format("<font style=\"color: #666666;\">%s</font>", spec);
            }
            // sales_ above zero puts a red 促 marker before the name.
            if (field.getInt("sales_") > 0) {
                desc = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em; margin-right: 0.25em;'>促</span>" + desc;
            }
            url.setName(desc);
            html.println("<a href=\"%s\" target=\"%s\">%s</a>，%s", url.getUrl(), url.getTarget(), url.getName(), spec);
        });
        var col2 = new StringField(grid, "商品类别", "Class3_", 3);
        col2.createText((field, html) -> {
            // Class levels joined by "-", skipping empty ones; "A", "B", "" gives "A-B".
            String partClass1 = field.getString("Class1_");
            if (!"".equals(field.getString("Class2_"))) {
                partClass1 += "-" + field.getString("Class2_");
            }
            if (!"".equals(field.getString("Class3_"))) {
                partClass1 += "-" + field.getString("Class3_");
            }
            html.print(partClass1);
        });
        new StringField(grid, "包装量", "Rate1_", 0);
        new StringField(grid, "单位", "Unit_", 0);
        var col5 = new StringField(grid, "库存", "Stock_", 3);
        // Only the first row decides; an empty Stock_ there hides the stock column and col5
        // becomes null.
        if (!dataSet.eof() && "".equals(dataSet.getString(col5.getField()))) {
            col5.setWidth(0);
            col5 = null;
        }
        var col6 = new StringField(grid, "进货价", "OriUP_", 3);
        // Without a link card the purchase price column is hidden.
        if ("".equals(this.getLinkCard(this.getSupCorpNo(supCode)))) {
            col6.setWidth(0);
            col6 = null;
        }
        var col7 = new DoubleField(grid, "零售价", "ListUP_", 3);
        var col9 = new DoubleField(grid, "数量", "Num_", 6);
        // The quantity column is editable.
        col9.setReadonly(false).setAlign("center");
        // Phones get the name wrapped in a role span, a chkPartCode checkbox per row and a stepper
        // starting at 1.
        if (this.getClient().isPhone()) {
            col1.createText((field, html) -> {
                var url = new UrlRecord();
                url.setSite("TFrmProSearch.productDetail");
                url.putParam("partCode", field.getString("PartCode_"));
                url.putParam("supCode", supCode);
                url.setTarget("_blank");
                var desc = field.getString("Desc_");
                var spec = field.getString("Spec_");
                if (!"".equals(spec)) {
                    spec = String.format("<font style=\"color: #666666;\">%s</font>", spec);
                }
                if (field.getInt("sales_") > 0) {
                    desc = "<span style='border: 1px solid red; color: red; padding: 0px 0.125em; margin-right: 0.25em;'>促</span>" + desc;
                }
                url.setName(desc);
                var a = String.format("<a href=\"%s\" target=\"%s\">%s</a>，%s", url.getUrl(), url.getTarget(), url.getName(), spec);
                html.println("<span role='%s'>%s</span>", col1.getField(), a);
            });
            var col8 = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
            col8.setField("select");
            col8.createText((field, html) -> html.print("<input type=\"checkbox\" name=\"chkPartCode\" value=\"%s\"/>", field.getString("PartCode_")));
            col9.createText((field, html) -> {
                html.print("<div class='numChangeBox'>");
                html.print("<span class='numRed disable' onclick='redShop()'></span>");
                html.print("<input type=\"number\" name=\"num\" value=\"1\" style=\"width:5rem;\"/>");
                html.print("<span class='numAdd' onclick='addShop()'></span>");
                html.print("</div>");
            });
            // Phone rows: checkbox, number and name, then prices, stock and quantity.
            grid.addLine().addItem(col8, it, col1);
            grid.addLine().addItem(col6, col7).setTable(true);
            grid.addLine().addItem(col5).setTable(true);
            grid.addLine().addItem(col9).setTable(true);
        }
        return grid;
    }

    /**
     * PC page listing the goods a coupon covers. It syncs the DE record, shows ads, reads the
     * coupon by couponCode, gathers its non-free part codes into one search text, and renders
     * those goods. The TFrmProSearch buffer is closed in finally.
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
        // A code parameter changes the default book.
        String newSupCode = getRequest().getParameter("code");
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook(); // 获取默认供应商
        }

        // Syncs the DE record before reading it.
        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // 更新本地购物车参数
        updateShop(jspPage, shop, supCode);

        // 从本地购物车取得单号
        ShoppingRecord record = shop.read(TBType.DE);
        // Stores the document number for TFrmTranDE.modify.
        try (MemoryBuffer buff1 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff1.setValue("tbNo", record.getTbNo());
        }

        UISpan uiSpan = new UISpan(uiSearch);
        uiSpan.setCssClass("commodityClassification");
        uiSpan.setText("商品分类");
        UrlRecord url1 = new UrlRecord();
        url1.setSite("TFrmProSearch.commoditySearch");
        url1.putParam("code", supCode);
        // The category entry links to commoditySearch for this supplier.
        uiSpan.setUrl(url1.getUrl());

        MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch");
        try {
            String searchText = jspPage.getValue(buff, "searchBox");
            /**
             * 判断是否选择分类商品
             */
            String submit = getRequest().getParameter("submit");
            // A posted search is moved to commoditySearch with submit=true.
            if (submit != null) {
                buff.setValue("searchBox", searchText);
                return new RedirectPage(this,
                        String.format("TFrmProSearch.commoditySearch?code=%s&submit=true", supCode));

            }

            // couponCode is read through jspPage.getValue with the buffer.
            String couponCode = jspPage.getValue(buff, "couponCode");

            UIForm form1 = new UIForm(uiSearch);
            // The search form on this page posts to mallIndex.
            form1.setAction("TFrmProSearch.mallIndex");
            form1.setId("form2");
            Block104 block104 = new Block104(form1);
            block104.getInput().setName("searchBox");
            block104.getInput().setValue("");
            block104.getInput().setAutofocus(true);
            block104.getInput().setPlaceholder("请输入品名或规格进行搜索");
            block104.getSubmit().setName("submit");
            block104.getSubmit().setValue("search");

            UIGroupBox uiAd = new UIGroupBox(jspPage.getContent());
            uiAd.setCssClass("adBox");

            String supCorpNo = getSupCorpNo(supCode);
            // Same ad query and random pick as mallIndex.
            ServiceSign svr = ScmServices.TAppSupInfo.getSupCorpNoAD.callLocal(this,
                    DataRow.of("Source_", "pc", "SupCorpNo_", supCorpNo, "SrcType_", 5));

            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            DataSet dataOut = svr.dataOut();
            if (dataOut.eof()) {
                BlockAD bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);// 设置高度
                bk601.addImage(ImageConfig.EASY_PIC_5_PC());
            } else {
                BlockAD bk601 = new BlockAD(uiAd);
                bk601.setHeight(220);// 设置高度

                // Each picked ad row is deleted, so up to five distinct images are shown.
                for (int count = 0; count < 5; count++) {
                    if (dataOut.size() <= 0) {
                        break;
                    }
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
            // Downloads the DE document for CusType_; failure ends the page.
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
            if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                return jspPage;

            DataSet ds = svr1.dataOut();
            int cusType = ds.head().getInt("CusType_");
            // Reads the coupon for this code and this company.
            ServiceSign svr2 = TradeServices.SvrCoupon.getMyCoupon.callRemote(config,
                    DataRow.of("Code_", couponCode, "VineCorp_", this.getCorpNo()));

            if (svr2.isFail(msg -> jspPage.setMessage(msg)))
                return jspPage;
            DataSet dataCoupon = svr2.dataOut();
            // No row means the coupon cannot be used by this company.
            if (dataCoupon.eof()) {
                jspPage.setMessage("您无法使用此优惠券！");
                return jspPage;
            }
            String configStr = dataCoupon.getString("Config_");

            // Config_ holds the coupon's part list as a JSON data set.
            DataSet data = new DataSet().setJson(configStr);
            DataSet couponParts = new DataSet();
            while (data.fetch()) {
                // Only entries whose IsFree_ is false are copied into couponParts and used for the
                // part search.
                if (!data.getBoolean("IsFree_")) {
                    // Only entries whose IsFree_ is false are copied.
                    couponParts.append();
                    couponParts.copyRecord(data.current());
                }
            }

            // Builds "[A,B,C]" from the part codes; one code gives "[A]", and no codes leave the
            // text empty.
            StringBuilder str = new StringBuilder();
            while (couponParts.fetch()) {
                if (couponParts.recNo() == 1) {
                    str.append("[");
                }
                str.append(couponParts.getString("PartCode_"));
                if (couponParts.recNo() == couponParts.size()) {
                    str.append("]");
                } else {
                    str.append(",");
                }
            }
            // The bracketed list is sent as SearchText_ to fetch exactly those parts.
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

            // The coupon subject heads the item box.
            new UISpan(uiTitle).setText("限时优惠：" + dataCoupon.getString("Subject_"));
            // noLinkCard is true when getLinkCard returns an empty string. In that case prices are
            // replaced by text and the flag is passed on to the display method.
            boolean noLinkCard = "".equals(getLinkCard(supCorpNo));
            if (noLinkCard) {
                // 把商品单价展示为未授权三个字
                dataOut3.first();
                while (dataOut3.fetch()) {
                    dataOut3.setValue("GoodUP_", "未授权");
                }
            }
            // Same PC renderer as the other lists.
            showProduct_pc(jspPage, supCode, dataOut3, uiItemBox, noLinkCard);

        } finally {
            buff.close();
        }
        return jspPage;
    }

    /**
     * Phone version of the coupon page: same coupon and part lookup as useCoupon, rendered through
     * showProduct with its own history key. Exceptions are shown and logged.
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
        try {
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                    "TFrmProSearch.useCoupon")) {
                // supCode is stored in the "TFrmProSearch.useCoupon" buffer, which couponCode is
                // also read through.
                buff.setValue("supCode", supCode);
                String couponCode = jspPage.getValue(buff, "couponCode");

                String supCorpNo = getSupCorpNo(supCode);

                UIGroupBox uiSearch = new UIGroupBox(jspPage.getContent());
                uiSearch.setCssClass("shopSearchBox");

                UIForm form1 = new UIForm(uiSearch);
                form1.setAction("TFrmProSearch.useCoupon");
                form1.setId("dropLoadForm");
                // The hidden couponCode keeps the coupon when the form posts back.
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
                // Downloads the DE document for CusType_.
                ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                        DataRow.of("TBNo_", tbNo));
                if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                    return jspPage;

                DataSet ds = svr1.dataOut();
                int cusType = ds.head().getInt("CusType_");
                ServiceSign svr2 = TradeServices.SvrCoupon.getMyCoupon.callRemote(config,
                        DataRow.of("Code_", couponCode, "VineCorp_", this.getCorpNo()));
                if (svr2.isFail(msg -> jspPage.setMessage(msg)))
                    return jspPage;
                DataSet dataCoupon = svr2.dataOut();
                // No row means the coupon cannot be used.
                if (dataCoupon.eof()) {
                    jspPage.setMessage("您无法使用此优惠券！");
                    return jspPage;
                }
                String configStr = dataCoupon.getString("Config_");

                DataSet data = new DataSet().setJson(configStr);
                DataSet couponParts = new DataSet();
                while (data.fetch()) {
                    // Non-free entries only.
                    if (!data.getBoolean("IsFree_")) {
                        couponParts.append();
                        couponParts.copyRecord(data.current());
                    }
                }

                // Same bracketed list as useCoupon, for example "[A,B]".
                StringBuilder str = new StringBuilder();
                while (couponParts.fetch()) {
                    if (couponParts.recNo() == 1) {
                        str.append("[");
                    }
                    str.append(couponParts.getString("PartCode_"));
                    if (couponParts.recNo() == couponParts.size()) {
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
                // Masks the purchase price without a link card.
                boolean noLinkCard = "".equals(getLinkCard(supCorpNo));
                if (noLinkCard) {
                    // 把商品单价展示为未授权三个字
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiScroll = new UIGroupBox(jspPage.getContent());
                uiScroll.setCssClass("salesStatusList");

                UIDiv couponNotice = new UIDiv(uiScroll);
                couponNotice.setCssClass("conponNotice");

                UISpan span = new UISpan(couponNotice);
                span.setText("限时优惠：" + dataCoupon.getString("Subject_"));

                // "useCoupon<corp>" is the history key and "useCoupon" the back target.
                showProduct(jspPage, supCode, dataOut, uiScroll, noLinkCard, "useCoupon" + this.getCorpNo(), "useCoupon");
            }

        } catch (Exception e) {
            jspPage.setMessage(e.getMessage());
            log.error(e.getMessage(), e);
        }
        return jspPage;
    }

    /**
     * PC favourites page: hot words and a class row from the shared classes, then favourite goods,
     * filtered by class1 on submit, rendered with delete icons. Exceptions are shown and logged.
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
            // No request code is read here; an empty supCode takes the default book.
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                supCode = ts.getAndSetDefaultBook(); // 获取默认供应商
            }
            String supCorpNo = getSupCorpNo(supCode);

            RemoteToken config = new RemoteToken(this, supCorpNo);
            // The shared classes are used for the hot words and the class row.
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");
            searchTitle.setFormId("form2");

            // Syncs the DE record before reading it.
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // 更新本地购物车参数
            this.updateShop(jspPage, shop, supCode);
            // 从本地购物车取得单号
            ShoppingRecord record = shop.read(TBType.DE);
            String tbNo = record.getTbNo();

            DataSet partClassList = svr.dataOut();
            while (partClassList.fetch()) {
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }
            // The text "null" and a missing parameter are both treated as no class.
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

            // 全部大类 is active when no class is chosen; the class clicks are handled by class1Send
            // on the client.
            UISpan span = new UISpan(uiGroupBox2);
            span.setText("全部大类");
            span.setOnclick("class1Send(this)");
            if ("".equals(class1)) {
                span.setCssClass("active");
            }

            UIGroupBox uiGroup = new UIGroupBox(uiGroupBox);
            uiGroup.setCssClass("classification_content");

            UIGroupBox uiSpanBox2 = new UIGroupBox(uiGroup);
            partClassList.first();
            while (partClassList.fetch()) {
                UISpan span11 = new UISpan(uiSpanBox2);
                span11.setText(partClassList.getString("Class1_"));
                span11.setOnclick("class1Send(this)");
                if (class1.equals(partClassList.getString("Class1_"))) {
                    span11.setCssClass("active");
                }
            }

            // Downloads the DE document for CusType_; failure ends the page.
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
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
            // IsCollect_ limits the list to this user's favourites.
            headIn.setValue("IsCollect_", true);

            String submit = getRequest().getParameter("submit");
            // class1 is sent only on submit, and then even when empty.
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
            if ("".equals(getLinkCard(supCorpNo))) {
                // 把商品单价展示为未授权三个字
                dataOut.first();
                // Masks the purchase price without a link card.
                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }

            // With no favourites an empty-state box is shown and the page returns.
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
            // true shows a delete icon on each card.
            showNewProduct_collect(jspPage, supCode, dataOut, uiScroll, true);// pc
            // Supplier 131001 gets an extra bottom image.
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

    // phone页面
    public IPage myCollect_phone() {
        // Phone favourites page. Supplier and class come from MallConfig or the default book and
        // the "TFrmProSearch.myCollect" buffer; a class row with links back to this page filters
        // the list. Not-found and validation errors become the page message.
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
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = this.getRequest().getParameter("code");

        try {
            // A code parameter becomes the default book; failure ends the page with the message.
            if (Utils.isNotEmpty(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }
        } catch (DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }

        String supCode = MallConfig.getSupCode(this);
        try {
            if (Utils.isEmpty(supCode)) {
                // Empty supCode falls back to the default book, checked with getVineCorp.
                supCode = ts.getEasyDefaultBook();
                ts.getVineCorp(supCode);
            }
        } catch (DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.myCollect")) {
            // 产品分类列表
            String class1 = jspPage.getValue(buff, "class1");
            // The 全部大类 label is treated as no class.
            if (class1 == null || "全部大类".equals(class1)) {
                class1 = "";
            }
            // 取分类商品数据
            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // The shared classes feed the class row.
            DataSet ds = svr.dataOut();
            DataSet partClass = new DataSet();
            partClass.appendDataSet(ds);

            UIGroupBox uiBox = new UIGroupBox(jspPage.getContent());
            uiBox.setCssClass("classifyBox");
            UIGroupBox uiGroupBox2 = new UIGroupBox(uiBox);
            uiGroupBox2.setCssClass("classifyNav");
            UISpan span = new UISpan(uiGroupBox2);
            span.setText("全部大类");
            // 全部大类 reloads with an empty class and submit=true.
            span.setOnclick("javascript:location.href=\"TFrmProSearch.myCollect?class1=&submit=true\"");
            if ("".equals(class1)) {
                span.setCssClass("active");
            }
            partClass.first();
            while (partClass.fetch()) {
                UISpan span11 = new UISpan(uiGroupBox2);
                // The class name is HTML-escaped for display and URL-encoded in the link.
                span11.setText(escapeHtml(partClass.getString("Class1_")));
                span11.setOnclick(String.format("javascript:location.href=\"TFrmProSearch.myCollect?class1=%s&submit=true\"",
                        Utils.encode(partClass.getString("Class1_"), StandardCharsets.UTF_8.name())));
                if (class1.equals(partClass.getString("Class1_"))) {
                    span11.setCssClass("active");
                }
            }
            partClass.first();
            // More than four classes add an expand button; a selected class past the third starts
            // the row expanded.
            if (partClass.size() > 4) {
                UISpan span3 = new UISpan(uiGroupBox2);
                span3.setText("展开全部 ↓");
                span3.setOnclick("itemMore(this)");
                span3.setCssClass("itemMore");
                while (partClass.fetch()) {
                    if (class1.equals(partClass.getString("Class1_")) && partClass.recNo() > 3) {
                        span3.setText("收起 ↑");
                        span3.setCssClass("itemMore more");
                        uiGroupBox2.setCssClass("classifyNav itemBoxMore");
                    }
                }

            }

            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            // Syncs the DE record before reading it.
            this.updateShop(jspPage, shop, supCode);
            String tbNo = shop.read(TBType.DE).getTbNo();
            // 取客户类型
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
            // Downloads the DE document for CusType_.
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
            // The class filter is sent only on submit and only when a class is chosen.
            if (submit != null && !"".equals(class1)) {
                headIn.setValue("Class1_", class1);
            }
            ServiceSign svr2 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataSet dataOut = svr2.dataOut();

            //判断是否登录了卡
            if ("".equals(this.getLinkCard(supCorpNo))) {
                // Masks the purchase price without a link card.
                dataOut.first();
                while (dataOut.fetch()) {
                    dataOut.setValue("GoodUP_", "未授权");
                }
            }

            UIGroupBox uiScroll = new UIGroupBox(jspPage.getContent());
            uiScroll.setCssClass("scrollArea salesStatusList");
            // With favourites the grid is drawn; otherwise an empty-state box is shown.
            if (dataOut.size() > 0) {
                this.showNewProduct_collect_phone(jspPage, supCode, dataOut, uiScroll);
                return jspPage;
            }
            UIGroupBox noContent = new UIGroupBox(jspPage.getContent());
            noContent.setCssClass("no-content");
            new UIImage(noContent).setSrc(ImageConfig.shopping_Empty());
            new UISpan(noContent).setText("暂无数据");
            return jspPage;
        } catch (SupNotFindException | DataValidateException e) {
            return jspPage.setMessage(e.getMessage());
        }
    }

    private void showNewProduct_collect_phone(UICustomPage jspPage, String supCode, DataSet dataOut,
                                              UIComponent component)
            throws DataValidateException, SupNotFindException {

        // Phone favourites grid. It resembles showProduct but looks up images by Marque_ when
        // present, uses Block401, escapes name, spec, stock and unit, calls getLinkCard once per
        // row, and wires newAppend functions for the cart.
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        // Zero mapped rows show the no-goods message.
        if (items.map(getRequest(), DataRow.class, (item, row2) -> {
            item.copyValues(row2);
        }, true) == 0) {
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");
        }

        // 获取pageSize
        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));
        // The sizing script runs on window load, after the images have been laid out.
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
        // An empty book image falls back to the default left icon.
        if ("".equals(bookImg)) {
            bookImg = ImageConfig.BLOCK301_LEFT();
        } // 初始化MongoQuery
        // One Mongo query for all part records of the supplier.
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
            // A model part's images are stored under the model code, so Marque_ is used for the
            // lookup when present.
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

            UISpan lowerShelf = null;
            // 下架商品打标
            if (item.getBoolean("LowerShelf_")) {
                lowerShelf = new UISpan();
                lowerShelf.setRole("sales");
                lowerShelf.setText("<i class='sales6'>下架</i>");
            }


            // 模号打标
            UISpan classify = null;
            if (item.getInt("Classify_") == 1) {
                classify = new UISpan();
                classify.setRole("sales-model");
                classify.setText("<img class='modelIcon' src='%s'/>", ImageConfig.shopping_Model());
            }

            if (item.hasValue("ImgUrl_")) {
                // The image source is set with 200 as the second argument.
                bk102.getProduct().setSrc(item.getString("ImgUrl_"), 200);
            }

            // 点击商品图片信息
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            // saveHistory stores the detail URL before opening it.
            bk102.getProduct().setOnclick("saveHistory(\"" + url.getUrl() + "\")");// 保存历史and跳转;

            //下架标签打标 / 模号打标
            // 自产商品 模号打标  非自产商品 无模号打标
            if (item.getInt("Classify_") == 1) {
                // Model items also show the model icon in the title; name and spec are
                // HTML-escaped.
                bk102.setTitle("%s %s%s%s,%s", img != null ? img.toString() : "", lowerShelf != null ? lowerShelf.toString() : "", classify != null ? classify.toString() : "", escapeHtml(item.getString("Desc_")),
                        escapeHtml(item.getString("Spec_")));
            } else {
                bk102.setTitle("%s %s%s,%s",  img != null ? img.toString() : "", lowerShelf != null ? lowerShelf.toString() : "", escapeHtml(item.getString("Desc_")),
                        escapeHtml(item.getString("Spec_")));
            }

            if (item.getInt("sales_") > 0) {
                bk102.addImage("jui/phone/block401_003.png");
            }

            // 库存
            if ("".equals(this.getLinkCard(supCorpNo))) {
                // getLinkCard is called again for each row.
                bk102.getDescribe().setText(String.format("库存量: <i>未开放 %s</i>", escapeHtml(item.getString("Unit_"))));
            } else {
                String description;
                // Empty stock shows 0; model items show only the unit.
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
                    // Model items print stored price strings; without authorisation only the list
                    // price.
                    bk102.getRemark().setText(String.format(
                            "<span class='price'>售价<i style='color:#058FCA'>%s</i></span><span class='price'>进价<i>%s</i></span>",
                            item.getString("ListUP_"), item.getString("OriUP_")));
                } else {
                    bk102.getRemark().setText(String.format("售价<i>%s</i>", item.getString("ListUP_")));
                }
                // 添加购物车功能按钮
                if (!"0.0-0.0".equals(item.getString("OriUP_"))) { // 判断商品进价是否为0
                    // The add button is hidden when OriUP_ is the text "0.0-0.0".
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                // Model items are added with all their parts through newAppendAllPartList, with
                // the supplier code.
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
                    // A zero purchase price hides the add button.
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                // Single parts are added through newAppendPartCode with the encoded part code.
                bk102.getButton()
                        .setOnclick(String.format("newAppendPartCode('%s')",
                                Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name())));
            }
        }
    }

    // 更多最新资料页面
    public IPage newsMore() throws Exception {
        // PAGE_SIZE is only displayed in the 每页 label; the service decides how many rows a page
        // holds.
        final int PAGE_SIZE = 6;
        // PC paged news list: hot words, then news cards three to a row from searchMore for the
        // page number, and a pager built from the head's count and pageCount. Exceptions are shown
        // and logged.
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
            // A missing or empty page number means page 1.
            if (pageNow == null || "".equals(pageNow)) {
                pageNow = "1";
            }
            // parseInt throws on text that is not a number; the outer catch shows the message.
            int pageNo = Integer.parseInt(pageNow);
            // 获取供应商
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                // Empty supCode falls back to the default book.
                supCode = ts.getAndSetDefaultBook();
            }

            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            // Shared classes feed the hot words.
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // 搜索栏
            UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
            searchTitle.setAction("TFrmProSearch.mallIndex");// 跳转模板index页
            searchTitle.setFormId("form2");
            DataSet partClassList = svr.dataOut();
            // 搜索框热搜
            while (partClassList.fetch()) {
                // The first five classes become hot words.
                if (partClassList.recNo() <= 5) {
                    searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }
            // 远程连接获取新闻列表
            ServiceSign svr2 = OaServices.TAppJournalism.searchMore
                    .callRemote(config, DataRow.of("PageNow", pageNo));
            // Failure ends the page with the message.
            if (svr2.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }

            DataSet dataOut = svr2.dataOut();

            // 没有获取到数据
            if (dataOut.eof()) {// eof()当前数据集是否已经跳转到结尾
                // No rows shows the no-data block; supplier 131001 also gets its bottom image.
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
            // The head holds count and pageCount for the pager.
            DataRow head = svr2.dataOut().head();
            UIGroupBox imgDiv = new UIGroupBox(newsListBox);
            imgDiv.setCssClass("journalism_block");
            UrlRecord url2 = new UrlRecord();
            url2.setSite("TFrmProSearch.newsDetails");
            // The same UrlRecord is reused; title is replaced on each row.
            url2.putParam("supCorpNo", supCorpNo);
            url2.putParam("supCode", supCode);
            while (dataOut.fetch()) {
                url2.putParam("title", dataOut.getString("Title_"));
                // 单个div
                Block_Img_div div = new Block_Img_div(imgDiv);
                // NewsUrl_ is the card image.
                div.getImage().setSrc(dataOut.getString("NewsUrl_"));
                div.addBlock(dataOut.getString("Title_"));
                // 点击跳转至新闻链接
                if (!Utils.isEmpty(dataOut.getString("LinkUrl_"))) {
                    // A row with LinkUrl_ opens it in a new window, escaped with escapeJs;
                    // otherwise the card opens newsDetails.
                    div.setDivOnClick(String.format("window.open(\"%s\", \"_blank\")", escapeJs(dataOut.getString("LinkUrl_"))));
                } else {
                    // 点击查看新闻详情
                    div.setDivOnClick(String.format("javascript:location.href='%s'", url2.getUrl()));
                }
                // 每行3个新闻
                if (dataOut.recNo() == 3) {
                    // A new row box starts after the third record only, so records four onward
                    // share the second box.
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
            // prevPage receives the current page minus one; the client function handles page 0.
            prevSpan.setText("上一页");
            // 当前页-1
            prevSpan.setOnclick(String.format("prevPage(%s)", pageNo - 1));
            prevSpan.setCssClass("page_btn");
            // 下一页
            UISpan nextSpan = new UISpan(pageBox);
            nextSpan.setText("下一页");
            // 当前页，总页数
            nextSpan.setOnclick(String.format("nextPage(%s,%s)", pageNo, head.getInt("pageCount")));
            // nextPage receives the current page and the page count.
            nextSpan.setCssClass("page_btn");
            // 末页
            new UISpan(pageBox).setText("<a href='TFrmProSearch.newsMore?supCorpNo=%s&supCode=%s&pageno=%s'>末页</a>",
                    supCorpNo, supCode, head.getString("pageCount"));
            // 跳转到 下拉框显示1到n页的页码,默认选中当前页
            new UISpan(pageBox).setText("跳转到：");
            // The jump list offers pages 1 to pageCount with the current page selected.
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

    // 新闻列表单元
    public IPage newsMore_phone() throws Exception {
        // Phone news list: every news row from searchAllNews as a Block115 card whose title opens
        // LinkUrl_ in a window or goes to newsDetails. Service errors end the page with the
        // message.
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("新闻列表");
        this.setName("新闻列表");

        jspPage.addScriptCode(html -> html.println("hidePhoneBar();"));

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String supCode = MallConfig.getSupCode(this);
        // Empty supCode falls back to the default book.
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();
        String supCorpNo = this.getSupCorpNo(supCode);
        RemoteToken config = new RemoteToken(this, supCorpNo);
        ServiceSign svr = OaServices.TAppJournalism.searchAllNews.callRemote(config);
        // Failure ends the page with the message.
        if (svr.isFail(msg -> jspPage.setMessage(msg))) {
            return jspPage;
        }
        DataSet dataOut = svr.dataOut();
        dataOut.first();
        UIGroupBox imgDiv = new UIGroupBox(jspPage.getContent());
        imgDiv.setCssClass("journalism_block");
        // The same UrlRecord is reused; title is replaced on each row.
        UrlRecord url = new UrlRecord();
        url.setSite("TFrmProSearch.newsDetails");
        while (dataOut.fetch()) {
            Block115 block115 = new Block115(imgDiv);
            block115.getImage().setSrc(dataOut.getString("NewsUrl_"));
            block115.getTitle().setText(dataOut.getString("Title_"));
            url.putParam("title", dataOut.getString("Title_"));
            // LinkUrl_ is JS-escaped before it goes into the quoted openWindow call.
            if (!Utils.isEmpty(dataOut.getString("LinkUrl_")))
                block115.getTitle().setOnclick(String.format("openWindow(\"%s\")", escapeJsString(dataOut.getString("LinkUrl_"))));
            else
                block115.getTitle().setOnclick(String.format("javascript:location.href=\"%s\"", url.getUrl()));

        }

        return jspPage;
    }

    // 新闻详情
    public IPage newsDetails() throws Exception {
        // News detail for the title in the "TFrmProSearch.details" buffer; PC clients also get the
        // search bar with hot words. Exceptions are shown and logged.
        UICustomPage jspPage = new UICustomPage(this);
        // Phones get the phone stylesheet and hide the phone bar; other clients get the PC
        // stylesheet.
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

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.details")) {
            // title is read through jspPage.getValue with the buffer.
            String title = jspPage.getValue(buff, "title");
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();
            String supCorpNo = this.getSupCorpNo(supCode);
            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr = CrmServices.TAppCusShareBrand.getSupShareClass.callRemote(config);
            // Only non-phone clients get the search bar and hot words.
            if (!getClient().isPhone()) {
                UIProSearchTitle searchTitle = new UIProSearchTitle(jspPage.getContent());
                searchTitle.setAction("TFrmProSearch.mallIndex");
                searchTitle.setFormId("form2");
                DataSet partClassList = svr.dataOut();
                while (partClassList.fetch()) {
                    if (partClassList.recNo() <= 5)
                        searchTitle.addHot(partClassList.getString("Class1_"));
                }
            }

            // Looks up the news by title; failure ends the page with the message.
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
            // Title, update date and body text from the result head.
            new UILabel(box1).setText(head.getString("Title_"));
            new UISpan(box1).setText("发布时间：%s", head.getString("UpdateDate_"));
            UIGroupBox box2 = new UIGroupBox(box1);
            new UISpan(box2).setText(head.getString("Value_"));
            //指定帐套在页面底部加一张图片
            if ("131001".equals(supCorpNo)) {
                // Supplier 131001 gets an extra bottom image.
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
        // Renders the favourites grid without delete icons; productDetail uses this form.
        showNewProduct_collect(jspPage, supCode, dataOut, component, false);
    }

    /**
     * PC favourites grid: like showProduct_pc but with Block401 cards, Marque_ used for image
     * lookup, escaped text, an optional delete icon in the title, and newAppend functions for the
     * cart.
     */
    private void showNewProduct_collect(UIPageSearch jspPage, String supCode, DataSet dataOut, UIComponent component, Boolean showDelete) throws UnsupportedEncodingException, DataValidateException, SupNotFindException {
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        // Zero mapped rows show the no-goods message.
        int totalRecord = items.map(getRequest(), DataRow.class, (item, row2) -> {
            item.copyValues(row2);
        }, true);
        if (totalRecord == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");
        jspPage.addScriptFunction(html -> {
            html.println("var pageSize=%d;", items.getPages().getPageSize());
        });

        // 构建图片
        String supCorpNo = getSupCorpNo(supCode);
        // Fallback picture for rows without a Mongo image.
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());
        // One Mongo query for all part records of the supplier.
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();


        UIGroupBox box = new UIGroupBox(component);
        box.setId("Board1");
        box.setCssClass("supPartList");
        for (DataRow item : items.getList()) {
            item.setValue("ImgUrl_", bookImg);
            String partCode = item.getString("PartCode_");
            // Model images are stored under the model code, so Marque_ is used when present.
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
            // One card per favourite.
            Block401 bk102 = new Block401(box);
            UISpan img = null;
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
            // Model items get the 型号 text tag.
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
            // The card links straight to productDetail.
            bk102.setUrl(url.getUrl());

            // removeBox has no owner; its markup only reaches the page through toString in the
            // title.
            UIGroupBox removeBox = new UIGroupBox(null);
            removeBox.setCssClass("removeBox");
            if (showDelete) {
                UIImage imageRemove = new UIImage(removeBox);
                imageRemove.setSrc(ImageConfig.Shopping_Delete());
                // The delete icon passes the JS-escaped part code to deleteCollect.
                imageRemove.setOnclick(String.format("deleteCollect(this,\"%s\")", escapeJsString(item.getString("PartCode_"))));
                imageRemove.setRole("delete");
            }
            // Title parts are joined in order: status tag, shelf tag, model tag, escaped name,
            // then spec after a comma when present.
            String title = "";
            if (img != null)
                title += img.toString();
            if (lowerShelf != null)
                title += lowerShelf.toString();
            if (classify != null)
                title += classify.toString();
            title += escapeHtml(item.getString("Desc_"));
            if (!Utils.isEmpty(item.getString("Spec_")))
                title += String.format(",%s", escapeHtml(item.getString("Spec_")));
            bk102.setTitle("%s %s", title, removeBox == null ? "" : removeBox.toString());
            if (item.getInt("sales_") > 0) {
                bk102.addImage("jui/phone/block401_003.png");
            }
            //库存
            if ("".equals(getLinkCard(supCorpNo))) {
                // getLinkCard is called for each row; without a card the stock reads 未开放.
                bk102.getDescribe().setText(String.format("库存量: <i>未开放 %s</i>", escapeHtml(item.getString("Unit_"))));
            } else {
                String stockText;
                if (!"".equals(item.getString("Stock_")))
                    stockText = String.format("库存量: <i>%s %s</i>", escapeHtml(item.getString("Stock_")), escapeHtml(item.getString("Unit_")));
                else
                    stockText = String.format("库存量: <i>0 %s</i>", escapeHtml(item.getString("Unit_")));
                if (item.getInt("Classify_") == 1)
                    stockText = String.format("单位: <i>%s</i>", escapeHtml(item.getString("Unit_")));
                bk102.getDescribe().setText(stockText);
            }


            // 进价与售价的展示
            if (item.getInt("Classify_") == 1) {
                // Model items print stored price strings; others read the prices with getDouble.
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
                // For model items the add button is hidden when OriUP_ is the text "0.0-0.0".
                if (!"0.0-0.0".equals(item.getString("OriUP_"))) {
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                String partCode1 = Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name());
                // Model items are added with all parts through newAppendAllPartList with supplier
                // code and document type.
                bk102.getButton().setOnclick(String.format("newAppendAllPartList('%s', '%s', '%s')", partCode1, supCode, TBType.DE));
            } else {
                // A zero purchase price hides the add button.
                if (item.getDouble("OriUP_") != 0) {
                    bk102.getButton().setText(" ");
                } else {
                    bk102.getButton().setRole("hiddenButton");
                }
                String partCode1 = Utils.encode(item.getString("PartCode_"), StandardCharsets.UTF_8.name());
                // Single parts go through newAppendPartCode with the document type.
                bk102.getButton().setOnclick(String.format("newAppendPartCode('%s', '%s')", partCode1, TBType.DE));
            }
        }
    }

    //收藏产品
    public IPage addCollect() throws IOException {
        // Adds partCode to the favourites of the current supplier and writes {msg, result} as JSON
        // to the response; it returns null because the response is already written.
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        String newSupCode = getRequest().getParameter("code");
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // A code parameter becomes the default book.
            if (Utils.isNotEmpty(newSupCode)) {
                ts.saveEasyDefaultBook(newSupCode);
            }
            String supCode = MallConfig.getSupCode(this);
            // Empty supCode falls back to the default book, checked with getVineCorp.
            if (Utils.isEmpty(supCode)) {
                supCode = ts.getEasyDefaultBook();
                ts.getVineCorp(supCode);
            }
            String supCorpNo = this.getSupCorpNo(supCode);
            String partCode = getRequest().getParameter("partCode");

            // The favourite is keyed by supplier corp number and part code.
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
        // The JSON is written directly to the response writer.
        this.getResponse().getWriter().print(new Gson().toJson(map));
        return null;
    }

    //取消收藏
    public IPage cancelCollect() throws IOException {
        // Removes partCode from the favourites of the current supplier, with the same JSON reply
        // and null return as addCollect.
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

            // Cancels the favourite keyed by supplier corp number and part code.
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
        this.getResponse().getWriter().print(new Gson().toJson(map));
        return null;
    }

    /**
     * Phone order list. Tabs filter by shipping progress (-1 all, 0, 1, 2). Each valid order
     * downloads its lines to show up to two items sorted by GoodUP_ descending, the item count,
     * total and date. Orders with no lines keep the hidden class.
     */
    public IPage order() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        jspPage.addCssFile("css/TFrmProSearch_order.css");
        jspPage.addScriptFile("js/jui.vine/Vine008-7.js");
        setName("我的订单");
        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);

        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode))
            supCode = ts.getAndSetDefaultBook();

        UIHeader header = jspPage.getHeader();
        header.setPageTitle("我的订单");

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // Syncs the DE record for the chosen supplier.
        updateShop(jspPage, shop, supCode);

        String status = getRequest().getParameter("status");
        // A missing or empty status means all progress (-1).
        if ("".equals(status) || status == null)
            status = "-1";

        UIGroupBox statusBox = new UIGroupBox(jspPage.getContent());
        statusBox.setCssClass("order_nav");
        new UIUrl(statusBox).setHref("TFrmProSearch.order?status=-1").setText("全部")
                .setCssClass("-1".equals(status) ? "active" : "");
        new UIUrl(statusBox).setHref("TFrmProSearch.order?status=0").setText("待接收")
                .setCssClass("0".equals(status) ? "active" : "");
        new UIUrl(statusBox).setHref("TFrmProSearch.order?status=1").setText("待出货")
                .setCssClass("1".equals(status) ? "active" : "");
        new UIUrl(statusBox).setHref("TFrmProSearch.order?status=2").setText("已出货")
                .setCssClass("2".equals(status) ? "active" : "");

        String supCorpNo = getSupCorpNo(supCode);
        RemoteToken config = new RemoteToken(this, supCorpNo);

        // Status_ "-2" asks for valid documents, and Process_ carries the tab value.
        DataRow headIn = DataRow.of("CusCorpNo_", this.getCorpNo(), "Status_", "-2", "Process_", status);

        ServiceSign svr = TradeServices.TAppTranDE.searchPhone.callRemote(config, headIn);
        // Failure ends the page with the message.
        if (svr.isFail(msg -> jspPage.setMessage(msg)))
            return jspPage;

        UIGroupBox orderList = new UIGroupBox(jspPage.getContent());
        orderList.setCssClass("order_list");

        DataSet ds = svr.dataOut();
        ds.first();
        // No orders shows the empty-state box.
        if (ds.eof()) {
            UIGroupBox noContent = new UIGroupBox(orderList);
            noContent.setCssClass("no-content");
            new UIImage(noContent).setSrc(ImageConfig.shopping_Empty());
            new UISpan(noContent).setText("暂无数据");
            return jspPage;
        }

        // One Mongo query for the supplier's part images, shared by all orders.
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();

        // recNo numbers only the orders that have lines.
        int recNo = 0;
        while (ds.fetch()) {
            UIGroupBox orderItem = new UIGroupBox(orderList);
            orderItem.setCssClass("order_item_hide");
            UIGroupBox orderTb = new UIGroupBox(orderItem);
            orderTb.setCssClass("order_tbno");
            String text = String.format("订单单号：%s", ds.getString("TBNo_"));
            // On the 0 tab the title also shows 草稿 or 生效 from Status_.
            if ("0".equals(status)) {
                if (ds.getInt("Status_") == 0) {
                    text += "(草稿)";
                } else if (ds.getInt("Status_") == 1) {
                    text += "(生效)";
                }
            }
            UISpan orderNb = new UISpan(orderTb);

            // The progress label comes from processItems.
            new UISpan(orderTb).setText(processItems.get(ds.getString("Process_")));
            ServiceSign svr2 = TradeServices.TAppTranDE.download
                    .callRemote(config, DataRow.of("TBNo_", ds.getString("TBNo_")));
            // A failed download only sets the message; the loop continues with that order.
            if (svr2.isFail() && jspPage != null)
                jspPage.setMessage(svr2.message());
            DataSet dataOut = svr2.dataOut();
            // Lines are sorted by GoodUP_ descending before the preview items are taken.
            dataOut.setSort("GoodUP_ DESC");
            int count = 0;
            UIGroupBox boxShop = new UIGroupBox(orderItem);
            boxShop.setCssClass("order_shop");
            List<Object> mainImages = null;
            // The loop adds a block and stops once count is already 1, so at most two items are
            // drawn; a document with 5 lines shows 2 images and 共5种商品.
            for (DataRow row : dataOut) {
                row.setValue("ImgUrl_", ImageConfig.BLOCK301_LEFT());
                String partCode = row.getString("PartCode_");
                // Model lines use Marque_ for the image lookup.
                if (row.hasValue("Marque_"))
                    partCode = row.getString("Marque_");
                if (mongo.locate("partCode_", partCode)) {
                    mainImages = mongo.assignList("mainImages_");
                    if (mainImages != null && mainImages.size() > 0) {
                        for (Object object : mainImages) {
                            String imgUrl = (String) object;
                            if (imgUrl.startsWith("http://"))
                                imgUrl = "https://" + imgUrl.substring(7);
                            row.setValue("ImgUrl_", imgUrl);
                            break;
                        }
                    }
                }
                Block_Img_div imgDiv = new Block_Img_div(boxShop);
                imgDiv.getImage().setSrc(row.getString("ImgUrl_"));
                imgDiv.addBlock(String.format("%s,%s", row.getString("Desc_"), row.getString("Spec_")));
                // Prices are read with getDouble.
                imgDiv.addBlock(String.format("<span class='price'>售价：%s&nbsp;　进价：<span id='goodUP'>%s</span></span>",
                        row.getDouble("ListUP_", -2), row.getDouble("OriUP_", -2)));
                imgDiv.addBlock(
                        String.format("数量：%s", Utils.formatFloat("#.####", row.getDouble("Num_"))));
                if (count > 0) {
                    break;
                }
                count++;
            }
            // Only orders with lines get the visible class, a number, the amount row and the 查看订单
            // link.
            if (count > 0) {
                recNo++;
                orderItem.setCssClass("order_item");
                UIGroupBox boxItemInfo = new UIGroupBox(orderItem);
                boxItemInfo.setCssClass("order_amount");
                new UISpan(boxItemInfo).setText("共%s种商品", dataOut.size());
                new UISpan(boxItemInfo).setText("总金额: %s", Utils.formatFloat("#.##", ds.getDouble("TOriAmount_")));

                UIGroupBox orderTimeBox = new UIGroupBox(orderItem);
                orderTimeBox.setCssClass("order_time");
                new UISpan(orderTimeBox).setText("下单日期：%s", ds.getFastDate("TBDate_").getDate());
                new UIUrl(orderTimeBox).setText("查看订单").setHref(String.format("TFrmProSearch.orderDetail?tbNo=%s", ds.getString("TBNo_")));
            }
            // Set after the loop so the number reflects orders counted so far, in the form
            // 1、订单单号：… .
            orderNb.setText("%s、%s", recNo, text);
        }
        return jspPage;
    }

    public IPage orderDetail() throws Exception {
        // Phone order detail for the tbNo in the "TFrmProSearch.orderDetail" buffer: receiver
        // info, status, lines with images and amounts, totals, logistics from Mongo, and footer
        // buttons that depend on the status. A draft order becomes the current shopping record;
        // any other status clears the shop.
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("订单详情");
        this.setName("订单详情");
        jspPage.addCssFile("css/TFrmProSearch_order.css");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.orderDetail")) {
            // tbNo comes from the link built by order(), read through jspPage.getValue with the
            // buffer.
            String tbNo = jspPage.getValue(buff, "tbNo");
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();

            String supCorpNo = getSupCorpNo(supCode);

            RemoteToken config = new RemoteToken(this, supCorpNo);

            // Downloads the document from the supplier; failure ends the page.
            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
            if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                return jspPage;
            DataSet ds1 = svr1.dataOut();
            // Lines are sorted by It_.
            ds1.setSort("It_");

            // 获取收料信息
            ServiceSign svr2 = TradeServices.TAppTranDE.getBookInfo
                    .callLocal(this, DataRow.of("TBNo_", tbNo));
            // Receiver data is read locally; failure ends the page.
            if (svr2.isFail()) {
                jspPage.setMessage(svr2.message());
                return jspPage;
            }
            DataRow bookInfo = svr2.dataOut().head();
            int status = ds1.head().getInt("Status_");

            UIGroupBox box1 = new UIGroupBox(jspPage.getContent());
            box1.setCssClass("order_detail");
            new Block112(box1).setLeftText("收件人员：").setRightText(bookInfo.getString("Contact_"));
            new Block112(box1).setLeftText("联系电话：").setRightText(bookInfo.getString("Mobile_"));
            new Block112(box1).setLeftText("收货地址：").setRightText(bookInfo.getString("Address_"));

            UIGroupBox box2 = new UIGroupBox(jspPage.getContent());
            box2.setCssClass("order_status");
            // Process_ and Status_ labels come from the static tables.
            new Block112(box2).setLeftText(String.format("出货进度：%s", processItems.get(ds1.head().getString("Process_"))))
                    .setRightText(String.format("订单状态：%s", statusItems.get(ds1.head().getString("Status_"))));

            UIGroupBox box3 = new UIGroupBox(jspPage.getContent());
            box3.setCssClass("order_item order_detail_box");
            new UILabel(box3).setText("商品明细");

            // One Mongo query for the supplier's part images.
            MongoQuery mongo = new MongoQuery(this);
            mongo.add("select * from %s", MongoTable.getPartInfo());
            mongo.add("where corpNo_='%s'", supCorpNo);
            mongo.open();

            List<Object> mainImages = null;

            while (ds1.fetch()) {
                ds1.setValue("ImgUrl_", ImageConfig.BLOCK301_LEFT());
                String partCode;
                // Model lines use Marque_ for the image lookup.
                if (!"".equals(ds1.getString("Marque_")))
                    partCode = ds1.getString("Marque_");
                else
                    partCode = ds1.getString("PartCode_");
                if (mongo.locate("partCode_", partCode)) {
                    mainImages = mongo.assignList("mainImages_");
                    if (mainImages != null && mainImages.size() > 0) {
                        for (Object object : mainImages) {
                            String imgUrl = (String) object;
                            if (imgUrl.startsWith("http://")) {
                                imgUrl = "https://" + imgUrl.substring(7, imgUrl.length());
                            }
                            ds1.setValue("ImgUrl_", imgUrl);
                            break;
                        }
                    }
                }
            }

            // SumRecord totals the Num_ column for the footer line.
            SumRecord sum = new SumRecord(ds1);
            sum.addField("Num_");
            sum.run();
            UIGroupBox boxShop = new UIGroupBox(box3);
            for (DataRow item : ds1) {
                boxShop.setCssClass("order_shop");
                String promotion = "";
                // Lines from a promotion document show 促销, and lines with a spare quantity show 赠.
                if (!"".equals(item.getString("SPNo_")))
                    promotion = "<span role='sales'>促销</span>";
                String gift = "";
                if (item.getDouble("SpareNum_") > 0)
                    gift = "<span role='spare'>赠</span>";
                Block_Img_div imgDiv = new Block_Img_div(boxShop);
                imgDiv.getImage().setSrc(item.getString("ImgUrl_"), 200);
                imgDiv.addBlock(
                        String.format("%s %s %s,%s", promotion, gift, item.getString("Desc_"),
                                item.getString("Spec_")));
                imgDiv.addBlock(
                        String.format("售价：%s <i>&nbsp;&nbsp;&nbsp;进价：%s</i>", item.getDouble("ListUP_", -2),
                                item.getDouble("OriUP_", -2)));
                // A line with SpareNum_ above zero costs 0; otherwise amount is OriUP_ times Num_,
                // so 2.5 × 4 shows 10.
                imgDiv.addBlock(String.format(
                        "数量：%s<i>&nbsp;&nbsp;&nbsp;金额：%s</i>",
                        Utils.formatFloat("#.####", item.getDouble("Num_")),
                        Utils.formatFloat("#.##",
                                item.getDouble("SpareNum_") > 0 ? 0 : item.getDouble("OriUP_") * item.getDouble("Num_"))));
                imgDiv.addBlock(String.format("备注：%s", item.getString("Remark_")));
            }

            new UISheetLine(boxShop).setCaption(String.format("共 %s 件商品", ds1.size()));
            // The total amount is the head's TOriAmount_ string.
            new UISheetLine(boxShop).setCaption(String.format("数量： %s<i>&nbsp;&nbsp;&nbsp;共计：￥ %s</i>",
                    sum.getDouble("Num_"), ds1.head().getString("TOriAmount_")));
            UIGroupBox box4 = new UIGroupBox(jspPage.getContent());
            box4.setCssClass("order_status");
            new Block112(box4).setLeftText("订单编号：").setRightText(ds1.head().getString("TBNo_"));
            new Block112(box4).setLeftText("下单时间：").setRightText(ds1.head().getFastDate("TBDate_").getDate());
            new Block112(box4).setLeftText(String.format("备注信息：%s", ds1.head().getString("Remark_")))
                    .setRightText("");
            MongoQuery mongoLogistics = new MongoQuery(this);
            mongoLogistics.add("select * from %s", MongoTable.getTranDEH());
            mongoLogistics.add("where corpNo_='%s'", supCorpNo);
            mongoLogistics.open();
            // When the supplier's Mongo logistics record has this document, the carrier and
            // tracking number are shown, and empty values show （空）.
            if (mongoLogistics.locate("tbNo_", tbNo)) {
                UIGroupBox box5 = new UIGroupBox(jspPage.getContent());
                box5.setCssClass("order_status");
                Block306 block306 = new Block306(box5);
                block306.getTitle().setText("物流公司：%s", "".equals(mongoLogistics.getString("logistics_")) ? "（空）" : mongoLogistics.getString("logistics_"));
                block306.addItem("物流单号：%s", "".equals(mongoLogistics.getString("fastMail_")) ? "（空）" : mongoLogistics.getString("fastMail_"));
            }

            UIFooter footer = jspPage.getFooter();
            footer.setCssClass("orderDetail_footer");
            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);

            // A draft (status 0) offers cancel (-1) and submit (1) and becomes the shopping record
            // with its line count.
            if (status == 0) {// 新订单
                footer.addButton("取消订单", String.format("TFrmProSearch.updateStatus?status=-1&supCorpNo=%s", supCorpNo));
                footer.addButton("提交订单", String.format("TFrmProSearch.updateStatus?status=1&supCorpNo=%s", supCorpNo));
                shop.write(TBType.DE, tbNo, ds1.size());
                try (MemoryBuffer userBuff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                        "TFrmTranDE.modify")) {
                    userBuff.setValue("tbNo", tbNo);
                }
            } else {
                // Other statuses clear the shop; a submitted order not yet in progress (Process_
                // below 1) can be withdrawn to 0.
                shop.clear();
                if (status == 1 && ds1.head().getInt("Process_") < 1) {
                    footer.addButton("撤销", String.format("TFrmProSearch.updateStatus?status=0&supCorpNo=%s", supCorpNo));
                }
            }
            // One-shot message from updateStatus, cleared once shown.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage updateStatus() {
        // Changes the status of the buffered order and returns to orderDetail with a result
        // message. status must be an integer string; 0 withdraws, 1 submits and any other value
        // voids.
        String status = getRequest().getParameter("status");
        int updateStatus = Integer.parseInt(status);
        String name;
        if (updateStatus == 0)
            name = "撤销";
        else if (updateStatus == 1)
            name = "提交";
        else
            name = "作废";

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.orderDetail")) {
            String supCorpNo = getRequest().getParameter("supCorpNo");
            // Submitting to supplier 141004 first checks stock, and a failed check stops before
            // the status service runs.
            if (updateStatus == 1 && "141004".equals(supCorpNo)) {
                String msg = checkStock(supCorpNo, buff.getString("tbNo"));
                if (!Utils.isEmpty(msg)) {
                    buff.setValue("msg", String.format("单据生效失败，原因：%s", msg));
                    return new RedirectPage(this, "TFrmProSearch.orderDetail");
                }
            }
            RemoteToken config = new RemoteToken(this, supCorpNo);
            // The service name comes from getUpdateStatusService and is called on the supplier
            // side.
            ServiceSign svr3 = new ServiceSign(this.getUpdateStatusService(updateStatus)).callRemote(config,
                    DataRow.of("Status_", updateStatus, "TBNo_", buff.getString("tbNo")));
            // isFail writes the failure message through the consumer; otherwise a success message
            // is stored.
            if (!svr3.isFail(msg -> buff.setValue("msg", String.format("单据%s失败，原因：%s", name, msg))))
                buff.setValue("msg", String.format("单据%s成功！", name));
        }
        // The redirect URL is set after the buffer closes.
        RedirectPage url = new RedirectPage();
        url.setUrl("TFrmProSearch.orderDetail");
        return url;
    }

    public IPage shopCar() throws Exception {
        // Syncs the shopping record for the supplier, stores its document number, checks the
        // document can be downloaded, then redirects to TFrmTranDE.modify.
        UICustomPage jspPage = new UICustomPage(this);

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // 先判断请求中有没有带过来的供应商，code=supCode
        String newSupCode = this.getRequest().getParameter("code");
        // A code parameter becomes the default book.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }
        // 如上没有获取到供应商信息，则尝试从默认管家位置中获取
        String supCode = MallConfig.getSupCode(this);
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        // Syncs the DE record before it is read.
        this.updateShop(jspPage, shop, supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        // TFrmTranDE.modify opens the document number stored here.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff.setValue("tbNo", record.getTbNo());
        }

        String supCorpNo = this.getSupCorpNo(supCode);

        RemoteToken config = new RemoteToken(this, supCorpNo);
        String tbNo = record.getTbNo();
        /**
         * 只执行调拨单下载
         */
        ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
        // A download failure stays on this page with the message.
        if (svr1.isFail()) {
            jspPage.setMessage(svr1.message());
            return jspPage;
        }

        return new RedirectPage(this, "TFrmTranDE.modify");
    }

    private String checkStock(String supCorpNo, String tbNo) {
        // Returns the supplier's checkStock failure message for the document, or null when the
        // check passes; updateStatus tests the result with Utils.isEmpty.
        RemoteToken config = new RemoteToken(this, supCorpNo);
        ServiceSign svr2 = TradeServices.TAppTranDE.checkStock.callRemote(config, DataRow.of("TBNo_", tbNo));
        if (svr2.isFail()) {
            return svr2.message();
        }
        return null;
    }

    private String getUpdateStatusService(int updateStatus) {
        // Picks the status service: 0 gives updateStatus0, 1 gives updateStatus1, and any other
        // value, such as -1 for cancel, gives updateStatus3.
        if (updateStatus == 0) {
            return "TAppTranDE.updateStatus0";
        }
        if (updateStatus == 1) {
            return "TAppTranDE.updateStatus1";
        }
        return "TAppTranDE.updateStatus3";
    }

    public String _call(String funcCode) throws Exception {
        // Delegates the function code to the base class default dispatch.
        return super.callDefault(funcCode);
    }
}
