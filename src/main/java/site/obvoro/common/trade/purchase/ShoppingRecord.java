/*
 * Immutable value of one document type, its current document number and a count, all set by the
 * constructor and read through getters.
 */
package site.obvoro.common.trade.purchase;

/**
 * 购物车：某一单别当前的单据及其笔数
 */
public class ShoppingRecord {
    private final String tb;
    private final String tbNo;
    private final int count;

    public ShoppingRecord(String tb, String tbNo, int count) {
        this.tb = tb;
        this.tbNo = tbNo;
        this.count = count;
    }

    public String getTb() {
        return tb;
    }

    public String getTbNo() {
        return tbNo;
    }

    public int getCount() {
        return count;
    }
}
