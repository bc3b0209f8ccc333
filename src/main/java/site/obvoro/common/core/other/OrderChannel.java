/*
 * Enumerates order channels; ShopPlatformList uses their names as platform lookup keys.
 */
package site.obvoro.common.core.other;

/**
 * 订单渠道（电商平台）
 */
public enum OrderChannel {
    TB, TM, JD, PIN_DUO_DUO, JST_OPEN, SELF_MALL
}
