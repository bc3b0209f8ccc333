/*
 * Page base with helpers for search pages. createSearch places a search form in the content area,
 * bound to the current request and a MemoryBuffer. createGrid attaches a DataGrid over a DataSet
 * to any given owner.
 */
package site.obvoro.common.ui.page;

import cn.cerc.db.core.DataSet;
import cn.cerc.mis.core.IForm;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.grid.DataGrid;
import cn.cerc.ui.mvc.AbstractPage;
import cn.cerc.ui.vcl.UISearchForm;

/**
 * 查询页面：内容区中的查询表单与数据表格
 */
public class UIPageSearch extends AbstractPage {

    public UIPageSearch(IForm form) {
        super(form);
    }

    /** 查询表单，其条件记于 buff */
    public UISearchForm createSearch(MemoryBuffer buff) {
        return new UISearchForm(getContent(), getRequest(), buff);
    }

    public DataGrid createGrid(UIComponent owner, DataSet dataSet) {
        DataGrid grid = new DataGrid(owner);
        grid.setDataSet(dataSet);
        return grid;
    }
}
