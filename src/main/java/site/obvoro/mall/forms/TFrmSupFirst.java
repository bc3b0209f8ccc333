/*
 * Picks a default supplier for the online wholesale mall and then redirects to the mall index
 * page. When MallConfig holds no supplier code, execute and execute_phone resolve one, save it as
 * the user's EasyDefault option through saveEasyDefaultBook, and clear the DE-type shopping cart.
 * getEasyDefaultBook tries three sources in order: the code cached in MallConfig, then the user's
 * EasyDefault option if the upstream link data contains it, then the first local supplier found in
 * that link data. Each successful path writes the chosen code back into MallConfig.
 * getAndSetDefaultBook chains that lookup with getVineCorp, which caches the supplier's short name
 * and VineCorp_.
 */
package site.obvoro.mall.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.DataValidateException;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.MenuGroupEnum;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import site.obvoro.common.admin.AdminServices;
import site.obvoro.common.admin.CenterToken;
import site.obvoro.common.admin.options.user.EasyDefault;
import site.obvoro.common.core.BufferType;
import site.obvoro.common.core.FirstSupBookImpl;
import site.obvoro.common.core.TBType;
import site.obvoro.common.mall.ShoppingImpl;
import site.obvoro.common.scm.ScmServices;
import site.obvoro.common.ui.CustomForm;
import site.obvoro.mall.config.MallConfig;

@Permission("purchase.order")
@Component
@Scope("prototype")
@Webform(module = "TPur", name = "在线商城", group = MenuGroupEnum.日常操作)
@Description("在线批发商城")
public class TFrmSupFirst extends CustomForm implements FirstSupBookImpl {
    private static final Logger log = LoggerFactory.getLogger(TFrmSupFirst.class);

    public IPage execute() {
        String supCode = MallConfig.getSupCode(this);
        // 沒有供貨商將調整到自動選擇
        if (Utils.isEmpty(supCode)) {
            try {
                // supCode is empty on this branch, so saveEasyDefaultBook falls back to
                // getEasyDefaultBook to choose the supplier.
                saveEasyDefaultBook(supCode);
            } catch (DataValidateException e) {
                log.debug(e.getMessage(), e);
                // The error text is put in a per-user buffer keyed to WebDefault.moduleMenu, which
                // is the page redirected to below. try-with-resources closes the buffer before the
                // redirect is built.
                try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "WebDefault.moduleMenu")) {
                    buff.setValue("msg", e.getMessage());
                }
                return new RedirectPage(this, "WebDefault.moduleMenu").put("module", "TPur");
            }
            // 删除购物车的信息
            Application.getBean(this, ShoppingImpl.class).delete(TBType.DE);
        }
        // The redirect target is the same whether a supplier was already cached or has just been
        // saved.
        return new RedirectPage(this, "TFrmProSearch.mallIndex");
    }

    public IPage execute_phone() throws DataValidateException {
        String supCode = MallConfig.getSupCode(this);
        // 沒有供貨商將調整到自動選擇
        if (Utils.isEmpty(supCode)) {
            // 取下游供应商编号
            ServiceSign svr = ScmServices.TAppSupInfo.getSupLink.callLocal(this);
            if (svr.isFail()) {
                // Unlike execute, a failure here propagates as an exception instead of redirecting
                // to the module menu.
                throw new DataValidateException(svr.message());
            }
            DataSet dataOut = svr.dataOut();
            // With more than one link row, the user goes to TFrmProSearch with no default saved
            // and the cart untouched. With zero or one row, a default is resolved and saved.
            if (dataOut.size() > 1) {
                return new RedirectPage(this, "TFrmProSearch");
            } else {
                saveEasyDefaultBook(supCode);
            }
            // 删除购物车的信息
            Application.getBean(this, ShoppingImpl.class).delete(TBType.DE);
        }
        return new RedirectPage(this, "TFrmProSearch.mallIndex");
    }

    /**
     * An empty argument is replaced by getEasyDefaultBook's choice, which may itself throw.
     */
    public void saveEasyDefaultBook(String defaultBook) throws DataValidateException {
        if (Utils.isEmpty(defaultBook)) {
            defaultBook = this.getEasyDefaultBook();
        }
        // 智能云儿用户默认购货帐套
        DataSet dataIn = new DataSet();
        dataIn.head().setValue("UserCode", this.getUserCode());
        dataIn.append();
        dataIn.setValue("Code_", EasyDefault.class.getSimpleName());
        dataIn.setValue("Value_", defaultBook);

        // MallConfig is only updated after the remote save succeeds, so a failed save leaves the
        // cached supplier as it was.
        ServiceSign svr = AdminServices.SvrUserOption.SaveUserOptions.callRemote(new CenterToken(this), dataIn);
        if (svr.isFail()) {
            throw new DataValidateException(svr.dataOut().message());
        }
        // 记录默认供货商所有者
        MallConfig.setSupCode(this, defaultBook);
    }

    public String getEasyDefaultBook() throws DataValidateException {
        // 读取缓存中的默认供货商
        String result = MallConfig.getSupCode(this);
        // A cached supplier short-circuits both remote lookups.
        if (!Utils.isEmpty(result)) {
            return result;
        }
        // 取所有上游数据
        ServiceSign linkSvr = AdminServices.ApiLinkCard.getLinkInfo.callRemote(new CenterToken(this), DataRow.of("CusCorpNo_", this.getCorpNo()));
        if (!linkSvr.isOk()) {
            throw new DataValidateException(linkSvr.message());
        }
        DataSet cdsLink = linkSvr.dataOut();
        // 优先使用默认的供应商
        String defaultBook = EasyDefault.value(this);
        // The stored option is used only when it is non-empty and also appears as a SupCode_ in
        // the upstream link data.
        if (!"".equals(defaultBook) && cdsLink.locate("SupCode_", defaultBook)) {
            MallConfig.setSupCode(this, defaultBook);
            return defaultBook;
        }
        // 取所有合作的下游供应商
        ServiceSign supSvr = ScmServices.TAppSupInfo.getSupList.callLocal(this);
        DataSet cdsSup = supSvr.dataOut();
        // 对比上游供应商，只取第一个有效下游供应商，当做默认供应商
        if (cdsSup.eof()) {
            throw new DataValidateException("您当前还未与任何上游供应商进行对接，无法使用此功能，若需要开通此功能，请联系客服协助您对接上游供应商");
        } else {
            // Suppliers are tried in list order. For example, if the list is A, B, C and the link
            // data holds only B and C, the result is B.
            while (cdsSup.fetch()) {
                // Matches the local Code_ against the upstream SupCode_; break keeps the first
                // match in list order.
                if (cdsLink.locate("SupCode_", cdsSup.getString("Code_"))) {
                    result = cdsSup.getString("Code_");
                    break;
                }
            }
        }
        // Reached when suppliers exist but none of them matches the link data.
        if (Utils.isEmpty(result)) {
            throw new DataValidateException("您当前还未与任何上游供应商进行对接，无法使用此功能，若需要开通此功能，请联系客服协助您对接上游供应商");
        }
        // 记录默认供货商所有者
        MallConfig.setSupCode(this, result);
        return result;
    }

    public String getVineCorp(String supCode) throws DataValidateException {
        DataRow head = new DataRow();
        head.setValue("SupCode_", supCode);
        ServiceSign svr = ScmServices.TAppSupInfo.getSupInfo.callLocal(this, head);
        if (svr.isFail()) {
            throw new DataValidateException(svr.message());
        }
        DataRow record = svr.dataOut().head();
        String vineCorp = "";
        // An empty head row means the service returned no supplier details. In that case the
        // cached name and vineCorp are removed and "" is returned.
        if (record.size() > 0) {
            vineCorp = record.getString("VineCorp_");
            MallConfig.setValue(this, "name", record.getString("ShortName_"));
            MallConfig.setValue(this, "vineCorp", vineCorp);
        } else {
            MallConfig.del(this, "name");
            MallConfig.del(this, "vineCorp");
        }
        return vineCorp;
    }

    /**
     * The order matters: getVineCorp needs the code that getEasyDefaultBook has just resolved and
     * cached.
     */
    @Override
    public String getAndSetDefaultBook() throws Exception {
        // 取默认供应商
        String supCode = getEasyDefaultBook();
        // 加载此供应商的分公司
        getVineCorp(supCode);
        return supCode;
    }

    public String _call(String serviceCode) throws Exception {
        // Simply exposes the inherited callDefault under the _call name.
        return super.callDefault(serviceCode);
    }

}
