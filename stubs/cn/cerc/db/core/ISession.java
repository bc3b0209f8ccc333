// Stand-in for the framework's session (cn.cerc.db.core): the corp and user of a request and its
// database connection.
package cn.cerc.db.core;

import java.sql.Connection;
import java.sql.SQLException;

public class ISession implements AutoCloseable {
    private final String corpNo;
    private final String userCode;
    private String userName;
    private Connection connection;

    public ISession(String corpNo, String userCode, String userName) {
        this.corpNo = corpNo;
        this.userCode = userCode;
        this.userName = userName;
    }

    public String getCorpNo() {
        return corpNo;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /** The session's MariaDB connection, opened on first use from the settings. */
    public Connection getConnection() {
        try {
            if (connection == null || connection.isClosed())
                connection = ServerConfig.connect(true);
            return connection;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            if (connection != null)
                connection.close();
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        connection = null;
    }
}
