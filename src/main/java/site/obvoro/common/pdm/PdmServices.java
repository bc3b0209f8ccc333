/*
 * Holds PDM service signatures for reading a supplier's SP parts and their details by name.
 */
package site.obvoro.common.pdm;

import cn.cerc.mis.client.ServiceSign;

public class PdmServices {

    public static class TAppTranSP {
        public static final ServiceSign GetSupSPPart = new ServiceSign("TAppTranSP.GetSupSPPart");
        public static final ServiceSign GetSupSPDetail = new ServiceSign("TAppTranSP.GetSupSPDetail");
    }
}
