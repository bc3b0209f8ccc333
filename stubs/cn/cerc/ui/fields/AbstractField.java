// Stand-in for the framework's AbstractField (cn.cerc.ui.fields): a named field of its owner's record; drawn as a labelled input in a form, or as a cell by a DataGrid.
package cn.cerc.ui.fields;

import cn.cerc.db.core.DataRow;
import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;

public abstract class AbstractField extends UIComponent {
    private final UIComponent owner;
    private final String name;
    private String field;
    private int width;
    private String shortName;
    private String align;
    private Boolean readonly;
    private String pattern;
    private String placeholder;
    private boolean required;
    private String dialog;
    private BuildText buildText;
    private BuildUrl buildUrl;
    private final Editor editor = new Editor();

    public interface BuildText {
        void output(DataRow record, HtmlWriter html);
    }

    public interface BuildUrl {
        void build(DataRow record, UrlRecord url);
    }

    public static class Editor {
        private String onUpdate;

        public Editor setOnUpdate(String onUpdate) {
            this.onUpdate = onUpdate;
            return this;
        }
    }

    public AbstractField(UIComponent owner, String name, String field, int width) {
        super(owner);
        this.owner = owner;
        this.name = name;
        this.field = field;
        this.width = width;
    }

    public String getName() {
        return name;
    }

    public String getField() {
        return field;
    }

    public AbstractField setField(String field) {
        this.field = field;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public AbstractField setWidth(int width) {
        this.width = width;
        return this;
    }

    /** The label in a grid line; null means the name, "" means none. */
    public String getShortName() {
        return shortName;
    }

    public AbstractField setShortName(String shortName) {
        this.shortName = shortName;
        return this;
    }

    public String getAlign() {
        return align;
    }

    public AbstractField setAlign(String align) {
        this.align = align;
        return this;
    }

    /** Unset, a grid cell shows text and a form field takes input. */
    public AbstractField setReadonly(boolean readonly) {
        this.readonly = readonly;
        return this;
    }

    public AbstractField setPattern(String pattern) {
        this.pattern = pattern;
        return this;
    }

    public AbstractField setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public AbstractField setRequired(boolean required) {
        this.required = required;
        return this;
    }

    /** The script function that opens a picker for this field, called with the field's id. */
    public AbstractField setDialog(String dialog) {
        this.dialog = dialog;
        return this;
    }

    public AbstractField createText(BuildText buildText) {
        this.buildText = buildText;
        return this;
    }

    public AbstractField createUrl(BuildUrl buildUrl) {
        this.buildUrl = buildUrl;
        return this;
    }

    public Editor getEditor() {
        return editor;
    }

    protected DataRow current() {
        return owner instanceof IRecordSource source ? source.current() : null;
    }

    /** The raw value of the field in the owner's current record. */
    public String getString() {
        DataRow row = current();
        return row == null || field == null ? "" : row.getString(field);
    }

    /** The text shown for the current record: what createText writes, else the value. */
    public String getText() {
        if (buildText == null)
            return getString();
        HtmlWriter html = new HtmlWriter();
        buildText.output(current(), html);
        return html.toString();
    }

    /** The content of a grid cell: the text, linked by createUrl, or an input when the field is editable. */
    public String getCellText() {
        if (Boolean.FALSE.equals(readonly) && buildText == null) {
            HtmlWriter html = new HtmlWriter();
            html.print("<input type='text'");
            printAttr(html, "name", field);
            printAttr(html, "value", getString());
            printAttr(html, "onchange", editor.onUpdate);
            html.print("/>");
            return html.toString();
        }
        String text = getText();
        if (buildUrl == null)
            return text;
        UrlRecord url = new UrlRecord();
        buildUrl.build(current(), url);
        HtmlWriter html = new HtmlWriter();
        html.print("<a");
        printAttr(html, "href", url.getUrl());
        printAttr(html, "target", url.getTarget());
        html.print(">" + text + "</a>");
        return html.toString();
    }

    /** Drawn in a form: the name as label, then an input holding the value. */
    @Override
    public void output(HtmlWriter html) {
        html.print("<div class='field'><label");
        printAttr(html, "for", field);
        html.print(">%s</label><input", name);
        printAttr(html, "type", "text");
        printAttr(html, "id", field);
        printAttr(html, "name", field);
        printAttr(html, "value", getString());
        printAttr(html, "pattern", pattern);
        printAttr(html, "placeholder", placeholder);
        if (required)
            html.print(" required");
        if (Boolean.TRUE.equals(readonly))
            html.print(" readonly");
        html.print("/>");
        if (dialog != null)
            html.print("<span role='dialog' onclick=\"%s('%s')\">…</span>", dialog, field);
        html.print("</div>");
    }
}
