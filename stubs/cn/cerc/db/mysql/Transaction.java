// Stand-in for the framework's Transaction (cn.cerc.db.mysql): a database transaction on the handle's
// connection, rolled back on close unless committed; an inner one joins the outer one.
package cn.cerc.db.mysql;

import java.sql.Connection;
import java.sql.SQLException;

import cn.cerc.db.core.IHandle;

public class Transaction implements AutoCloseable {
    private final Connection connection;
    private final boolean outer;
    private boolean committed;

    public Transaction(IHandle handle) {
        this.connection = handle.getSession().getConnection();
        try {
            this.outer = connection.getAutoCommit();
            if (outer)
                connection.setAutoCommit(false);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public void commit() {
        try {
            if (outer)
                connection.commit();
            committed = true;
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        if (!outer)
            return;
        try {
            if (!committed)
                connection.rollback();
            connection.setAutoCommit(true);
        } catch (SQLException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
