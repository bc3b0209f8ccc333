// Stand-in for the framework's MutiGrid (cn.cerc.ui.core): maps the records of a DataSet, or of its current page (request parameter pageno), to a list of items.
package cn.cerc.ui.core;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;
import jakarta.servlet.http.HttpServletRequest;

import java.util.ArrayList;
import java.util.List;

public class MutiGrid<T> {
    private final DataSet dataSet;
    private final Pages pages = new Pages();
    private final List<T> list = new ArrayList<>();

    public interface MapItem<T> {
        void map(T item, DataRow source);
    }

    public MutiGrid(DataSet dataSet) {
        this.dataSet = dataSet;
    }

    public Pages getPages() {
        return pages;
    }

    /** Fills the list with one new T per record, of the current page only when pageOnly; returns the record count. */
    public int map(HttpServletRequest request, Class<T> clazz, MapItem<T> fn, boolean pageOnly) {
        pages.setPosition(dataSet.size(), Utils.strToIntDef(request.getParameter("pageno"), 1));
        int begin = pageOnly ? pages.getBegin() : 0;
        int end = pageOnly ? pages.getEnd() : dataSet.size();
        list.clear();
        int index = 0;
        for (DataRow row : dataSet) {
            if (index >= begin && index < end) {
                try {
                    T item = clazz.getDeclaredConstructor().newInstance();
                    fn.map(item, row);
                    list.add(item);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
            index++;
        }
        return dataSet.size();
    }

    public List<T> getList() {
        return list;
    }
}
