// Stand-in for the framework's UIOption (cn.cerc.ui.vcl.ext): a <select> of key/text options with one selected key.
package cn.cerc.ui.vcl.ext;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIOption extends UIComponent {
    private final Map<String, String> items = new LinkedHashMap<>();
    private String selectedKey;

    public UIOption(UIComponent owner) {
        super(owner);
    }

    public UIOption add(String key, String text) {
        items.put(key, text);
        return this;
    }

    public UIOption setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        return this;
    }

    @Override
    protected String getRootLabel() {
        return "select";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        for (Map.Entry<String, String> item : items.entrySet()) {
            html.print("<option");
            printAttr(html, "value", item.getKey());
            if (item.getKey().equals(selectedKey))
                html.print(" selected");
            html.print(">" + item.getValue() + "</option>");
        }
        endOutput(html);
    }
}
