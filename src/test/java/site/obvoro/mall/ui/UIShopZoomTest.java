/*
 * Checks UIShopZoom with three images. The same slides must appear in order in two swipers, the
 * image swiper and the contain swiper inside containBox. The next button uses the configured
 * right-arrow image, and its counter stops at the last image.
 */
package site.obvoro.mall.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import site.obvoro.common.core.ImageConfig;

public class UIShopZoomTest {

    @Test
    public void rendersBothSwipersAndStopsAtLastImage() {
        UIShopZoom zoom = new UIShopZoom(null);
        zoom.addImage("img/a.jpg");
        zoom.addImage("img/b.jpg");
        zoom.addImage("img/c.jpg");

        String html = zoom.toString();
        String slides = "<div class='swiper-wrapper'>\n"
                + "<div class='swiper-slide'><img src='img/a.jpg'/></div>\n"
                + "<div class='swiper-slide'><img src='img/b.jpg'/></div>\n"
                + "<div class='swiper-slide'><img src='img/c.jpg'/></div>\n"
                + "</div>\n</div>\n";
        // Both swipers repeat the identical slide list, in the order the images were added.
        assertTrue(html.startsWith("<div class='shopZoom'>\n<div class='swiper-container imageSwiper'>\n" + slides
                + "<div class='containBox'>\n<div class='swiper-container containSwiper'>\n" + slides));
        assertTrue(html.contains(String.format("<div class='contain-button-next'>\n<img src='%s' />", ImageConfig.feel_right())));
        // With three images the last index is 2, so the next-button script raises current only
        // while it is below 2. The bound is the image count minus one.
        assertTrue(html.contains("swiper1.swipeNext();\nif(current < 2) current++;\n"));
        // Neither swiper starts itself: the only Swiper made is the zoom's own swiper1.
        assertEquals(1, html.split("new Swiper\\(").length - 1);
    }
}
