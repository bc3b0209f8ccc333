// Stand-in for the framework's ServerConfig (cn.cerc.db.core): the settings file application.properties,
// overridden by system properties of the same name.
package cn.cerc.db.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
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

    /** A new connection to the MariaDB server of the settings, on its database or on none. */
    public static Connection connect(boolean withDatabase) throws SQLException {
        return DriverManager.getConnection(String.format("jdbc:mariadb://%s:%s/%s", getProperty("db.host"),
                getProperty("db.port"), withDatabase ? getProperty("db.name") : ""), getProperty("db.user"),
                getProperty("db.password"));
    }

    public static boolean isServerBeta() {
        return "beta".equals(getProperty("server.type"));
    }

    public static boolean isServerMaster() {
        return "master".equals(getProperty("server.type"));
    }
}
