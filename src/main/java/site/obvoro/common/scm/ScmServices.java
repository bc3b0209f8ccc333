/*
 * Holds ServiceSign constants for supply-chain services, with one nested class per service. Each
 * constant is built from "Service.method" text, so callers name a remote method through a field
 * instead of a string literal.
 */
package site.obvoro.common.scm;

import cn.cerc.mis.client.ServiceSign;

public class ScmServices {

    public static class TAppSupInfo {
        public static final ServiceSign getSupLink = new ServiceSign("TAppSupInfo.getSupLink");
        public static final ServiceSign getSupList = new ServiceSign("TAppSupInfo.getSupList");
        public static final ServiceSign getSupInfo = new ServiceSign("TAppSupInfo.getSupInfo");
        public static final ServiceSign getSupMail = new ServiceSign("TAppSupInfo.getSupMail");
        public static final ServiceSign getSupCorpNoAD = new ServiceSign("TAppSupInfo.getSupCorpNoAD");
        public static final ServiceSign validateSup = new ServiceSign("TAppSupInfo.validateSup");
    }

    public static class TAppSCMBrand {
        public static final ServiceSign getShareBrand = new ServiceSign("TAppSCMBrand.getShareBrand");
    }
}
