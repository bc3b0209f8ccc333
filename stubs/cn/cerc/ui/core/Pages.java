// Stand-in for the framework's grid pages (cn.cerc.ui.core): a page size, the current page and the record count, giving the records of that page.
package cn.cerc.ui.core;

public class Pages {
    private int pageSize = 100;
    private int current = 1;
    private int recordCount;

    public int getPageSize() {
        return pageSize;
    }

    public Pages setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /** The page count, at least 1. */
    public int getCount() {
        return Math.max(1, (recordCount + pageSize - 1) / pageSize);
    }

    public int getCurrent() {
        return current;
    }

    /** Sets the record count and the current page, kept between 1 and the page count. */
    public void setPosition(int recordCount, int current) {
        this.recordCount = recordCount;
        this.current = Math.min(Math.max(current, 1), getCount());
    }

    /** The 0-based index of the first record of the current page. */
    public int getBegin() {
        return (current - 1) * pageSize;
    }

    /** The 0-based index after the last record of the current page. */
    public int getEnd() {
        return Math.min(recordCount, current * pageSize);
    }
}
