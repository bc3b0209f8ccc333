// Stand-in for the framework's ServerConfig (cn.cerc.db.core): the settings file application.properties,
// overridden by system properties of the same name.
package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class ServerConfig {
    private static final Properties settings = new Properties();

    static {
        try (InputStream in = ServerConfig.class.getResourceAsStream("/application.properties")) {
            if (in != null)
                settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getProperty(String key) {
        return System.getProperty(key, settings.getProperty(key, ""));
    }

    public static String jdbcUrl(boolean withDatabase) {
        return String.format("jdbc:mariadb://%s:%s/%s", getProperty("db.host"), getProperty("db.port"),
                withDatabase ? getProperty("db.name") : "");
    }

    public static boolean isServerBeta() {
        return "beta".equals(getProperty("server.type"));
    }

    public static boolean isServerMaster() {
        return "master".equals(getProperty("server.type"));
    }
}
