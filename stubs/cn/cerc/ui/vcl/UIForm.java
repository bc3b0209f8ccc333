// Stand-in for the framework's UIForm (cn.cerc.ui.vcl): a <form method='post'> with an action and hidden fields.
package cn.cerc.ui.vcl;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public class UIForm extends UIComponent {
    private final Map<String, String> hiddens = new LinkedHashMap<>();

    public UIForm(UIComponent owner) {
        super(owner);
        setCssProperty("method", "post");
    }

    public UIForm setAction(String action) {
        setCssProperty("action", action);
        return this;
    }

    public void addHidden(String name, String value) {
        hiddens.put(name, value);
    }

    @Override
    protected String getRootLabel() {
        return "form";
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        for (Map.Entry<String, String> item : hiddens.entrySet()) {
            html.print("<input type='hidden'");
            printAttr(html, "name", item.getKey());
            printAttr(html, "id", item.getKey());
            printAttr(html, "value", item.getValue());
            html.print("/>");
        }
        for (UIComponent child : getComponents())
            child.output(html);
        endOutput(html);
    }
}
