/*
 * Checked exception whose message names an account set code that was not found.
 */
package site.obvoro.common.admin.bo;

public class CorpNotFindException extends Exception {

    public CorpNotFindException(String corpNo) {
        super(String.format("帐套 %s 不存在", corpNo));
    }
}
