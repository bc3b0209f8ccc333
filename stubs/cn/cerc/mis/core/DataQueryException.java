// Stand-in for the framework's DataQueryException (cn.cerc.mis.core): a record found or missing against
// the caller's wish.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataException;

public class DataQueryException extends DataException {

    public DataQueryException(String format, Object... args) {
        super(args.length == 0 ? format : String.format(format, args));
    }
}
