/*
 * Holds ServiceSign constants for trade services, with one nested class per service. Each constant
 * is built from its "Service.method" text, so callers name remote methods through fields.
 */
package site.obvoro.common.trade;

import cn.cerc.mis.client.ServiceSign;

public class TradeServices {

    /** The mall's own coupon service, site.obvoro.mall.services.SvrCoupon */
    public static class SvrCoupon {
        public static final ServiceSign getMyCoupon = new ServiceSign("SvrCoupon.getMyCoupon");
        public static final ServiceSign getCouponData = new ServiceSign("SvrCoupon.getCouponData");
        public static final ServiceSign selectCoupon = new ServiceSign("SvrCoupon.selectCoupon");
    }

    public static class TAppTranDE {
        /**
         * Each ServiceSign here is given the service name and the method name joined by a dot, in
         * the same form as the SvrCoupon group above, and all seven belong to one service.
         */
        public static final ServiceSign download = new ServiceSign("TAppTranDE.download");
        public static final ServiceSign search = new ServiceSign("TAppTranDE.search");
        public static final ServiceSign modify = new ServiceSign("TAppTranDE.modify");
        public static final ServiceSign append = new ServiceSign("TAppTranDE.append");
        public static final ServiceSign searchPhone = new ServiceSign("TAppTranDE.searchPhone");
        public static final ServiceSign getBookInfo = new ServiceSign("TAppTranDE.getBookInfo");
        public static final ServiceSign checkStock = new ServiceSign("TAppTranDE.checkStock");
    }
}
