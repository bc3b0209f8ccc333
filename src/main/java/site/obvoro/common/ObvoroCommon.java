package site.obvoro.common;

import java.util.ArrayList;
import java.util.List;

public class ObvoroCommon {

    /** The codes of a bracketed list such as "[P1,P2]"; any other text gives an empty list. */
    public static List<String> stringAsList(String text) {
        List<String> items = new ArrayList<>();
        if (text == null || !text.startsWith("[") || !text.endsWith("]"))
            return items;
        for (String item : text.substring(1, text.length() - 1).split(",")) {
            if (!item.isBlank())
                items.add(item.trim());
        }
        return items;
    }
}
