/*
 * Checked exception carrying a plain message, thrown for example for unsupported shop platforms.
 */
package site.obvoro.common.core;

public class WorkingException extends Exception {

    public WorkingException(String message) {
        super(message);
    }
}
