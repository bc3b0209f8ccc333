// Stand-in for the framework's string block (cn.cerc.ui.ssr.form): a labelled text input, or a select when options are mapped, holding the form row's value.
package cn.cerc.ui.ssr.form;

import cn.cerc.mis.core.HtmlWriter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SsrStringBlock implements SsrBlock {
    private final String title;
    private final String field;
    private final Map<String, String> options = new LinkedHashMap<>();
    private boolean readonly;

    public SsrStringBlock(String title, String field) {
        this.title = title;
        this.field = field;
    }

    public SsrStringBlock toMap(String value, String label) {
        options.put(value, label);
        return this;
    }

    public SsrStringBlock readonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    @Override
    public String field() {
        return field;
    }

    @Override
    public void output(HtmlWriter html, VuiForm form) {
        String value = form.dataRow().getString(field);
        html.print("<div class='formField'><label for='%s'>%s</label>", field, title);
        if (options.isEmpty()) {
            html.print("<input type='text' id='%s' name='%s' value='%s'%s/>", field, field,
                    value.replace("'", "&#39;"), readonly ? " readonly" : "");
        } else {
            html.print("<select id='%s' name='%s'%s>", field, field, readonly ? " disabled" : "");
            for (Map.Entry<String, String> item : options.entrySet())
                html.print("<option value='%s'%s>%s</option>", item.getKey(),
                        item.getKey().equals(value) ? " selected" : "", item.getValue());
            html.print("</select>");
        }
        html.print("</div>");
    }
}
