/*
 * Checked exception whose message embeds the supplier code that could not be found.
 */
package site.obvoro.common.scm.bo;

public class SupNotFindException extends Exception {

    public SupNotFindException(String supCode) {
        super(String.format("供应商 %s 不存在", supCode));
    }
}
