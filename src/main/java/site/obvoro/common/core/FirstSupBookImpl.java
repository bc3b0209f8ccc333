/*
 * Contract for fetching the user's default supplier book and recording it.
 */
package site.obvoro.common.core;

/**
 * 取得并记录用户的默认供应商
 */
public interface FirstSupBookImpl {

    String getAndSetDefaultBook() throws Exception;
}
