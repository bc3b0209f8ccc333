/*
 * Sets the database up for all tests and gives raw SQL access to it. handle runs install before it
 * builds a signed-in handle for a corp and user. execute and update run SQL on that handle's
 * session connection and rethrow any failure as an unchecked RuntimeException.
 */
package site.obvoro.mall;

import java.sql.PreparedStatement;
import java.sql.Statement;

import cn.cerc.db.core.Handle;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.mysql.MysqlDatabase;

/** The test database (db.name from Surefire), created fresh once per run, and signed-in handles on it. */
public class TestDb {
    private static boolean installed;

    public static synchronized void install() {
        if (!installed)
            MysqlDatabase.install(true);
        // This line is reached only when install did not throw, so a failed install is tried again
        // on the next call.
        installed = true;
    }

    public static IHandle handle(String corpNo, String userCode) {
        install();
        return new Handle(new ISession(corpNo, userCode, userCode));
    }

    public static void execute(IHandle handle, String... sqls) {
        try (Statement st = handle.getSession().getConnection().createStatement()) {
            for (String sql : sqls)
                st.execute(sql);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs one statement with the values as its parameters. */
    public static void update(IHandle handle, String sql, Object... values) {
        try (PreparedStatement ps = handle.getSession().getConnection().prepareStatement(sql)) {
            // JDBC parameters count from 1, so values[0] binds the first ?.
            for (int i = 0; i < values.length; i++)
                ps.setObject(i + 1, values[i]);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
