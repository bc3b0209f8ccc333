// Stand-in for the framework's phone Block301 (cn.cerc.ui.phone): a card with a left icon, a title with icons, label/value lines and a right icon, the body linked to its operator URL.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Block301 extends UIComponent {
    private final UIImage leftIcon = new UIImage();
    private final UIImage rightIcon = new UIImage();
    private final List<UIImage> icons = new ArrayList<>();
    private final Map<String, String> lines = new LinkedHashMap<>();
    private final UrlRecord operator = new UrlRecord();
    private String title = "";

    public Block301(UIComponent owner) {
        super(owner);
        setCssClass("block301");
    }

    public UIImage getLeftIcon() {
        return leftIcon;
    }

    public UIImage getRightIcon() {
        return rightIcon;
    }

    public void setTitle(String format, Object... args) {
        this.title = String.format(format, args);
    }

    public void add(String label, String value) {
        lines.put(label, value);
    }

    public UrlRecord getOperator() {
        return operator;
    }

    public void addIcon(UIImage icon) {
        icons.add(icon);
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        leftIcon.output(html);
        String url = operator.getUrl();
        if (url.isEmpty())
            html.print("<div role='body'>");
        else
            html.print("<a role='body' href='%s'>", url.replace("'", "&#39;"));
        html.print("<div role='title'>%s", title);
        for (UIImage icon : icons)
            icon.output(html);
        html.print("</div>");
        for (Map.Entry<String, String> line : lines.entrySet())
            html.print("<div role='line'><label>%s：</label><span>%s</span></div>", line.getKey(), line.getValue());
        html.print(url.isEmpty() ? "</div>" : "</a>");
        if (rightIcon.getSrc() != null)
            rightIcon.output(html);
        endOutput(html);
    }
}
