package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.FastDate;
import cn.cerc.db.mongo.MongoQuery;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.mvc.AbstractPage;
import cn.cerc.ui.other.BuildRecord;
import cn.cerc.ui.vcl.ext.UIGroupBox;
import java.util.Map;
import java.util.Set;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.MongoTable;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.CrmTools;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.crm.services.SupPartInfoAgent;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {
    /**
     * Shares the same map instance as SupPartInfoAgent.items, so changes through either name are
     * seen by both.
     */
    public static final Map<String, String> items = SupPartInfoAgent.items;

    private DataSet getSupInfo() throws DataValidateException {
        DataSet dataLink = getSupLink();
        DataSet dataMail = getSupMail();
        while (dataMail.fetch()) {
            // Supplier rows from getSupLink win. A row from getSupMail is appended only when its
            // VineCorp_ is not already present, so no VineCorp_ is added twice.
            if (!dataLink.locate("VineCorp_", dataMail.getString("VineCorp_"))) {
                dataLink.append();
                dataLink.copyRecord(dataMail.current());
            }
        }
        return dataLink;
    }

    private DataSet getSupLink() throws DataValidateException {
        var svr = ScmServices.TAppSupInfo.getSupLink.callLocal(this);
        if (svr.isFail()) {
            throw new DataValidateException(svr.message());
        }
        DataSet dataOut = svr.dataOut();
        return dataOut;
    }

    private DataSet getSupMail() throws DataValidateException {
        var svr = ScmServices.TAppSupInfo.getSupMail.callLocal(this);
        if (svr.isFail()) {
            throw new DataValidateException(svr.message());
        }
        DataSet dataOut = svr.dataOut();
        // Drops the current corp from the mall list so a corp never sees itself as a supplier.
        // locate finds one row, so only that row is removed.
        if (dataOut.locate("VineCorp_", getCorpNo()))
            dataOut.delete();
        return dataOut;
    }

    private DataSet getSupFollow() throws DataValidateException {
        MongoQuery mongo = new MongoQuery(this);
        mongo.add("select * from %s", MongoTable.getBookInfo());
        mongo.add("where corpNo_='%s'", getCorpNo());
        mongo.open();
        if (mongo.eof()) {
            return new DataSet();
        }
        // An empty or missing loveList_ yields an empty DataSet rather than an error.
        Set<Object> items = mongo.assignSet("loveList_");
        if (items == null || items.size() == 0)
            return new DataSet();
        DataSet dataMail = getSupMail();
        DataSet dataFollow = new DataSet();

        for (Object corpNo : items) {
            // Followed corps not in the mall list are silently skipped. Output order follows the
            // set's iteration order.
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
        String supCorpNo = getSupCorpNo(supCode);
        ShoppingRecord record = shop.read(TBType.DE);
        // Returns without touching the remote side only when an inquiry record already exists and
        // the supplier is unchanged. The supplier corp is resolved before this check, so an
        // unknown supplier code throws even on the early-return path.
        if (record != null && supCode.equals(this.getSupCode(jspPage))) {
            return;
        }
        // Every remote call below goes to the supplier's corp through this token, not to the
        // current corp.
        RemoteToken config = new RemoteToken(this, supCorpNo);
        // 切换供应商后，向询价单查询下
        setSupCode(supCode);

        // 重置商品搜索条件
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmProSearch")) {
            buff.setValue("brand", "");
            buff.setValue("searchText", "*");
        }
        DataRow headIn = new DataRow();
        headIn.setValue("CusCorpNo_", getCorpNo());
        headIn.setValue("Status_", 0);
        headIn.setValue("MaxRecord_", 1);
        headIn.setValue("AppUser_", getUserCode());
        // MaxRecord_ 1 means at most one existing inquiry with Status_ 0 for this user is reused.
        // Otherwise a new one is appended.
        var svrSearch = TradeServices.TAppTranDE.search.callRemote(config, headIn);
        if (svrSearch.isFail()) {
            throw new DataValidateException(svrSearch.message());
        }
        DataSet dataSearch = svrSearch.dataOut();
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
            dataIn.appendDataSet(dataDetail, true);
            dataIn.head().setValue("TBDate_", new FastDate());
            // The receive date is always three days after today. For example, a document touched
            // on the 10th gets the 12th... no, the 13th.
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

            // Both branches write tbNo to this key so the inquiry entry form opens the same
            // document.
            try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
                buff.setValue("tbNo", tbNo);
            }
        } else {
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
                buff.setValue("tbNo", tbNo);
            }
        }
    }

    private void setSupCode(String supCode) throws DataValidateException {
        if (supCode == null || "".equals(supCode))
            throw new DataValidateException("上游供应商代码不允许为空！");

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            // The stored supplier code expires after 28800 seconds, which is 8 hours.
            buff.setExpires(28800);
            buff.setValue("supCode", supCode);
        }
    }

    private String getSupCode(AbstractPage jspPage) {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            return jspPage.getValue(buff, "supCode");
        }
    }

    private String getSupCorpNo(String supCode) throws DataValidateException, SupNotFindException {
        return MySupCorpInfo.getSupCorpNo(this, getCorpNo(), supCode);
    }

    private String getLinkCard(String supCorpNo) {
        return CrmTools.getLinkCard(this, supCorpNo, getCorpNo());
    }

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
                // An empty search text becomes "*", the same value updateShop writes when
                // resetting the search.
                if ("".equals(searchText))
                    searchText = "*";
                DataRow headIn = new DataRow();
                headIn.setValue("SearchText_", searchText);
                headIn.setValue("SupCode_", supCode);
                // salesStatus filters apply only in the 促销 pattern. The codes "99" and "98" become
                // their own flags instead of being passed as SalesStatus_.
                if (!"".equals(salesStatus) && "促销".equals(pattern)) {
                    if ("99".equals(salesStatus))
                        headIn.setValue("sales_", 1);
                    else if ("98".equals(salesStatus))
                        headIn.setValue("PartViewTop_", true);
                    else
                        headIn.setValue("SalesStatus_", salesStatus);
                } else if ("品牌".equals(pattern)) {
                    headIn.setValue("Brand_", brand);
                } else if ("类别".equals(pattern)) {
                    // Empty and "*" class values both mean no filter for that level.
                    if (!"".equals(class1) && !"*".equals(class1))
                        headIn.setValue("Class1_", class1);
                    if (!"".equals(class2) && !"*".equals(class2))
                        headIn.setValue("Class2_", class2);
                    if (!"".equals(class3) && !"*".equals(class3))
                        headIn.setValue("Class3_", class3);
                }
                var svr = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
                if (svr.isFail()) {
                    jspPage.setMessage(svr.message());
                    return jspPage;
                }
                DataSet dataOut = svr.dataOut();
                // 若未授权，将不显示价格
                boolean linkCard = "".equals(getLinkCard(getSupCorpNo(supCode)));
                if (linkCard) {
                    dataOut.first();
                    while (dataOut.fetch()) {
                        dataOut.setValue("GoodUP_", "未授权");
                    }
                }

                UIGroupBox uiProductBox = new UIGroupBox(jspPage.getContent());
                uiProductBox.setCssClass("mallIndexList");
                showProduct(jspPage, supCode, dataOut, uiProductBox, linkCard, "productInfo_" + getCorpNo(), "getProductInfo");
            }
        } catch (Exception e) {
            // Any failure, including an unknown supplier code, becomes a page message. The page is
            // still returned.
            jspPage.setMessage(e.getMessage());
        }
        return jspPage;
    }

}
