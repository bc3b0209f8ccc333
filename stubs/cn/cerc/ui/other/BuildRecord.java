// Stand-in for the framework's BuildRecord (cn.cerc.ui.other): fills an object from a record.
package cn.cerc.ui.other;

import cn.cerc.db.core.DataRow;

public interface BuildRecord {
    void build(Object obj, DataRow row);
}
