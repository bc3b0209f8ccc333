/*
 * Holds service signatures grouped by service class; each constant names a service as Class.method
 * so callers can invoke it through the client library.
 */
package site.obvoro.common.admin;

import cn.cerc.mis.client.ServiceSign;

public class AdminServices {

    public static class SvrUserOption {
        public static final ServiceSign SaveUserOptions = new ServiceSign("SvrUserOption.SaveUserOptions");
    }

    public static class ApiLinkCard {
        public static final ServiceSign getLinkInfo = new ServiceSign("ApiLinkCard.getLinkInfo");
    }
}
