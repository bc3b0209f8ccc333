/*
 * Registers six fixed platforms when the class loads, keyed by their OrderChannel name, and
 * returns one by code. The entries are anonymous objects built by add that hold only a name and a
 * type. Lookups therefore need no setup and return the same instance every time.
 */
package site.obvoro.common.mall.bo;

import java.util.LinkedHashMap;
import java.util.Map;

import site.obvoro.common.core.WorkingException;
import site.obvoro.common.core.other.OrderChannel;
import site.obvoro.common.mall.entity.PlatformType;

/**
 * 电商平台清单，以平台代码（OrderChannel）查找
 */
public class ShopPlatformList {
    /**
     * Insertion-ordered map, filled only in the static block and never changed afterwards.
     */
    private static final Map<String, IShopPlatform> items = new LinkedHashMap<>();

    static {
        add(OrderChannel.TB, "淘宝", PlatformType.第三方平台);
        add(OrderChannel.TM, "天猫", PlatformType.第三方平台);
        add(OrderChannel.JD, "京东", PlatformType.第三方平台);
        add(OrderChannel.PIN_DUO_DUO, "拼多多", PlatformType.第三方平台);
        add(OrderChannel.JST_OPEN, "聚水潭", PlatformType.第三方平台);
        add(OrderChannel.SELF_MALL, "自营商城", PlatformType.自营平台);
    }

    private static void add(OrderChannel channel, String name, PlatformType type) {
        items.put(channel.name(), new IShopPlatform() {
            @Override
            public PlatformType getPlatformType() {
                return type;
            }

            @Override
            public String getName() {
                return name;
            }
        });
    }

    public static IShopPlatform getShopPlatform(String platform) throws WorkingException {
        // Lookup is exact and case-sensitive: "TB" finds the Taobao entry, while "tb" or null
        // reaches the throw.
        IShopPlatform item = items.get(platform);
        if (item == null)
            throw new WorkingException(String.format("不支持的电商平台：%s", platform));
        return item;
    }
}
