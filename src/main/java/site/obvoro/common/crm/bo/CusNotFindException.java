/*
 * Checked exception whose message names a customer code that was not found.
 */
package site.obvoro.common.crm.bo;

public class CusNotFindException extends Exception {

    public CusNotFindException(String cusCode) {
        super(String.format("客户 %s 不存在", cusCode));
    }
}
