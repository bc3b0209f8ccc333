/*
 * Renders a product image viewer made of two carousels that share one image list: a large
 * imageSwiper with zoom and a strip of thumbnails in containSwiper, between prev and next buttons.
 * addImage feeds both carousels, so indexes line up. The emitted script builds a Swiper only for
 * the large view and keeps a current index that marks the highlighted thumbnail. The buttons and
 * thumbnail clicks move the large view, re-highlight the matching thumbnail and slide the strip so
 * that thumbnail stays in view.
 */
package site.obvoro.mall.ui;

import cn.cerc.mis.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;

import site.obvoro.common.core.ImageConfig;
import site.obvoro.common.ui.other.UISwiper;

public class UIShopZoom extends UIComponent {
    /**
     * Both carousels have no owner and are printed explicitly by output.
     */
    private UISwiper imageSwiper = new UISwiper(null);
    private UISwiper containSwiper;

    public UIShopZoom(UIComponent owner) {
        super(owner);
        imageSwiper.setCssClass("imageSwiper");
        containSwiper = new UISwiper(null);
        containSwiper.setCssClass("containSwiper");
        imageSwiper.setAutoInit(false);
        containSwiper.setAutoInit(false);
    }

    /**
     * Adding to both carousels keeps large image i and thumbnail i the same picture.
     */
    public void addImage(String img) {
        imageSwiper.addImage(img);
        containSwiper.addImage(img);
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class='shopZoom'>");
        imageSwiper.output(html);
        html.println("<div class='containBox'>");
        containSwiper.output(html);
        html.println("<div class='contain-button-prve'>");
        html.println("<img src='%s' />", ImageConfig.feel_left());
        html.println("</div>");
        html.println("<div class='contain-button-next'>");
        html.println("<img src='%s' />", ImageConfig.feel_right());
        html.println("</div>");
        html.println("</div>");

        html.println("</div>");
        html.println("<script>");
        html.println("$(function(){");
        // current is the index of the highlighted thumbnail; it starts at the first one.
        html.println("var current = 0;");
        html.println("var containAllWidth = $('.containSwiper').width();");
        html.println("var containWidth = $('.containSwiper .swiper-slide').width();");
        html.println("$('.containSwiper img').eq(current).addClass('currentImage');");
        html.println("$('.imageSwiper .swiper-slide img').imagezoom();");
        // Only the large view gets a Swiper object; the thumbnail strip is moved by animating its
        // wrapper's left offset.
        html.println("var swiper1 = new Swiper('.imageSwiper', {");
        html.println("autoplayDisableOnInteraction: false");
        html.println("});");

        html.println("$('.contain-button-prve').click(function () {");
        html.println("swiper1.swipePrev();");
        html.println("if(current > 0) current--;");
        // If the step and the Swiper's own active index disagree, current is resynced and the
        // handler stops without moving the highlight.
        html.println("if(current != swiper1.activeIndex){");
        html.println("current = swiper1.activeIndex;");
        html.println("return};");
        html.println("$('.containSwiper img').removeClass('currentImage');");
        html.println("$('.containSwiper img').eq(current).addClass('currentImage');");
        // Scrolls left when the highlighted thumbnail starts before the visible area; e.g. width
        // 60, current 2, wrapper at -180: 120 < 180, so the wrapper animates to -120.
        html.println("if(current*containWidth < Math.abs($('.containSwiper .swiper-wrapper').position().left)) {");
        html.println("$('.containSwiper .swiper-wrapper').animate({");
        html.println("left: 0-current*containWidth");
        html.println("}, 200)};");
        html.println("});");

        html.println("$('.contain-button-next').click(function () {");
        html.println("swiper1.swipeNext();");
        // The upper bound is computed on the server from the image count; with 5 images the script
        // reads current < 4.
        html.println("if(current < %s) current++;", containSwiper.getImageList().size() - 1);
        html.println("if(current != swiper1.activeIndex){");
        html.println("current = swiper1.activeIndex;");
        html.println("return};");
        html.println("$('.containSwiper img').removeClass('currentImage');");
        html.println("$('.containSwiper img').eq(current).addClass('currentImage');");
        // Scrolls right when the thumbnail's right edge passes the strip; e.g. strip 300, width
        // 60, current 5: 360 > 300, so the wrapper animates to -60.
        html.println("if((current+1)*containWidth > containAllWidth) {");
        html.println("$('.containSwiper .swiper-wrapper').animate({");
        html.println("left: containAllWidth - (current+1)*containWidth");
        html.println("}, 200)};");
        html.println("});");

        html.println("$('.containSwiper img').click(function() {");
        // The clicked thumbnail's slide position becomes the new index; both scroll checks run,
        // then the large view jumps to it.
        html.println("current = $(this).closest('.swiper-slide').index();");
        html.println("$('.containSwiper img').removeClass('currentImage');");
        html.println("$('.containSwiper img').eq(current).addClass('currentImage');");
        html.println("if ((current + 1) * containWidth > containAllWidth) {");
        html.println("$('.containSwiper .swiper-wrapper').animate({");
        html.println("left: containAllWidth - (current + 1) * containWidth");
        html.println("}, 200)};");
        html.println("if(current*containWidth < Math.abs($('.containSwiper .swiper-wrapper').position().left)) {");
        html.println("$('.containSwiper .swiper-wrapper').animate({");
        html.println("left: 0-current*containWidth");
        html.println("}, 200)};");
        html.println("swiper1.swipeTo(current);");
        html.println("})");
        html.println("});");
        html.println("</script>");

    }

}
