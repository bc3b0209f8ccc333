package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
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
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block114;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.AdminTools;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.UILazyLoadBlock401;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    public static final Map<String, String> items = SupPartInfoAgent.items;

    // 检索产品清单 ，通过搜索
    private void showProduct(UICustomPage jspPage, String supCode, DataSet dataOut, UIComponent component,
                             boolean linkCard, String pageName, String backHref) throws DataValidateException, SupNotFindException {
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        items.getPages().setPageSize(25);

        int recordTally = items.map(getRequest(), DataRow.class, (obj, source) -> {
            DataRow row = (DataRow) obj;
            row.copyValues(source);
        }, true);
        if (recordTally == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");

        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));

        jspPage.addScriptCode(html -> {
            html.print("var width = $('.salesStatusList .block401 img[role=\"product\"]').width();");
            html.print("$('.salesStatusList .block401 img[role=\"product\"]').css({'height':width,'max-height':width});");
            html.print("$('.salesStatusList .block401 .up_con,.salesStatusList .block401').css({'height':width + 100});");
        });

        String supCorpNo = this.getSupCorpNo(supCode);
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());
        // 读取Mongo中的商品图片
        MongoQuery mongo = new MongoQuery(this);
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
                        if (imgUrl.startsWith("http://")) {
                            imgUrl = "https://" + imgUrl.substring(7);
                        }
                        item.setValue("ImgUrl_", imgUrl);
                        break;
                    }
            }

            UILazyLoadBlock401 bk102 = new UILazyLoadBlock401(box);
            int sales = item.getInt("SalesStatus_");
            UISpan img = null;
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

            UISpan Classify = null;
            if (item.getInt("Classify_") == 1) {// 增加型号制作
                Classify = new UISpan();
                Classify.setRole("sales-model");
                Classify.setText("<img class='modelIcon' src='%s'/>", ImageConfig.shopping_Model());
            }
            if (item.hasValue("ImgUrl_"))
                bk102.getProduct().setSrc(item.getString("ImgUrl_"));

            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            url.putParam("backHref", backHref);
            bk102.getProduct().setOnclick(String.format("saveHistory_new(\"main\", \"%s\", \"%s\")",
                    pageName, url.getUrl()));

            String entrustName = "";
            if (item.hasValue("EntrustName_"))
                entrustName = String.format("<em style='color:#888'>[%s]</em> ", item.getString("EntrustName_"));

            String spec = Utils.isEmpty(item.getString("Spec_")) ? ""
                    : "," + item.getString("Spec_");
            bk102.setTitle("%s%s %s%s%s%s", entrustName, img != null ? img.toString() : "",
                    lowerShelf != null ? lowerShelf.toString() : "", Classify != null ? Classify.toString() : "",
                    item.getString("Desc_"), spec);
            if (item.getInt("sales_") > 0)
                bk102.addImage("jui/phone/block401_003.png");
            if (linkCard) {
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

            bk102.getButton().setOnclick(String.format("addPartCode('%s', '%s')",
                    Utils.encode(partCode, StandardCharsets.UTF_8.name()),
                    TBType.DE.name()));
        }
    }

    public IPage getPartList() throws DataValidateException, SupNotFindException {
        // 获取供应商指定型号下的商品编号清单
        String partCode = getRequest().getParameter("partCode");
        String supCode = getRequest().getParameter("supCode");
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
        jspPage.put("partCodes", items);
        return jspPage;
    }

    // 产品展现，PC端，通过搜索
    private void showProduct_pc(UICustomPage jspPage, String supCode, DataSet dataOut, UIComponent component,
                                boolean linkCard) throws UnsupportedEncodingException, DataValidateException, SupNotFindException, MalformedURLException {
        MutiGrid<DataRow> items = new MutiGrid<>(dataOut);
        items.getPages().setPageSize(25);

        int recordTally = items.map(getRequest(), DataRow.class, (obj, source) -> {
            DataRow row = (DataRow) obj;
            row.copyValues(source);
        }, true);
        if (recordTally == 0)
            jspPage.setMessage("暂无该种类商品，请重新选择条件进行搜索！");

        jspPage.addScriptFunction(
                html -> html.println("var pageSize=%d;", items.getPages().getPageSize()));

        String supCorpNo = this.getSupCorpNo(supCode);
        String bookImg = AdminTools.getBookImage(this, supCorpNo, ImageConfig.BLOCK301_LEFT());

        // 读取Mongo中的商品图片
        MongoQuery mongo = new MongoQuery(this);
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

            UISpan Classify = null;
            if (item.getInt("Classify_") == 1) {// 增加型号制作
                Classify = new UISpan();
                Classify.setRole("sales-model");
                Classify.setText("<i class='sales7'>型号</i>");
            }

            if (item.hasValue("ImgUrl_"))
                bk102.getProduct().setSrc(item.getString("ImgUrl_"));

            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", item.getString("PartCode_"));
            url.putParam("supCode", supCode);
            bk102.setUrl(url.getUrl());

            String entrustName = "";
            if (item.hasValue("EntrustName_"))
                entrustName = String.format("<em style='color:#888'>[%s]</em> ", item.getString("EntrustName_"));

            String spec = Utils.isEmpty(item.getString("Spec_")) ? ""
                    : "," + item.getString("Spec_");
            bk102.setTitle("%s%s %s%s%s%s", entrustName, img != null ? img.toString() : "",
                    lowerShelf != null ? lowerShelf.toString() : "", Classify != null ? Classify.toString() : "",
                    item.getString("Desc_"), spec);
            if (item.getInt("sales_") > 0)
                bk102.addImage("jui/phone/block401_003.png");
            if (linkCard) {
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

            bk102.getButton().setOnclick(String.format("addPartCode('%s', '%s')",
                    Utils.encode(partCode, StandardCharsets.UTF_8.name()),
                    TBType.DE.name()));
        }
    }

    //供应商选择
    public IPage selectSup() {
        UICustomPage jspPage = new UICustomPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            String sourcePage = getRequest().getParameter("sourcePage");
            String supCorpNo = jspPage.getValue(buff, "supCorpNo");
            if ("".equals(supCorpNo)) {
                buff.setValue("msg", "供应商帐套不允许为空！");
                return new RedirectPage(this, "TFrmProSearch");
            }

            ServiceSign svr = ScmServices.TAppSupInfo.validateSup.callLocal(this,
                    DataRow.of("SupCorpNo_", supCorpNo));
            if (svr.isFail()) {
                buff.setValue("msg", svr.message());
                return new RedirectPage(this, "TFrmProSearch");
            }
            String supCode = svr.dataOut().head().getString("SupCode_");

            ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
            shop.delete(TBType.DE);

            if (Utils.isNotEmpty(sourcePage))
                return new RedirectPage(this, sourcePage);
            else
                return new RedirectPage(this, String.format("TFrmProSearch.mallIndex?code=%s", supCode));
        }
    }

    public IPage showMoreSup() throws DataValidateException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch", "选择供应商");
        header.setPageTitle("设置关注供应商");
        UIFooter footer = jspPage.getFooter();
        footer.addButton("返回", "TFrmProSearch");
        jspPage.addScriptFile("js/pur/TFrmProSearch_showMoreSup.js");
        jspPage.addScriptCode(html -> html.println("page_main();"));
        DataSet dataFollow = getSupFollow();
        DataSet dataMail = getSupMail();
        UIGroupBox box = new UIGroupBox(jspPage.getContent());
        dataMail.first();
        while (dataMail.fetch()) {
            Block114 b114 = new Block114(box);
            b114.getLabel().setText(dataMail.getString("ShortName_"));
            b114.getCheckBox().setValue(dataMail.getString("VineCorp_"));
            if (dataFollow.locate("VineCorp_", dataMail.getString("VineCorp_")))
                b114.getCheckBox().setChecked(true);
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
        PrintWriter out = getResponse().getWriter();
        Map<String, Object> result = new HashMap<>();
        String corpNo = getRequest().getParameter("corpNo");
        if ("".equals(corpNo)) {
            result.put("msg", "供应商帐套不允许为空！");
            out.print(new Gson().toJson(result));
            return;
        }
        boolean isFollow = "true".equals(getRequest().getParameter("follow"));

        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getBookInfo());
        mongo.add("where corpNo_='%s'", getCorpNo());
        mongo.open();

        if (mongo.eof()) {
            mongo.append();
            mongo.setValue("corpNo_", getCorpNo());
        }
        Set<Object> items = mongo.assignSet("loveList_");
        mongo.edit();
        if (isFollow) {
            items.add(corpNo);
        } else {
            items.remove(corpNo);
        }
        mongo.setValue("loveList_", items);
        mongo.post();
        out.print(String.format("【%s】 %s！", escapeHtml(corpNo), (isFollow ? "关注成功" : "已取消关注")));
    }

    private static String escapeHtml(String text) {
        if (text == null)
            return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
            case '<' -> sb.append("&lt;");
            case '>' -> sb.append("&gt;");
            case '&' -> sb.append("&amp;");
            case '"' -> sb.append("&quot;");
            case '\'' -> sb.append("&#39;");
            default -> sb.append(ch);
            }
        }
        return sb.toString();
    }

}
