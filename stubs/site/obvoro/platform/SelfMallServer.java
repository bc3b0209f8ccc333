// Stand-in for the self-run mall platform server, which is not had here: it keeps the shop records it was
// sent, by corp and shop code.
package site.obvoro.platform;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.cerc.db.core.DataRow;

public class SelfMallServer {
    private static final Map<String, DataRow> shops = new ConcurrentHashMap<>();

    public static void syncShop(String corpNo, DataRow shop) {
        DataRow copy = new DataRow();
        copy.copyValues(shop);
        shops.put(corpNo + "." + shop.getString("shop_code_"), copy);
    }

    /** The shop record last sent for the corp and shop code, or null. */
    public static DataRow getShop(String corpNo, String shopCode) {
        return shops.get(corpNo + "." + shopCode);
    }
}
