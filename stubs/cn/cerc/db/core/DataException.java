// Stand-in for the framework's DataException (cn.cerc.db.core): the checked base of data errors.
package cn.cerc.db.core;

public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }
}
