// Stand-in for the framework's UIComponent (cn.cerc.ui.core): the root of every UI class, with an owner, children and the HTML it writes.
package cn.cerc.ui.core;

import cn.cerc.mis.core.HtmlWriter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UIComponent {
    private UIComponent owner;
    private final List<UIComponent> components = new ArrayList<>();
    private final Map<String, String> cssProperty = new LinkedHashMap<>();
    private String id;
    private String cssClass;
    private String role;

    public UIComponent(UIComponent owner) {
        setOwner(owner);
    }

    public UIComponent setOwner(UIComponent owner) {
        if (this.owner != null)
            this.owner.components.remove(this);
        this.owner = owner;
        if (owner != null)
            owner.components.add(this);
        return this;
    }

    public UIComponent getOwner() {
        return owner;
    }

    public List<UIComponent> getComponents() {
        return components;
    }

    public String getId() {
        return id;
    }

    public UIComponent setId(String id) {
        this.id = id;
        return this;
    }

    public String getCssClass() {
        return cssClass;
    }

    public UIComponent setCssClass(String cssClass) {
        this.cssClass = cssClass;
        return this;
    }

    public UIComponent setRole(String role) {
        this.role = role;
        return this;
    }

    /** An attribute written into the tag, e.g. ("onclick", "..."), ("autocomplete", "off"), ("style", "..."). */
    public UIComponent setCssProperty(String key, String value) {
        cssProperty.put(key, value);
        return this;
    }

    /** The tag this component writes; subclasses name their own. */
    protected String getRootLabel() {
        return "div";
    }

    public void output(HtmlWriter html) {
        beginOutput(html);
        for (UIComponent child : components)
            child.output(html);
        endOutput(html);
    }

    protected void beginOutput(HtmlWriter html) {
        html.print("<" + getRootLabel());
        printAttr(html, "id", id);
        printAttr(html, "class", cssClass);
        printAttr(html, "role", role);
        for (Map.Entry<String, String> item : cssProperty.entrySet())
            printAttr(html, item.getKey(), item.getValue());
        html.print(">");
    }

    protected void endOutput(HtmlWriter html) {
        html.print("</" + getRootLabel() + ">");
    }

    /** Writes name='value' when there is a value; a ' in it becomes &#39; so the quoting holds. */
    protected static void printAttr(HtmlWriter html, String name, String value) {
        if (value != null)
            html.print(" %s='%s'", name, value.replace("'", "&#39;"));
    }

    @Override
    public String toString() {
        HtmlWriter html = new HtmlWriter();
        output(html);
        return html.toString();
    }
}
