/*
 * Holds finance service signatures grouped by service class, each naming a service as Class.method
 * for the client library.
 */
package site.obvoro.common.finance;

import cn.cerc.mis.client.ServiceSign;

public class FinanceServices {

    public static class TAppTranAR {
        public static final ServiceSign getARInfo2 = new ServiceSign("TAppTranAR.getARInfo2");
    }

    public static class TAppCusBook {
        public static final ServiceSign get_custrade_history = new ServiceSign("TAppCusBook.get_custrade_history");
    }
}
