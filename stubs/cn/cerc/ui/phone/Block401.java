// Stand-in for the framework's phone Block401 (cn.cerc.ui.phone): a product card: picture (linked to its URL), marks, title, description, remark and a button.
package cn.cerc.ui.phone;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIImage;
import cn.cerc.ui.vcl.UISpan;

import java.util.ArrayList;
import java.util.List;

public class Block401 extends UIComponent {
    private final UIImage product = new UIImage();
    private final List<String> images = new ArrayList<>();
    private final UISpan describe = new UISpan();
    private final UISpan remark = new UISpan();
    private final UISpan button = new UISpan();
    private String title = "";
    private String url;

    public Block401(UIComponent owner) {
        super(owner);
        setCssClass("block401");
        product.setRole("product");
        describe.setRole("describe");
        remark.setRole("remark");
        button.setRole("button");
    }

    public UIImage getProduct() {
        return product;
    }

    public void setTitle(String format, Object... args) {
        this.title = String.format(format, args);
    }

    public void addImage(String image) {
        images.add(image);
    }

    public UISpan getDescribe() {
        return describe;
    }

    public UISpan getRemark() {
        return remark;
    }

    public UISpan getButton() {
        return button;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void output(HtmlWriter html) {
        beginOutput(html);
        html.print("<div class='up_con'>");
        if (url != null)
            html.print("<a href='%s'>", url.replace("'", "&#39;"));
        product.output(html);
        if (url != null)
            html.print("</a>");
        for (String image : images)
            html.print("<img role='mark' src='%s'/>", image);
        html.print("<div role='title'>%s</div>", title);
        describe.output(html);
        remark.output(html);
        html.print("</div>");
        button.output(html);
        endOutput(html);
    }
}
