/*
 * Holds OA service signatures for searching news, loading more results and fetching details, each
 * named as Class.method.
 */
package site.obvoro.common.oa;

import cn.cerc.mis.client.ServiceSign;

public class OaServices {

    public static class TAppJournalism {
        public static final ServiceSign searchAllNews = new ServiceSign("TAppJournalism.searchAllNews");
        public static final ServiceSign searchMore = new ServiceSign("TAppJournalism.searchMore");
        public static final ServiceSign details = new ServiceSign("TAppJournalism.details");
    }
}
