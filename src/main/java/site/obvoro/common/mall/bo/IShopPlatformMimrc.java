package site.obvoro.common.mall.bo;

/**
 * 自营商城平台（Spring bean），缓存其店铺资料
 */
public interface IShopPlatformMimrc extends IShopPlatform {

    /** Forgets the cached shops, so that they are read again. */
    void clear();
}
