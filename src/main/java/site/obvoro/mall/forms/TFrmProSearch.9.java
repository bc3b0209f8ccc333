package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.core.Utils;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.ButtonField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DateField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.other.StrongItem;
import cn.cerc.ui.phone.Block102;
import cn.cerc.ui.phone.Block106;
import cn.cerc.ui.phone.Block601;
import java.text.ParseException;
import java.util.List;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.admin.bo.CorpNotFindException;
import site.obvoro.common.cache.OurInfoList;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.DialogConfig;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.finance.FinanceServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UISheetLine;

@Permission("users")
@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    public IPage showOurInfo() throws DataValidateException, ServiceExecuteException, CorpNotFindException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.setPageTitle("企业信息");

        var footer = jspPage.getFooter();
        footer.addButton("返回", "javascript:history.go(-1);");
        var corpNo = getRequest().getParameter("corpNo");

        if (!getCorpNo().equals(corpNo)) {
            footer.addButton("进入商城", String.format("TFrmProSearch.selectSup?supCorpNo=%s", corpNo));
        }

        var ourinfo = OurInfoList.get(corpNo).orElseThrow(() -> new CorpNotFindException(corpNo));
        List<Object> ourImages = null;
        var query = new MongoQuery(this);
        query.add("select * from %s", MongoTable.getBookInfo());
        query.add("where corpNo_='%s'", corpNo);
        query.open();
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

    public IPage checkBill() throws DataValidateException, DataValidateException, SupNotFindException {
        var jspPage = new UICustomPage(this);
        var header = jspPage.getHeader();
        header.addLeftMenu("TFrmProSearch.mallIndex", "在线订货");
        header.setPageTitle("对账单");

        var toolbar = jspPage.getToolBar(this);
        var section = new UISheetHelp(toolbar);
        section.addLine("查看与供应商的对账单");

        var buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch.checkBill");
        try {
            var supCode = jspPage.getValue(buff, "supCode");
            var supCorpNo = this.getSupCorpNo(supCode);

            var supList = EntityQuery.findBatch(this, SupInfoEntity.class);
            var supName = supList.getOrDefault(SupInfoEntity::getShortName_, supCode);

            var my = new MySupCorpInfo(this);
            my.open(supCode);
            var cusCode = my.getCusCode();

            var search = jspPage.createSearch(buff);
            search.setAction("TFrmProSearch.checkBill");

            var fdYMFrom = new StringField(search, "起始年月", "YMFrom");
            fdYMFrom.setPattern("\\d{4}\\d{2}");
            fdYMFrom.setPlaceholder("yyyyMM");
            fdYMFrom.setDialog(DialogConfig.showYMDialog());
            fdYMFrom.setRequired(true);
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
            search.getBuffer().setValue(fdSupName.getField(), supName);
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();

            var headIn = new DataRow();
            headIn.setValue("CorpNo_", supCorpNo);
            headIn.setValue("YMFrom_", fdYMFrom.getString());
            headIn.setValue("YMTo_", fdYMTo.getString());
            headIn.setValue("CusCode_", cusCode);

            var config = new RemoteToken(this, supCorpNo);
            var svr = FinanceServices.TAppTranAR.getARInfo2.callRemote(config, headIn);
            if (svr.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            var dataOut = svr.dataOut();

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
            new ItField(grid);
            var col1 = new DoubleField(grid, "上月余额", "InitAmount_", 4);
            var col2 = new DoubleField(grid, "本月发货", "AddAmount_", 4);
            var col3 = new DoubleField(grid, "本月退货", "BackAmount_", 4);
            var col4 = new DoubleField(grid, "本月汇款", "ActualAmount_", 4);
            var col5 = new DoubleField(grid, "本月调整", "AdjAmount_", 4);
            var col6 = new DoubleField(grid, "当前余额", "EndAmount_", 4);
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
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(col1, col2).setTable(true);
                grid.addLine().addItem(col3, col4).setTable(true);
                grid.addLine().addItem(col5, col6).setTable(true);
            }
        } finally {
            buff.close();
        }
        return jspPage;
    }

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
            var cusCode = jspPage.getValue(buff, "cusCode");
            var supCorpNo = jspPage.getValue(buff, "supCorpNo");
            var ymFrom = jspPage.getValue(buff, "ymFrom");
            var ymTo = jspPage.getValue(buff, "ymTo");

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
            search.current().setValue(fdDateFrom.getField(), new Datetime(ymFrom).toMonthBof().getDate());
            search.getBuffer().setValue(fdDateFrom.getField(), new Datetime(ymFrom).toMonthBof().getDate());

            var fdDateTo = new DateField(search, "截止日期", "dateTo");
            fdDateTo.setPlaceholder("yyyy-MM-dd");
            fdDateTo.setPattern("\\d{4}-\\d{2}-\\d{2}");
            fdDateTo.setRequired(true);
            search.current().setValue(fdDateTo.getField(), new Datetime(ymTo).toMonthEof().getDate());
            search.getBuffer().setValue(fdDateTo.getField(), new Datetime(ymTo).toMonthEof().getDate());
            new ButtonField(search.getButtons(), "查询", "submit", "search");
            search.readAll();

            var head = new DataRow();
            head.setValue("CusCode_", cusCode);
            head.setValue("TBDate_From", fdDateFrom.getDate());
            head.setValue("TBDate_To", fdDateTo.getDate());
            head.setValue("AdjAmountTag", true);

            var config = new RemoteToken(this, supCorpNo);
            var svr = FinanceServices.TAppCusBook.get_custrade_history.callRemote(config, head);
            if (svr.isFail(msg -> jspPage.setMessage(msg))) {
                return jspPage;
            }
            var dataOut = svr.dataOut();
            // 取得合计数据
            dataOut.last();
            double amount1 = dataOut.getDouble("Amount1");// 销售额
            double amount5 = dataOut.getDouble("Amount5");// 退货额
            double amount4 = dataOut.getDouble("Amount4");// 调整额
            double amount2 = dataOut.getDouble("Amount2");// 收款额
            double amount3 = dataOut.getDouble("Amount3");// 应付账款
            // 删除最后一条记录
            dataOut.delete();
            // 恢复到第一条记录
            dataOut.first();

            var grid = jspPage.createGrid(jspPage.getContent(), dataOut);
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
            if (this.getClient().isPhone()) {
                grid.addLine().addItem(it, col1, col3);
                grid.addLine().addItem(col2).setTable(true);
                grid.addLine().addItem(col4, col12).setTable(true);
                grid.addLine().addItem(col11, col5).setTable(true);
                grid.addLine().addItem(col6).setTable(true);
            }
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

    private DataGrid getGrid(UIComponent owner, DataSet dataSet, String supCode) throws DataValidateException, SupNotFindException {
        var grid = new DataGrid(owner);
        grid.setDataSet(dataSet);
        grid.getPages().setPageSize(5000);

        var it = new ItField(grid);
        new StringField(grid, "商品编号", "Code_", 0).createText((field, html) -> html.println(field.getString("PartCode_")));
        var col1 = new StringField(grid, "品名规格", "descSpec", 12);
        col1.setShortName("");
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
            html.println("<a href=\"%s\" target=\"%s\">%s</a>，%s", url.getUrl(), url.getTarget(), url.getName(), spec);
        });
        var col2 = new StringField(grid, "商品类别", "Class3_", 3);
        col2.createText((field, html) -> {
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
        if (!dataSet.eof() && "".equals(dataSet.getString(col5.getField()))) {
            col5.setWidth(0);
            col5 = null;
        }
        var col6 = new StringField(grid, "进货价", "OriUP_", 3);
        if ("".equals(this.getLinkCard(this.getSupCorpNo(supCode)))) {
            col6.setWidth(0);
            col6 = null;
        }
        var col7 = new DoubleField(grid, "零售价", "ListUP_", 3);
        var col9 = new DoubleField(grid, "数量", "Num_", 6);
        col9.setReadonly(false).setAlign("center");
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
            grid.addLine().addItem(col8, it, col1);
            grid.addLine().addItem(col6, col7).setTable(true);
            grid.addLine().addItem(col5).setTable(true);
            grid.addLine().addItem(col9).setTable(true);
        }
        return grid;
    }
}
