/*
 * Renders a Swiper container with one image slide per added URL, tagged with the component's css
 * class and id. When autoInit is on, which is the default, it also writes a jQuery ready script
 * that starts looping autoplay. The script finds the container by id when one is set and otherwise
 * by its classes.
 */
package site.obvoro.common.ui.other;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import java.util.ArrayList;
import java.util.List;

/**
 * An image swiper: a Swiper container with one slide per image, started by a small script when autoInit is on.
 */
public class UISwiper extends UIComponent {
    private final List<String> imageList = new ArrayList<>();
    private boolean autoInit = true;

    public UISwiper(UIComponent owner) {
        super(owner);
    }

    public void setAutoInit(boolean autoInit) {
        this.autoInit = autoInit;
    }

    public void addImage(String image) {
        imageList.add(image);
    }

    public List<String> getImageList() {
        // Returns the live list, so changes made through it alter the slides that are output.
        return imageList;
    }

    @Override
    public void output(HtmlWriter html) {
        String cssClass = getCssClass();
        html.print("<div class='swiper-container%s'", cssClass == null ? "" : " " + cssClass);
        if (getId() != null)
            html.print(" id='%s'", getId());
        html.println(">");
        html.println("<div class='swiper-wrapper'>");
        for (String image : imageList)
            html.println("<div class='swiper-slide'><img src='%s'/></div>", image);
        html.println("</div>");
        html.println("</div>");
        if (autoInit) {
            // Spaces between classes become dots. The css class "block601 big" with no id gives
            // the selector ".swiper-container.block601.big".
            String selector = getId() != null ? "#" + getId()
                    : ".swiper-container" + (cssClass == null ? "" : "." + cssClass.trim().replaceAll("\\s+", "."));
            html.println("<script>");
            html.println("$(function(){");
            html.println("new Swiper('%s', {autoplay: 3000, loop: true, autoplayDisableOnInteraction: false});", selector);
            html.println("});");
            html.println("</script>");
        }
    }
}
