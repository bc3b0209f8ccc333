/*
 * Describes an online shop platform by its type and its display name.
 */
package site.obvoro.common.mall.bo;

import site.obvoro.common.mall.entity.PlatformType;

/**
 * 电商平台
 */
public interface IShopPlatform {

    PlatformType getPlatformType();

    String getName();
}
