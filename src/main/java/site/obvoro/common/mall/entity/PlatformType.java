/*
 * Distinguishes self-run platforms from third-party ones.
 */
package site.obvoro.common.mall.entity;

/**
 * 电商平台类型
 */
public enum PlatformType {
    自营平台, 第三方平台
}
