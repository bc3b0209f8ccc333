/*
 * Three shop states; inserting or reordering them shifts the stored ordinals.
 */
package site.obvoro.common.mall.entity;

/**
 * 店铺状态，以序号存储
 */
public enum ShopStatus {
    待启用, 启用, 停用
}
