// Stand-in for the framework's field owners (cn.cerc.ui.fields): what gives a field the record it shows (a grid's row being drawn, a search form's values).
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;

public interface IRecordSource {
    DataRow current();
}
