package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.other.BuildRecord;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.ITBConfig;
import site.obvoro.common.core.TBType;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.trade.purchase.ShoppingRecord;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.mall.config.MallConfig;

@Webform(module = "Pdm", name = "切换供应商", group = MenuGroupEnum.管理报表)
@Permission("users")
@Component
@Scope("prototype")
public class TFrmProSearch extends CustomForm implements BuildRecord {

    /**
     * Resolves the supplier, stores the DE document number for the transfer page, downloads that
     * document from the supplier's corp, then redirects to TFrmTranDE.modify.
     */
    public IPage shopCar() throws Exception {
        UICustomPage jspPage = new UICustomPage(this);

        TFrmSupFirst ts = Application.getBean(TFrmSupFirst.class);
        // 先判断请求中有没有带过来的供应商，code=supCode
        String newSupCode = this.getRequest().getParameter("code");
        // Only a non-empty code replaces the saved default supplier.
        if (newSupCode != null && !"".equals(newSupCode)) {
            ts.saveEasyDefaultBook(newSupCode);
        }
        // 如上没有获取到供应商信息，则尝试从默认管家位置中获取
        String supCode = MallConfig.getSupCode(this);
        // Falls back to the default book when the config still holds no supplier.
        if (supCode == null || "".equals(supCode)) {
            supCode = ts.getAndSetDefaultBook();
        }

        ShoppingImpl shop = Application.getBean(this, ShoppingImpl.class);
        this.updateShop(jspPage, shop, supCode);
        ShoppingRecord ds = shop.read((ITBConfig) (Object) TBType.DE);
        // The buffer is keyed by the redirect target's name, and try-with-resources closes it
        // before the remote call.
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            buff.setValue("tbNo", ds.getTbNo());
        }

        String supCorpNo = this.getSupCorpNo(supCode);

        RemoteToken config = new RemoteToken(this, supCorpNo);
        String tbNo = ds.getTbNo();
        /**
         * 只执行调拨单下载
         */
        ServiceSign svr1 = TradeServices.TAppTranDE.download.callRemote(config, DataRow.of("TBNo_", tbNo));
        // On failure the page shows the message without redirecting, but the buffer already holds
        // tbNo.
        if (svr1.isFail()) {
            jspPage.setMessage(svr1.message());
            return jspPage;
        }

        return new RedirectPage(this, "TFrmTranDE.modify");
    }

    /**
     * Returns null when the stock check passes, otherwise the remote message.
     */
    private String checkStock(String supCorpNo, String tbNo) {
        RemoteToken config = new RemoteToken(this, supCorpNo);
        ServiceSign svr2 = TradeServices.TAppTranDE.checkStock.callRemote(config, DataRow.of("TBNo_", tbNo));
        if (svr2.isFail()) {
            return svr2.message();
        }
        return null;
    }

    private String getUpdateStatusService(int updateStatus) {
        if (updateStatus == 0) {
            return "TAppTranDE.updateStatus0";
        }
        if (updateStatus == 1) {
            return "TAppTranDE.updateStatus1";
        }
        // Any status other than 0 or 1, including 2 or negatives, maps to updateStatus3.
        return "TAppTranDE.updateStatus3";
    }

    public String _call(String funcCode) throws Exception {
        return super.callDefault(funcCode);
    }

}
