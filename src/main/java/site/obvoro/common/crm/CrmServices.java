/*
 * Holds CRM service signatures grouped by service class. Each constant names a service as
 * Class.method for callers to invoke through the client library. For example, SupPartInfoAgent
 * calls getSupPartList locally.
 */
package site.obvoro.common.crm;

import cn.cerc.mis.client.ServiceSign;

public class CrmServices {

    public static class TAppSupPartInfo {
        public static final ServiceSign getSupPartList = new ServiceSign("TAppSupPartInfo.getSupPartList");
    }

    /**
     * Five signatures for the same service class, all invoked by name.
     */
    public static class TAppCusShareBrand {
        public static final ServiceSign getSupShareClass = new ServiceSign("TAppCusShareBrand.getSupShareClass");
        public static final ServiceSign getClass2List = new ServiceSign("TAppCusShareBrand.getClass2List");
        public static final ServiceSign collectDownload = new ServiceSign("TAppCusShareBrand.collectDownload");
        public static final ServiceSign addCollect = new ServiceSign("TAppCusShareBrand.addCollect");
        public static final ServiceSign cancelCollect = new ServiceSign("TAppCusShareBrand.cancelCollect");
    }
}
