package site.obvoro.common.core;

/**
 * The script functions that open a picker dialog for an input field.
 */
public class DialogConfig {

    /** Year-month picker (yyyyMM). */
    public static String showYMDialog() {
        return "showYMDialog";
    }
}
