/*
 * Renders the logged-in customer's coupons and lets them attach a coupon, and for gift coupons the
 * chosen gift items, to an order. Every entry point first resolves a supplier code, turns it into
 * that supplier's corp number with getSupCorpNo, and then calls the coupon and order services
 * remotely with a RemoteToken for that corp. execute and execute_phone list coupons filtered by a
 * status code. selectCoupon lists the coupons usable on an order and posts the chosen one to
 * confirmCoupon. selectFreePart lists the gift parts a gift coupon allows, and confirmFreePart
 * posts the chosen parts. Error text moves from confirmCoupon back to selectCoupon through the
 * "msg" value of the per-user buffer keyed "TFrmTranDE.modify".
 */
package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.ado.BatchCache;
import cn.cerc.mis.ado.EntityQuery;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.LastModified;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.fields.AbstractField;
import cn.cerc.ui.fields.CustomField;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.ItField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.mvc.AbstractPage;
import cn.cerc.ui.page.ResultMessage;
import cn.cerc.ui.ssr.form.SsrFormStyleDefault;
import cn.cerc.ui.ssr.form.VuiForm;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UILabel;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.UIUrl;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import java.io.IOException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.FirstSupBookImpl;
import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.crm.CrmServices;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.scm.entity.SupInfoEntity;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.common.ui.parts.UIFooter;
import site.obvoro.common.ui.parts.UIHeader;
import site.obvoro.common.ui.parts.UISheetHelp;
import site.obvoro.common.ui.parts.UIToolbar;
import site.obvoro.common.ui.style.SsrFormStyleExtends;
import site.obvoro.mall.config.MallConfig;

@LastModified(name = "张三", date = "2023-09-12")
@Webform(module = "my", name = "我的优惠券", group = MenuGroupEnum.日常操作)
@Permission("users")
@Component
@Scope("prototype")
public class FrmMyCoupon extends CustomForm {

    @Override
    public IPage execute() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();

        header.setPageTitle("我的优惠券");

        UIToolbar toolbar = jspPage.getToolBar(this);

        UISheetHelp section = new UISheetHelp(toolbar);
        section.addLine("查询我的优惠券");

        jspPage.addCssFile("css/selectCoupon.css");

        // The search form's values are kept in a per-user buffer keyed by this class name, so the
        // last chosen status carries over to the next visit. try-with-resources closes the buffer
        // on every exit, including the early return after a failed service call.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                FrmMyCoupon.class.getSimpleName())) {
            VuiForm search = new VuiForm(jspPage.getContent());
            search.buffer(buff).action(FrmMyCoupon.class.getSimpleName())
                    .dataRow(new DataRow()).strict(false);

            // Only the mall config is consulted first; if it gives null or an empty code,
            // FirstSupBookImpl's default book is used instead, so supCode has a value before
            // getSupCorpNo runs.
            String supCode = MallConfig.getSupCode(this);
            if (supCode == null || "".equals(supCode)) {
                FirstSupBookImpl ts = Application.getBean(FirstSupBookImpl.class);
                supCode = ts.getAndSetDefaultBook();
            }
            // getSupCorpNo can throw DataValidateException or SupNotFindException; neither is
            // caught here, so both propagate out of execute.
            String supCorpNo = getSupCorpNo(supCode);
            BatchCache<SupInfoEntity> supList = EntityQuery.findBatch(this, SupInfoEntity.class);
            // The batch cache looks up the supplier's short name by supCode; that name fills the
            // read-only "上游供应商" field.
            String supName = supList.getOrDefault(SupInfoEntity::getShortName_, supCode);

            MySupCorpInfo my = new MySupCorpInfo(this);
            my.open(supCode);

            SsrFormStyleDefault style = search.defaultStyle();

            search.templateId(getClass().getSimpleName() + "_execute_search");
            // The status choices map the codes "0", "1" and "-2". The same three codes pick which
            // extra lines each coupon card shows further down.
            search.addBlock(new SsrFormStyleExtends()
                    .getCustomSearchButton(style.getString("使用状态", "Status_")
                            .toMap("0", "未使用")
                            .toMap("1", "已使用")
                            .toMap("-2", "已失效")));
            // SupName is written to both the form's data row and its buffer, so the read-only
            // field shows the supplier whether values come from the row or are reloaded from the
            // buffer.
            search.dataRow().setValue("SupName", supName);
            search.buffer().setValue("SupName", supName);
            search.addBlock(style.getString("上游供应商", "SupName").readonly(true));

            // 载入浏览条件
            search.dataRow().setValue("Status_", "0");
            // Status_ is set to "0" before loadConfig and readAll so that those calls can
            // overwrite it. With no stored or submitted value, the page lists unused coupons.
            search.loadConfig(this);
            search.readAll(getRequest(), "submit");

            String status = search.dataRow().getString("Status_");

            // The request goes to the supplier's corp through the remote token. VineCorp_ is the
            // current user's corp, so only this customer's coupons come back.
            ServiceSign svr = TradeServices.SvrCoupon.getMyCoupon.callRemote(new RemoteToken(this, supCorpNo),
                    DataRow.of("VineCorp_", getCorpNo(), "Status_", status));
            // On failure the page carries only the service message, and no coupon box is built.
            if (svr.isFail()) {
                jspPage.setMessage(svr.message());
                return jspPage;
            }

            UIGroupBox box2 = new UIGroupBox(jspPage.getContent());
            box2.setCssClass("couponBox");

            DataSet dataOut = svr.dataOut();

            // Each returned row becomes one card: the value and its threshold on the left, and the
            // subject and dates on the right.
            while (dataOut.fetch()) {
                UIDiv coupon = new UIDiv(box2);
                coupon.setCssClass("coupon");

                //左侧数值及描述
                UIDiv couponType = new UIDiv(coupon);
                couponType.setCssClass("couponType");
                UISpan number = new UISpan(couponType);
                number.setCssClass("number");
                UISpan numberDescribe = new UISpan(couponType);
                numberDescribe.setCssClass("numberDescribe");

                //右侧优惠券说明
                UIDiv couponDescribe = new UIDiv(coupon);
                couponDescribe.setCssClass("couponDescribe");

                // Config_ is JSON for a DataSet. Its head holds Discount_, Amount_ and
                // CouponAmount_, and its body rows hold part entries that may carry IsFree_.
                String config = dataOut.getString("Config_");
                DataSet data = new DataSet().setJson(config);
                boolean isFree = false;
                // isFree becomes true when any body row has IsFree_ set. The loop stops at the
                // first such row.
                while (data.fetch()) {
                    if (data.getBoolean("IsFree_")) {
                        isFree = true;
                        break;
                    }
                }

                // A coupon is treated as a discount first, a gift coupon second, and a cash coupon
                // otherwise. Discount_ is held as a fraction and multiplied by 10 for the "折"
                // label, so 0.85 gives 8.5 and 0.885 gives 8.85; "#.##" keeps at most two
                // decimals.
                if (data.head().hasValue("Discount_")) {
                    double discount = data.head().getDouble("Discount_") * 10;
                    number.setText("%s<i>折</i>", Utils.formatFloat("#.##", discount));
                    numberDescribe.setText("折扣卷");
                } else if (isFree) {
                    // A gift coupon shows "赠" in place of a number. Its threshold comes from the
                    // head's Amount_.
                    number.setText("<i class='isFree freeType'>赠</i>");
                    numberDescribe.setText("满%s可用",
                            Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
                } else {
                    // A cash coupon shows CouponAmount_ off with Amount_ as the spending
                    // threshold. For example, CouponAmount_ 20 and Amount_ 200 show "￥20" and
                    // "满200可用".
                    number.setText("<i>￥</i>%s",
                            Utils.formatFloat("#.##", data.head().getDouble("CouponAmount_")));
                    numberDescribe.setText("满%s可用",
                            Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
                }

                new UIDiv(couponDescribe).setText(dataOut.getString("Subject_")).setCssClass("subject");
                // The extra lines depend on the requested status, not on a column of the row. A
                // status other than "0", "1" or "-2" leaves only the subject on the card.
                if ("0".equals(status)) {
                    new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                            .setCssClass("endDate");
                    UIDiv use = new UIDiv(couponDescribe);
                    use.setCssClass("use");

                    // The coupon code is passed to the product search page's useCoupon function so
                    // the user can shop with this coupon.
                    new UIUrl(use).setText("立即使用")
                            .setHref("TFrmProSearch.useCoupon?couponCode=" + dataOut.getString("Code_"));
                    new UIImage(use).setSrc(ImageConfig.CouponUse());
                } else if ("1".equals(status)) {
                    new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                            .setCssClass("endDate hasuse");
                    // UseDate_ is printed as returned by getDatetime, prefixed with the use-time
                    // label.
                    new UIDiv(couponDescribe).setText("使用时间：" + dataOut.getDatetime("UseDate_"))
                            .setCssClass("endDate hasuse");
                } else if ("-2".equals(status)) {
                    new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                            .setCssClass("endDate expired");
                    new UIDiv(couponDescribe).setText("已失效").setCssClass("endDate hasuse");
                }
            }
        }
        return jspPage;
    }

    /**
     * Phone listing with the same cards as execute. The status comes from a plain request
     * parameter driving tab links instead of a search form, and the supplier code comes from the
     * order form's buffer.
     */
    public IPage execute_phone() throws DataValidateException, SupNotFindException {
        UICustomPage jspPage = new UICustomPage(this);
        UIHeader header = jspPage.getHeader();
        jspPage.addCssFile("css/selectCoupon.css");
        header.setPageTitle("我的优惠券");

        // The status check is null-safe because "".equals(null) is false. A missing or empty
        // parameter falls back to "0" (unused).
        String status = getRequest().getParameter("status");
        if ("".equals(status) || status == null) {
            status = "0";
        }

        UIGroupBox box = new UIGroupBox(jspPage.getContent());
        box.setCssClass("order_nav");
        UIUrl uiBottom1 = new UIUrl(box);
        uiBottom1.setText("未使用").setHref("FrmMyCoupon?status=0");
        UIUrl uiBottom2 = new UIUrl(box);
        uiBottom2.setText("已使用").setHref("FrmMyCoupon?status=1");
        UIUrl uiBottom3 = new UIUrl(box);
        uiBottom3.setText("已失效").setHref("FrmMyCoupon?status=-2");

        // Any status other than "0" or "1" highlights the expired tab. The card branches below,
        // though, only add extra lines for exactly "-2".
        if ("0".equals(status)) {
            uiBottom1.setCssClass("active");
        } else if ("1".equals(status)) {
            uiBottom2.setCssClass("active");
        } else {
            uiBottom3.setCssClass("active");
        }

        // The supplier code here is read from the buffer keyed "TFrmTranDE.SupCode" rather than
        // from the mall config used by execute.
        String supCode = getSupCode(jspPage);
        String supCorpNo = getSupCorpNo(supCode);
        ServiceSign svr = TradeServices.SvrCoupon.getMyCoupon.callRemote(new RemoteToken(this, supCorpNo),
                DataRow.of("VineCorp_", getCorpNo(), "Status_", status));

        if (svr.isFail()) {
            jspPage.setMessage(svr.message());
            return jspPage;
        }

        UIGroupBox box2 = new UIGroupBox(jspPage.getContent());

        DataSet dataOut = svr.dataOut();

        box2.setCssClass("coupons");

        while (dataOut.fetch()) {
            UIDiv coupon = new UIDiv(box2);
            coupon.setCssClass("coupon");

            //左侧数值及描述
            UIDiv couponType = new UIDiv(coupon);
            couponType.setCssClass("couponType");
            UISpan number = new UISpan(couponType);
            number.setCssClass("number");
            UISpan numberDescribe = new UISpan(couponType);
            numberDescribe.setCssClass("numberDescribe");

            //右侧优惠券说明
            UIDiv couponDescribe = new UIDiv(coupon);
            couponDescribe.setCssClass("couponDescribe");

            // Parsing of Config_ and the choice among discount, gift and cash labels work exactly
            // as in execute; for example, 0.9 shows as "9折".
            String config = dataOut.getString("Config_");
            DataSet data = new DataSet().setJson(config);
            boolean isFree = false;
            while (data.fetch()) {
                if (data.getBoolean("IsFree_")) {
                    isFree = true;
                    break;
                }
            }

            if (data.head().hasValue("Discount_")) {
                double discount = data.head().getDouble("Discount_") * 10;
                number.setText("%s<i>折</i>", Utils.formatFloat("#.##", discount));
                numberDescribe.setText("折扣卷");
            } else if (isFree) {
                number.setText("<i class='isFree freeType'>赠</i>");
                numberDescribe.setText("满%s可用",
                        Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
            } else {
                number.setText("<i>￥</i>%s",
                        Utils.formatFloat("#.##", data.head().getDouble("CouponAmount_")));
                numberDescribe.setText("满%s可用",
                        Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
            }

            new UIDiv(couponDescribe).setText(dataOut.getString("Subject_")).setCssClass("subject");
            if ("0".equals(status)) {
                new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                        .setCssClass("endDate");
                UIDiv use = new UIDiv(couponDescribe);
                use.setCssClass("use");

                new UIUrl(use).setText("立即使用")
                        .setHref("TFrmProSearch.useCoupon?couponCode=" + dataOut.getString("Code_"));
                new UIImage(use).setSrc(ImageConfig.CouponUse());
            } else if ("1".equals(status)) {
                new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                        .setCssClass("endDate hasuse");
                new UIDiv(couponDescribe).setText("使用时间：" + dataOut.getDatetime("UseDate_"))
                        .setCssClass("endDate hasuse");
            } else if ("-2".equals(status)) {
                new UIDiv(couponDescribe).setText(dataOut.getFastDate("EndDate_").getDate() + "到期")
                        .setCssClass("endDate expired");
                new UIDiv(couponDescribe).setText("已失效").setCssClass("endDate hasuse");
            }
        }
        return jspPage;
    }


    /**
     * Lists the coupons usable on the order held in the "TFrmTranDE.modify" buffer as radio-button
     * cards and submits the chosen code to confirmCoupon. On desktop it also adds a toolbar and
     * breadcrumb menus.
     */
    public IPage selectCoupon() throws DataValidateException, SupNotFindException {
        UICustomPage jspPage = new UICustomPage(this);

        UIHeader header = jspPage.getHeader();
        jspPage.addCssFile("css/selectCoupon.css");
        jspPage.addScriptFile("js/layer/layer.js");
        jspPage.addScriptFile("js/selectCoupon-pc.js");

        header.setPageTitle("选择优惠券");
        // This buffer key is shared with confirmCoupon, which writes "msg" here before redirecting
        // back to this page.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(),
                "TFrmTranDE.modify")) {
            String tbNo = jspPage.getValue(buff, "tbNo");
            // page_main is expected from selectCoupon-pc.js, which is added above.
            jspPage.addScriptCode(html -> html.print("page_main();"));

            // Toolbar, help text and breadcrumbs are added on desktop only. The script makes the
            // footer button bar's background transparent.
            if (!getClient().isPhone()) {
                jspPage.addScriptCode(html ->
                        html.println("$('section[role=\"footerButtons\"]').css('background-color','transparent');")
                );
                UIToolbar toolbar = jspPage.getToolBar(this);//工具条

                UISheetHelp section = new UISheetHelp(toolbar);
                section.addLine("选择可使用的优惠券加入单据明细");
                // Header
                setHeader(tbNo, header);
            }

            String cusCode = jspPage.getValue(buff, "cusCode");
            String code = getRequest().getParameter("code");
            String supCode = getSupCode(jspPage);
            String supCorpNo = getSupCorpNo(supCode);
            // getCouponData is asked for coupons by customer and order number, not by corp like
            // getMyCoupon.
            ServiceSign svrCoupon = TradeServices.SvrCoupon.getCouponData.callRemote(new RemoteToken(this, supCorpNo),
                    DataRow.of("CusCode_", cusCode, "TBNo_", tbNo));
            if (svrCoupon.isFail()) {
                jspPage.setMessage(svrCoupon.message());
                return jspPage;
            }

            UIGroupBox box2 = new UIGroupBox(jspPage.getContent());

            // The form posts tbNo and cusCode as hidden fields. The selected radio, named "code",
            // carries the coupon code.
            UIForm form = new UIForm(box2);
            form.setAction("FrmMyCoupon.confirmCoupon");
            form.addHidden("tbNo", tbNo);
            form.addHidden("cusCode", cusCode);
            form.setId("form2");

            UIDiv couponBox = new UIDiv(form);
            if (!getClient().isPhone()) {
                couponBox.setCssClass("couponBox");
            }

            DataSet dataSet = svrCoupon.dataOut();
            // eof on the not-yet-fetched result means no rows. In that case an empty-state image
            // is shown and no confirm button is added; otherwise the footer button submits form2.
            if (dataSet.eof()) {
                UIDiv noCoupon = new UIDiv(couponBox);
                noCoupon.setCssClass("noCoupon");
                new UIImage(noCoupon).setSrc(ImageConfig.NoCoupon());
                new UISpan(noCoupon).setText("当前无可用优惠券");
            } else {
                UIFooter footer = jspPage.getFooter();
                footer.addButton("确定", String.format("javascript:submitForm('%s','modify')", form.getId()));
            }

            while (dataSet.fetch()) {
                // The label's for attribute matches the radio's id ("code" plus Code_), so
                // clicking anywhere on the card selects that coupon.
                UILabel coupon = new UILabel(couponBox);
                coupon.setCssClass("coupon");
                coupon.setFor("code" + dataSet.getString("Code_"));

                //左侧数值及描述
                UIDiv couponType = new UIDiv(coupon);
                couponType.setCssClass("couponType");
                UISpan number = new UISpan(couponType);
                number.setCssClass("number");
                UISpan numberDescribe = new UISpan(couponType);
                numberDescribe.setCssClass("numberDescribe");

                //右侧优惠券说明
                UIDiv couponDescribe = new UIDiv(coupon);
                couponDescribe.setCssClass("couponDescribe");

                String config = dataSet.getString("Config_");
                DataSet data = new DataSet().setJson(config);
                boolean isFree = false;
                while (data.fetch()) {
                    if (data.getBoolean("IsFree_")) {
                        isFree = true;
                        break;
                    }
                }

                if (data.head().hasValue("Discount_")) {
                    double discount = data.head().getDouble("Discount_") * 10;
                    number.setText("%s<i>折</i>", Utils.formatFloat("#.##", discount));
                    numberDescribe.setText("折扣卷");
                } else if (isFree) {
                    number.setText("<i class='isFree freeType'>赠</i>");
                    numberDescribe.setText("满%s可用",
                            Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
                } else {
                    number.setText("<i>￥</i>%s",
                            Utils.formatFloat("#.##", data.head().getDouble("CouponAmount_")));
                    numberDescribe.setText("满%s可用",
                            Utils.formatFloat("#.##", data.head().getDouble("Amount_")));
                }

                new UIDiv(couponDescribe).setText(dataSet.getString("Subject_")).setCssClass("subject");
                new UIDiv(couponDescribe).setText(dataSet.getFastDate("EndDate_").getDate() + "到期")
                        .setCssClass("endDate");

                UIInput radio = new UIInput(coupon);
                radio.setInputType("radio");
                radio.setName("code").setValue(dataSet.getString("Code_")).setId("code" + dataSet.getString("Code_"));

                // When the request names a coupon code, only the matching radio is checked; with
                // no code, every radio starts unchecked.
                if (!Utils.isEmpty(code)) {
                    radio.setChecked(code.equals(dataSet.getString("Code_")));
                }

                // If the preselected coupon is a gift coupon, the footer button is rewired to
                // showFreePart with the code, order number and customer, so gift parts are picked
                // before the coupon is applied.
                if (isFree && !Utils.isEmpty(code) && code.equals(dataSet.getString("Code_"))) {
                    jspPage.addScriptCode(
                            html -> html
                                    .print(
                                            "$('section[role=\"footerButtons\"]').find('a').attr('href',\"javascript:showFreePart('%s','%s','%s')\")",
                                            code, tbNo, cusCode
                                    )
                    );
                }
            }
            // A message left by confirmCoupon is shown once and then cleared, so reloading the
            // page does not repeat it.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }
        }
        return jspPage;
    }

    /**
     * Utils.copy(tbNo, 1, 2) takes two characters from the first position, so an order number
     * beginning "DE" yields "DE". Only the DE and OD types add breadcrumb menus; other types add
     * none.
     */
    private void setHeader(String tbNo, UIHeader header) {
        String tb = Utils.copy(tbNo, 1, 2);
        switch (TBType.of(tb)) {
            case DE:
                header.addLeftMenu("TFrmTranDE", "在线采购单");
                header.addLeftMenu("TFrmTranDE.modify", "修改");
                break;
            case OD:
                header.addLeftMenu("TFrmTranOD", "销售订单");
                header.addLeftMenu("TFrmTranOD.modify", "修改");
                break;
        }
    }

    /**
     * Builds the gift-part picker for a gift coupon on order tbNo. It shows how many gifts, or how
     * much value, may be chosen, then a grid of the coupon's free parts with checkboxes and
     * quantities.
     */
    public IPage selectFreePart() throws DataValidateException, SupNotFindException {
        UICustomPage jspPage = new UICustomPage(this);
        if (getClient().isPhone()) {
            jspPage.addCssFile("css/GetSupPartList_phone-1.css");
        }
        jspPage.addCssFile("css/selectCoupon.css");
        jspPage.addScriptFile("js/selectCoupon-pc.js");
        jspPage.addScriptFile("js/layer/layer.js");
        String tbNo = getRequest().getParameter("tbNo");
        String cusCode = getRequest().getParameter("cusCode");
        String couponCode = getRequest().getParameter("couponCode");

        // The hidden fields carry the order, customer and coupon code. The footer button calls
        // confirmFreePart() in the page script rather than plainly submitting the form.
        UIForm form = new UIForm(jspPage.getContent());
        form.setAction("FrmMyCoupon.confirmCoupon");
        form.addHidden("tbNo", tbNo);
        form.addHidden("cusCode", cusCode);
        form.addHidden("code", couponCode);
        form.setId("form2");
        jspPage.addScriptCode(html -> {
            html.print("trCheck();");
            html.print("$(\".page-header\").remove();");
            html.print("$('body').css('padding-top', 0);");
            if (!getClient().isPhone()) {
                html.print("$('.conponNotice').css('background-color', '#ffffff');");
            }
        });
        UIFooter footer = jspPage.getFooter();
        // The footer's check-all control targets the checkboxes named "checkBoxName" that the
        // grid's select column writes.
        footer.setCheckAllTargetId("checkBoxName");
        footer.addButton("确定", "javascript:confirmFreePart();");

        String supCode = getSupCode(jspPage);
        String supCorpNo = getSupCorpNo(supCode);
        RemoteToken rmConfig = new RemoteToken(this, supCorpNo);

        //查询单据
        ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(rmConfig, DataRow.of("TBNo_", tbNo));
        if (svr1.isFail()) {
            jspPage.setMessage(svr1.message());
            return jspPage;
        }

        int cusType = svr1.dataOut().head().getInt("CusType_");
        DataSet cdsTranB = svr1.dataOut();

        // Querying getMyCoupon by Code_ together with the user's corp returns no row when the
        // coupon does not belong to this customer. That case is reported as not usable.
        ServiceSign svr2 = TradeServices.SvrCoupon.getMyCoupon.callRemote(new RemoteToken(this, supCorpNo),
                DataRow.of("Code_", couponCode, "VineCorp_", getCorpNo()));
        if (svr2.isFail()) {
            jspPage.setMessage(svr2.message());
            return jspPage;
        }

        DataSet dataCoupon = svr2.dataOut();
        if (dataCoupon.eof()) {
            jspPage.setMessage("您无法使用此优惠券！");
            return jspPage;
        }

        String config = dataCoupon.getString("Config_");
        DataSet data = new DataSet().setJson(config);
        // When Num_ is 0, the gift count is derived from the order. OriAmount_ is summed over
        // lines whose part appears in the config as a non-free entry, divided by Amount_, and
        // truncated. For example, qualifying lines of 150 and 90 with Amount_ 100 give 240 / 100 =
        // 2.4, which becomes 2.
        double amount = data.head().getDouble("Amount_");
        int num = data.head().getInt("Num_");
        double spareAmount = data.head().getDouble("SpareAmount_");
        if (num == 0) {
            double tAmount = 0.0;
            for (cdsTranB.first(); cdsTranB.fetch(); ) {
                if (data.locate("PartCode_", cdsTranB.getString("PartCode_")) && !data.getBoolean("IsFree_")) {
                    tAmount += cdsTranB.getDouble("OriAmount_");
                }
            }

            num = (int) (tAmount / amount);
        }

        UIDiv conpon = new UIDiv(form);
        conpon.setCssClass("conponNotice");
        UISpan span = new UISpan(conpon);
        // A non-zero SpareAmount_ caps the gifts by total value; otherwise the cap is the count
        // num.
        if (spareAmount != 0.0) {
            span.setText("您最多可以选择 %s 元以内的赠品！", spareAmount);
        } else {
            span.setText("您最多可以选择%s个赠品！", num);
        }

        // Only the config rows flagged IsFree_ are copied, so the search below covers gift parts
        // alone.
        DataSet freeData = new DataSet();
        while (data.fetch()) {
            if (data.getBoolean("IsFree_")) {
                freeData.append();
                freeData.copyRecord(data.current());
            }
        }

        // recNo is 1-based, so the first row opens the bracket and the last closes it. For
        // example, parts P1 and P2 give "[P1,P2]". With no gift rows the text stays empty.
        StringBuilder searchText = new StringBuilder();
        while (freeData.fetch()) {
            if (freeData.recNo() == 1) {
                searchText.append("[");
            }
            searchText.append(freeData.getString("PartCode_"));
            if (freeData.recNo() == freeData.size()) {
                searchText.append("]");
            } else {
                searchText.append(",");
            }
        }

        //查询商品信息

        DataRow headIn = new DataRow();
        headIn.setValue("SupCode_", supCode);
        headIn.setValue("CusType_", cusType);
        headIn.setValue("SearchText_", searchText.toString());
        // The part list is fetched locally, not remotely, filtered by supplier, customer type and
        // the bracketed part-code list.
        ServiceSign svr3 = CrmServices.TAppSupPartInfo.getSupPartList.callLocal(this, headIn);
        if (svr3.isFail()) {
            jspPage.setMessage(svr3.dataOut().message());
            return jspPage;
        }

        DataSet dataOut = svr3.dataOut();
        DataGrid grid = new DataGrid(form);
        grid.setDataSet(dataOut);
        // A page size of 5000 keeps the gift list on one page, so every checkbox is inside the
        // posted form.
        grid.getPages().setPageSize(5000);
        AbstractField select = new CustomField(grid, "选择", 2).setAlign("center").setShortName("");
        select.setField("select");
        // Each checkbox value joins the part code and a quantity of 1 with a backtick, such as
        // "P100`1"; confirmFreePart splits it on that character.
        select.createText((record, html) ->
                html.print("<input type=\"checkbox\" name=\"checkBoxName\" value=\"%s`1\"/>",
                        record.getString("PartCode_")));
        ItField it = new ItField(grid);
        // The column is bound to Code_ but prints PartCode_, the part's own code.
        new StringField(grid, "商品编号", "Code_", 0)
                .createText((record, html) -> html.println(record.getString("PartCode_")));

        StringField col1 = new StringField(grid, "品名规格", "descSpec", 12);
        col1.setShortName("");
        // The name opens the product detail page in a new tab. Spec_ is appended after a
        // full-width comma when present, and a red "促" badge is put in front when sales_ is above
        // zero.
        col1.createText((record, html) -> {
            UrlRecord url = new UrlRecord();
            url.setSite("TFrmProSearch.productDetail");
            url.putParam("partCode", record.getString("PartCode_"));
            url.putParam("supCode", supCode);
            url.setTarget("_blank");
            String descSpec = record.getString("Desc_");
            String spec = record.getString("Spec_");
            if (!"".equals(spec)) {
                descSpec += "，" + spec;
            }

            if (record.getInt("sales_") > 0) {
                descSpec = "<span style='border: 1px solid red; color: red; " +
                        "padding: 0px 0.125em; margin-right: 0.25em;'>促</span>" + descSpec;
            }

            url.setName(descSpec);
            html.println("<a href=\"%s\" target=\"%s\">%s</a>", url.getUrl(), url.getTarget(), url.getName());
        });

        // The category path joins non-empty levels with "-", so Class1_ "A", Class2_ "" and
        // Class3_ "C" print "A-C".
        StringField col2 = new StringField(grid, "商品类别", "Class3_", 6);
        col2.createText((record, html) -> {
            String partClass = record.getString("Class1_");
            if (!"".equals(record.getString("Class2_"))) {
                partClass += "-" + record.getString("Class2_");
            }
            if (!"".equals(record.getString("Class3_"))) {
                partClass += "-" + record.getString("Class3_");
            }
            html.print(partClass);
        });

        StringField col8 = new StringField(grid, "包装量", "Rate1_", 3);
        StringField col4 = new StringField(grid, "单位", "Unit_", 3);
        DoubleField col10 = new DoubleField(grid, "批发价", "OutUP2_", 4);
        DoubleField col9 = new DoubleField(grid, "数量", "Num_", 4);
        // The quantity cell always shows 1; edits call onGridEdit() in the page script.
        col9.setReadonly(false).createText((record, html) -> {
            html.print("1");
        });
        col9.getEditor().setOnUpdate("onGridEdit()");

        if (super.getClient().isPhone()) {
            // On phones the name column gets a second renderer. It puts the category, name,
            // package size and unit into one link, wrapped in a span whose role is the column's
            // field name.
            col1.createText((record, html) -> {
                UrlRecord url = new UrlRecord();
                url.setSite("TFrmProSearch.productDetail");
                url.putParam("partCode", record.getString("PartCode_"));
                url.putParam("supCode", supCode);
                url.setTarget("_blank");
                String descSpec = record.getString("Desc_");
                String spec = record.getString("Spec_");
                if (!"".equals(spec)) {
                    descSpec += "，" + spec;
                }

                if (record.getInt("sales_") > 0) {
                    descSpec = "<span style='border: 1px solid red; color: red; " +
                            "padding: 0px 0.125em; margin-right: 0.25em;'>促</span>" + descSpec;
                }

                url.setName(descSpec);
                String link = String.format("<a href=\"%s\" target=\"%s\">[%s] %s (%s/%s)</a>", url.getUrl(),
                        url.getTarget(), col2.getText(), url.getName(), col8.getString(), col4.getString());
                html.println("<span role='%s'>%s</span>", col1.getField(), link);
            });
        }

        if (super.getClient().isPhone()) {
            // The phone quantity input keeps the part code in data-num_ and calls onGridEdit_phone
            // on each input.
            col9.createText((record, html) -> {
                html.print("<input type=\"text\" name=\"num\" role='num' data-num_='%s' oninput=\"onGridEdit_phone(this);\" " +
                        "value=\"1\" style=\"width:4.5rem;text-align:left;padding:0.4rem;\"/>", record.getString("PartCode_"));
            });
            // Phone layout puts the checkbox, row number and name on one line, and the price and
            // quantity on a second line as a table.
            grid.addLine().addItem(select, it, col1);
            grid.addLine().addItem(col10, col9).setTable(true);
        }
        return jspPage;
    }

    /**
     * Applies the chosen coupon to the order. Failures and a missing choice are sent back to
     * selectCoupon through the shared "msg" buffer value.
     */
    public IPage confirmCoupon() throws DataValidateException, SupNotFindException {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            // The supplier code comes from the order form's supplier buffer, as in getSupCode; it
            // decides which corp's coupon service receives the call.
            try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
                String tbNo = getRequest().getParameter("tbNo");
                String cusCode = getRequest().getParameter("cusCode");
                String code = getRequest().getParameter("code");
                // With no coupon chosen, the message is stored and the browser is redirected to
                // selectCoupon, which shows it once and clears it.
                if (Utils.isEmpty(code)) {
                    buff.setValue("msg", "请先选择优惠券！");
                    return new RedirectPage(this, FrmMyCoupon.class.getSimpleName() + ".selectCoupon");
                }
                String supCorpNo = getSupCorpNo(buff2.getString("supCode"));
                // selectCoupon on the supplier's side attaches the coupon to order tbNo for
                // customer cusCode.
                ServiceSign svrCoupon = TradeServices.SvrCoupon.selectCoupon
                        .callRemote(new RemoteToken(this, supCorpNo), DataRow.of("CusCode_", cusCode, "TBNo_", tbNo, "Code_", code));
                if (svrCoupon.isFail()) {
                    buff.setValue("msg", svrCoupon.message());
                    return new RedirectPage(this, FrmMyCoupon.class.getSimpleName() + ".selectCoupon");
                }
                // On success, phones go on to the order confirm page and desktops return to the
                // order edit page.
                return new RedirectPage(this, getClient().isPhone() ? "TFrmTranDE.confirm" : "TFrmTranDE.modify");
            }
        }
    }

    /**
     * Handles the gift picker's post. It writes a ResultMessage straight to the response instead
     * of returning a page, so the calling script reads the message and result flag.
     */
    public void confirmFreePart() throws IOException, DataValidateException, SupNotFindException {
        ResultMessage rm = new ResultMessage();
        String tbNo = getRequest().getParameter("tbNo");
        String cusCode = getRequest().getParameter("cusCode");
        String code = getRequest().getParameter("code");
        // The "[]" suffix is the name under which array values arrive. Each value has the form
        // "PartCode`Num" as written by the grid checkbox.
        String[] freeParts = getRequest().getParameterValues("checkBoxName[]");
        // An empty selection is answered with a message and no service call.
        if (freeParts == null || freeParts.length == 0) {
            rm.setMessage("请先选择需要的赠品");
            getResponse().getWriter().print(rm);
            return;
        }
        String supCorpNo = "";
        try (MemoryBuffer buff2 = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            supCorpNo = getSupCorpNo(buff2.getString("supCode"));
        }
        DataSet dataIn = new DataSet();
        dataIn.head().setValue("CusCode_", cusCode);
        dataIn.head().setValue("TBNo_", tbNo);
        dataIn.head().setValue("Code_", code);
        // Each value splits on the backtick into part code and quantity; for example, "P100`1"
        // appends a row with PartCode_ "P100" and Num_ "1".
        for (String partCode : freeParts) {
            String[] arr = partCode.split("`");
            dataIn.append();
            dataIn.setValue("PartCode_", arr[0]);
            dataIn.setValue("Num_", arr[1]);
        }

        // The same selectCoupon service used by confirmCoupon is called, here with the chosen
        // gifts as body rows under the order, customer and coupon head.
        ServiceSign svrCoupon = TradeServices.SvrCoupon.selectCoupon.callRemote(new RemoteToken(this, supCorpNo), dataIn);
        if (svrCoupon.isFail()) {
            rm.setMessage(svrCoupon.message());
        } else {
            rm.setResult(true);
        }
        getResponse().getWriter().print(rm);
    }

    /**
     * Reads the supplier code through the page from the per-user buffer keyed
     * "TFrmTranDE.SupCode". The buffer is closed before the value is returned.
     */
    private String getSupCode(AbstractPage jspPage) {
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            return jspPage.getValue(buff, "supCode");
        }
    }

    /**
     * Resolves the supplier's corp number for the current corp and supplier code. The remote
     * tokens throughout this form are built from that number.
     */
    private String getSupCorpNo(String supCode) throws DataValidateException, SupNotFindException {
        return MySupCorpInfo.getSupCorpNo(this, this.getCorpNo(), supCode);
    }

    @Override
    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }
}
