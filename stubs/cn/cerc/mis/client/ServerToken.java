// Stand-in for the framework's remote-call token (cn.cerc.mis.client): names the corp whose server a call goes to.
// There is one server here, so a remote call runs in this process with a session for that corp.
package cn.cerc.mis.client;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;

public class ServerToken {
    private final IHandle handle;
    private final String corpNo;

    public ServerToken(IHandle handle, String corpNo) {
        this.handle = handle;
        this.corpNo = corpNo;
    }

    public ISession createSession() {
        ISession caller = handle.getSession();
        return new ISession(corpNo, caller.getUserCode(), caller.getUserName());
    }
}
