// Stand-in for the framework's DataValidateException (cn.cerc.mis.core): a failed input check.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

public class DataValidateException extends DataException {

    public DataValidateException(String message) {
        super(message);
    }

    public static void stopRun(String message, boolean condition) throws DataValidateException {
        if (condition)
            throw new DataValidateException(message);
    }
}
