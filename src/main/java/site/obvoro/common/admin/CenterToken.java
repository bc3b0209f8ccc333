/*
 * Builds a server token that acts under the account set code of the handle itself.
 */
package site.obvoro.common.admin;

import cn.cerc.db.core.IHandle;
import cn.cerc.mis.client.ServerToken;

/**
 * 调用中心服务器服务的令牌，以当前帐套的身份
 */
public class CenterToken extends ServerToken {

    public CenterToken(IHandle handle) {
        super(handle, handle.getCorpNo());
    }
}
