/*
 * Enumerates order types; of finds one by exact, case-sensitive comparison of names.
 */
package site.obvoro.common.core;

/**
 * 单别
 */
public enum TBType implements ITBConfig {
    AR, BE, DE, OD, SP;

    public static TBType of(String code) {
        for (TBType item : values()) {
            if (item.name().equals(code))
                return item;
        }
        // An unknown code, a lower-case code or null reaches this line, so the method throws and
        // never returns null.
        throw new IllegalArgumentException(String.format("单别 %s 不存在", code));
    }
}
