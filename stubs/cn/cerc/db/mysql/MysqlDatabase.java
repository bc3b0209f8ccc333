// Stand-in for the ERP's database set-up (cn.cerc.db.mysql): creates the database named in the settings and runs
// SQL scripts from the class path (schema.sql, a seed) on it.
package cn.cerc.db.mysql;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import cn.cerc.db.core.ServerConfig;

public class MysqlDatabase {

    /** Creates the database (dropping it first when fresh) and its tables. */
    public static void install(boolean fresh) {
        String name = ServerConfig.getProperty("db.name");
        try (Connection conn = ServerConfig.connect(false);
                Statement st = conn.createStatement()) {
            if (fresh)
                st.execute("drop database if exists `" + name + "`");
            st.execute("create database if not exists `" + name + "` default character set utf8mb4");
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        runScript("/schema.sql");
    }

    /** Runs the statements (separated by ";" at a line end) of a class-path script. */
    public static void runScript(String resource) {
        try (InputStream in = MysqlDatabase.class.getResourceAsStream(resource);
                Connection conn = ServerConfig.connect(true);
                Statement st = conn.createStatement()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
            for (String sql : text.split(";\\s*\\n")) {
                if (!sql.isBlank())
                    st.execute(sql);
            }
        } catch (IOException | SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
