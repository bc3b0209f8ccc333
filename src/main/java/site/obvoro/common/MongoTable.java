package site.obvoro.common;

/**
 * MongoDB 集合名称
 */
public class MongoTable {

    /** 商品资料：corpNo_, partCode_, mainImages_, otherImages_ */
    public static String getPartInfo() {
        return "partInfo";
    }

    /** 帐套资料：corpNo_, loveList_, ourImages_ */
    public static String getBookInfo() {
        return "bookInfo";
    }

    /** 订货单物流：corpNo_, tbNo_, logistics_, fastMail_ */
    public static String getTranDEH() {
        return "TranDEH";
    }
}
