// Stand-in for the ERP trade module's page TFrmTranDE (the buyer's DE purchase documents), with only what the mall's
// redirects reach: execute shows the message left in the TFrmTranDE buffer; modify and confirm show the message left
// in the TFrmTranDE.modify buffer and the draft document named by tbNo (parameter or that buffer), read at the
// supplier in the TFrmTranDE.SupCode buffer: its number, its lines and its total. No editing.
package site.obvoro.stub.trade;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.fields.DoubleField;
import cn.cerc.ui.fields.StringField;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.vcl.UIDiv;
import site.obvoro.common.admin.RemoteToken;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.crm.entity.MySupCorpInfo;
import site.obvoro.common.scm.bo.SupNotFindException;
import site.obvoro.common.trade.TradeServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.common.ui.UICustomPage;
import site.obvoro.stub.WebDefault;

@Component
@Scope("prototype")
public class TFrmTranDE extends CustomForm {

    @Override
    public IPage execute() {
        return WebDefault.messagePage(this, "在线采购单", "TFrmTranDE");
    }

    public IPage modify() {
        UICustomPage page = WebDefault.messagePage(this, "修改采购单", "TFrmTranDE.modify");
        String tbNo;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.modify")) {
            tbNo = page.getValue(buff, "tbNo");
        }
        String supCorpNo;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "TFrmTranDE.SupCode")) {
            supCorpNo = MySupCorpInfo.getSupCorpNo(this, getCorpNo(), buff.getString("supCode"));
        } catch (DataValidateException | SupNotFindException e) {
            page.setMessage(e.getMessage());
            return page;
        }
        ServiceSign svr = TradeServices.TAppTranDE.download.callRemote(new RemoteToken(this, supCorpNo),
                DataRow.of("TBNo_", tbNo));
        if (svr.isFail(page::setMessage))
            return page;

        new UIDiv(page.getContent()).setText("单据编号：" + tbNo);
        DataGrid grid = new DataGrid(page.getContent()).setDataSet(svr.dataOut());
        new StringField(grid, "商品编号", "PartCode_", 6);
        new StringField(grid, "品名", "Desc_", 8);
        new DoubleField(grid, "数量", "Num_", 4);
        new DoubleField(grid, "单价", "OriUP_", 4);
        new DoubleField(grid, "金额", "OriAmount_", 4);
        new UIDiv(page.getContent())
                .setText("合计：" + Utils.formatFloat("#.##", svr.dataOut().head().getDouble("TOriAmount_")));
        return page;
    }

    /** The phone's step after a coupon: the same document. */
    public IPage confirm() {
        return modify();
    }
}
