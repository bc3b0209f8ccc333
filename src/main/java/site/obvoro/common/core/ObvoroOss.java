package site.obvoro.common.core;

import cn.cerc.db.core.ServerConfig;

/**
 * 对象存储
 */
public class ObvoroOss {

    /** The address that stored files are reached under (setting oss.host). */
    public static String host() {
        return ServerConfig.getProperty("oss.host");
    }
}
