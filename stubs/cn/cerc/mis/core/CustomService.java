// Stand-in for the framework's CustomService (cn.cerc.mis.core): the base of a service, with its dataIn and
// dataOut and the caller's session.
package cn.cerc.mis.core;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Handle;

public class CustomService extends Handle {
    protected final SystemTable systemTable = new SystemTable();
    private DataSet dataIn = new DataSet();
    private final DataSet dataOut = new DataSet();

    public static class SystemTable {
        public String getUserInfo() {
            return "s_userinfo";
        }
    }

    public DataSet dataIn() {
        return dataIn;
    }

    public void setDataIn(DataSet dataIn) {
        this.dataIn = dataIn;
    }

    public DataSet dataOut() {
        return dataOut;
    }
}
