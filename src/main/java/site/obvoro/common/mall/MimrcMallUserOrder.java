/*
 * Pushes a shop record for the current account set to the self-run mall server.
 */
package site.obvoro.common.mall;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import site.obvoro.common.mall.bo.IShopPlatform;
import site.obvoro.platform.SelfMallServer;

/**
 * 自营商城的同步
 */
public class MimrcMallUserOrder {
    private final IHandle handle;

    /**
     * Keeps the handle only so the account set code can be read when syncing.
     */
    public MimrcMallUserOrder(IHandle handle) {
        this.handle = handle;
    }

    /** Sends the shop's record to the self-run mall platform. */
    public void syncShopInfo(IShopPlatform platform, DataRow shop) {
        SelfMallServer.syncShop(handle.getCorpNo(), shop);
    }
}
