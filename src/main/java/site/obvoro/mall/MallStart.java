/*
 * Entry point whose steps run in order. The tables are installed before the seed script runs, and
 * both happen before pages are served. join keeps main waiting on the web host.
 */
package site.obvoro.mall;

import cn.cerc.db.core.ServerConfig;
import cn.cerc.db.mysql.MysqlDatabase;
import cn.cerc.mis.core.Application;
import cn.cerc.mis.core.WebHost;

/**
 * 启动商城：建立 Spring 环境，安装数据表与示例数据（保留已有数据），在 http.port 上提供页面与服务
 */
public class MallStart {

    public static void main(String[] args) throws Exception {
        Application.getContext();
        MysqlDatabase.install(false);
        MysqlDatabase.runScript("/seed.sql");
        // Integer.parseInt fails if http.port is missing or not a number.
        WebHost.start(Integer.parseInt(ServerConfig.getProperty("http.port"))).join();
    }
}
