package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.db.other.SumRecord;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.phone.Block112;
import cn.cerc.ui.phone.Block306;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.other.Block_Img_div;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetLine;
import site.obvoro.mall.config.MallConfig;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    private static Map<String, String> statusItems = new LinkedHashMap<>();
    private static Map<String, String> processItems;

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
        updateShop(jspPage, shop, supCode);

        String status = getRequest().getParameter("status");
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

        DataRow headIn = DataRow.of("CusCorpNo_", this.getCorpNo(), "Status_", "-2", "Process", status);

        ServiceSign svr = TradeServices.TAppTranDE.searchPhone.callRemote(config, headIn);
        if (svr.isFail(msg -> jspPage.setMessage(msg)))
            return jspPage;

        UIGroupBox orderList = new UIGroupBox(jspPage.getContent());
        orderList.setCssClass("order_list");

        DataSet ds = svr.dataOut();
        ds.first();
        if (ds.eof()) {
            UIGroupBox noContent = new UIGroupBox(orderList);
            noContent.setCssClass("no-content");
            new UIImage(noContent).setSrc(ImageConfig.shopping_Empty());
            new UISpan(noContent).setText("暂无数据");
            return jspPage;
        }

        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getPartInfo());
        mongo.add("where corpNo_='%s'", supCorpNo);
        mongo.open();

        int recNo = 0;
        while (ds.fetch()) {
            UIGroupBox orderItem = new UIGroupBox(orderList);
            orderItem.setCssClass("order_item_hide");
            UIGroupBox orderTb = new UIGroupBox(orderItem);
            orderTb.setCssClass("order_tbno");
            String text = String.format("订单单号：%s", ds.getString("TBNo_"));
            if ("0".equals(status)) {
                if (ds.getInt("Status_") == 0) {
                    text += "(草稿)";
                } else if (ds.getInt("Status_") == 1) {
                    text += "(生效)";
                }
            }
            UISpan orderNb = new UISpan(orderTb);

            new UISpan(orderTb).setText(processItems.get(ds.getString("Process_")));
            ServiceSign svr2 = TradeServices.TAppTranDE.download
                    .callRemote(config, DataRow.of("TBNo_", ds.getString("TBNo_")));
            if (svr2.isFail() && jspPage != null)
                jspPage.setMessage(svr2.message());
            DataSet dataOut = svr2.dataOut();
            dataOut.setSort("GoodUP_ DESC");
            int count = 0;
            UIGroupBox boxShop = new UIGroupBox(orderItem);
            boxShop.setCssClass("order_shop");
            List<Object> mainImages = null;
            boolean isResult = false;
            for (DataRow row : dataOut) {
                if (isResult == false) {
                    row.setValue("ImgUrl_", ImageConfig.BLOCK301_LEFT());
                    String partCode = row.getString("PartCode_");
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
                    imgDiv.addBlock(String.format("<span class='price'>售价：%s&nbsp;　进价：<span id='goodUP'>%s</span></span>",
                            row.getDouble("ListUP_", -2), row.getDouble("OriUP_", -2)));
                    imgDiv.addBlock(
                            String.format("数量：%s", Utils.formatFloat("#.####", row.getDouble("Num_"))));
                }
                if (count > 0) {
                    isResult = true;
                    break;
                }
                count++;
            }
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
            orderNb.setText("%s、%s", recNo, text);
        }
        return jspPage;
    }

    public IPage orderDetail() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        header.setPageTitle("订单详情");
        this.setName("订单详情");
        jspPage.addCssFile("css/TFrmProSearch_order.css");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                "TFrmProSearch.orderDetail")) {
            String tbNo = jspPage.getValue(buff, "tbNo");
            TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode))
                supCode = ts.getAndSetDefaultBook();

            String supCorpNo = getSupCorpNo(supCode);

            RemoteToken config = new RemoteToken(this, supCorpNo);

            ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config,
                    DataRow.of("TBNo_", tbNo));
            if (svr1.isFail(msg -> jspPage.setMessage(msg)))
                return jspPage;
            DataSet ds1 = svr1.dataOut();
            ds1.setSort("It_");

            // 获取收料信息
            ServiceSign svr2 = TradeServices.TAppTranDE.getBookInfo
                    .callLocal(this, DataRow.of("TBNo_", tbNo));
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
            new Block112(box2).setLeftText(String.format("出货进度：%s", processItems.get(ds1.head().getString("Process_"))))
                    .setRightText(String.format("订单状态：%s", statusItems.get(ds1.head().getString("Status_"))));

            UIGroupBox box3 = new UIGroupBox(jspPage.getContent());
            box3.setCssClass("order_item order_detail_box");
            new UILabel(box3).setText("商品明细");

            MongoQuery mongo = new MongoQuery(this);
            mongo.add("select * from %s", MongoTable.getPartInfo());
            mongo.add("where corpNo_='%s'", supCorpNo);
            mongo.open();

            List<Object> mainImages = null;

            while (ds1.fetch()) {
                ds1.setValue("ImgUrl_", ImageConfig.BLOCK301_LEFT());
                String partCode;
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

            SumRecord sum = new SumRecord(ds1);
            sum.addField("Num_");
            sum.run();
            UIGroupBox boxShop = new UIGroupBox(box3);
            for (DataRow item : ds1) {
                boxShop.setCssClass("order_shop");
                String promotion = "";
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
                imgDiv.addBlock(String.format(
                        "数量：%s<i>&nbsp;&nbsp;&nbsp;金额：%s</i>",
                        Utils.formatFloat("#.####", item.getDouble("Num_")),
                        Utils.formatFloat("#.##",
                                item.getDouble("SpareNum_") > 0 ? 0 : item.getDouble("OriUP_") * item.getDouble("Num_"))));
                imgDiv.addBlock(String.format("备注：%s", item.getString("Remark_")));
            }

            new UISheetLine(boxShop).setCaption(String.format("共 %s 件商品", ds1.size()));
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

            if (status == 0) {// 新订单
                footer.addButton("取消订单", String.format("TFrmProSearch.updateStatus?status=-1&supCorpNo=%s", supCorpNo));
                footer.addButton("提交订单", String.format("TFrmProSearch.updateStatus?status=1&supCorpNo=%s", supCorpNo));
                shop.write(TBType.DE, tbNo, ds1.size());
                try (MemoryBuffer userBuff = new MemoryBuffer(BufferType.getUserForm, this.getUserCode(),
                        "TFrmNewTranDE.modify")) {
                    userBuff.setValue("tbNo", tbNo);
                }
            } else {
                shop.clear();
                if (status == 1 && ds1.head().getInt("Process_") < 1) {
                    footer.addButton("撤销", String.format("TFrmProSearch.updateStatus?status=0&supCorpNo=%s", supCorpNo));
                }
            }
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    public IPage updateStatus() {
        String status = getRequest().getParameter("status");
        int updateStatus = Integer.valueOf(status);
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
            if (updateStatus == 1 && "141004".equals(supCorpNo)) {
                String msg = checkStock(supCorpNo, buff.getString("tbNo"));
                if (!Utils.isEmpty(msg)) {
                    buff.setValue("msg", String.format("单据生效失败，原因：%s", msg));
                    return new RedirectPage(this, "TFrmProSearch.orderDetail");
                }
            }
            RemoteToken config = new RemoteToken(this, supCorpNo);
            ServiceSign svr3 = new ServiceSign(this.getUpdateStatusService(updateStatus)).callRemote(config,
                    DataRow.of("Status_", updateStatus, "TBNo_", buff.getString("tbNo")));
            if (svr3.isFail(msg -> buff.setValue("msg", String.format("单据%s失败，原因：%s", name, msg))))
                ;
            else
                buff.setValue("msg", String.format("单据%s成功！", name));
        }
        RedirectPage url = new RedirectPage();
        url.setUrl("TFrmProSearch.orderDetail");
        return url;
    }

}
