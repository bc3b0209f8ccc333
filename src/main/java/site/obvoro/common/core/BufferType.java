/*
 * Enumerates cache categories; getUserForm is the only one defined.
 */
package site.obvoro.common.core;

/**
 * 缓存类别
 */
public enum BufferType {
    getUserForm;
}
