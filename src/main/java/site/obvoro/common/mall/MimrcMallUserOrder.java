package site.obvoro.common.mall;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.core.WorkingException;
import site.obvoro.common.mall.bo.IShopPlatform;
import site.obvoro.common.mall.entity.PlatformType;
import site.obvoro.platform.SelfMallServer;

/**
 * 自营商城的同步
 */
public class MimrcMallUserOrder {
    private final IHandle handle;

    public MimrcMallUserOrder(IHandle handle) {
        this.handle = handle;
    }

    /** Sends the shop's record to the self-run mall platform. */
    public void syncShopInfo(IShopPlatform platform, DataRow shop) throws WorkingException {
        if (platform.getPlatformType() != PlatformType.自营平台)
            throw new WorkingException(String.format("%s 不是自营平台，不需要同步店铺", platform.getName()));
        SelfMallServer.syncShop(handle.getCorpNo(), shop);
    }
}
