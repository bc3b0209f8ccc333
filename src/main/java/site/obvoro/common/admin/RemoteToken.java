/*
 * Builds a server token that acts under a given supplier account set code instead of the handle's
 * own code.
 */
package site.obvoro.common.admin;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServerToken;

/**
 * 调用上游供应商帐套服务的令牌
 */
public class RemoteToken extends ServerToken {

    public RemoteToken(IHandle handle, String supCorpNo) {
        super(handle, supCorpNo);
    }
}
