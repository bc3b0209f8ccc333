package site.obvoro.common.core;

/**
 * 单别设置
 */
public interface ITBConfig {

    /** 单别代码，如 DE */
    String name();
}
