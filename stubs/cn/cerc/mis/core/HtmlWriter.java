// Stand-in for the framework's HtmlWriter (cn.cerc.mis.core): the text buffer that pages and UI components write their HTML into.
package cn.cerc.mis.core;

public class HtmlWriter {
    private final StringBuilder builder = new StringBuilder();

    /** Writes the text, formatted with String.format when args are given, else verbatim (a '%' stays as it is). */
    public void print(String text, Object... args) {
        if (args == null || args.length == 0)
            builder.append(text);
        else
            builder.append(String.format(text, args));
    }

    public void println(String text, Object... args) {
        print(text, args);
        builder.append("\n");
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
