/*
 * Builds relative image paths for the pages. Every public method joins the images/ folder prefix
 * to one fixed file name through the private image helper. There is no state and no lookup, so
 * each call returns the same string. OurInfoAgent uses newDefaultCorpNoLogo as the fallback
 * corporate logo.
 */
package site.obvoro.common.core;

/**
 * The images the pages name. Each is a URL under one images folder.
 */
public class ImageConfig {
    /**
     * Relative prefix with a trailing slash, so file names are appended with no separator;
     * changing it moves every image path at once.
     */
    private static final String FOLDER = "images/";

    /**
     * Plain concatenation with no check on the name, for example image("star.png") gives
     * images/star.png.
     */
    private static String image(String file) {
        return FOLDER + file;
    }

    /**
     * Method names keep their mixed casing, while each file name is lower-case with underscores,
     * for example NEW_LOGO gives images/new_logo.png.
     */
    public static String NEW_LOGO() {
        return image("new_logo.png");
    }

    /**
     * The left and right variants are separate files, each with its own method.
     */
    public static String feel_left() {
        return image("feel_left.png");
    }

    public static String feel_right() {
        return image("feel_right.png");
    }

    public static String BLOCK301_LEFT() {
        return image("block301_left.png");
    }

    public static String CouponUse() {
        return image("coupon_use.png");
    }

    public static String DuiGou() {
        return image("dui_gou.png");
    }

    public static String EASY_PIC_5_PC() {
        return image("easy_pic_5_pc.png");
    }

    public static String FLOWER() {
        return image("flower.png");
    }

    public static String GRASS() {
        return image("grass.png");
    }

    public static String MOON() {
        return image("moon.png");
    }

    public static String NoCoupon() {
        return image("no_coupon.png");
    }

    public static String STAR() {
        return image("star.png");
    }

    public static String SUN() {
        return image("sun.png");
    }

    public static String Shopping_Delete() {
        return image("shopping_delete.png");
    }

    /**
     * The icon methods follow the same rule, with camel-case parts split by underscores:
     * icon_ShopCarWhite yields images/icon_shop_car_white.png.
     */
    public static String icon_ShopCarWhite() {
        return image("icon_shop_car_white.png");
    }

    public static String icon_classType() {
        return image("icon_class_type.png");
    }

    public static String icon_search() {
        return image("icon_search.png");
    }

    public static String icon_shopIndex() {
        return image("icon_shop_index.png");
    }

    public static String icon_switch_gray() {
        return image("icon_switch_gray.png");
    }

    /**
     * Fallback logo for account sets without one of their own; it resolves to
     * images/new_default_corp_no_logo.png.
     */
    public static String newDefaultCorpNoLogo() {
        return image("new_default_corp_no_logo.png");
    }

    public static String rotate_left() {
        return image("rotate_left.png");
    }

    public static String rotate_right() {
        return image("rotate_right.png");
    }

    /**
     * The shopping images share the shopping_ file prefix, so shoppingCart gives
     * images/shopping_cart.png.
     */
    public static String shoppingCart() {
        return image("shopping_cart.png");
    }

    public static String shopping_Empty() {
        return image("shopping_empty.png");
    }

    public static String shopping_Model() {
        return image("shopping_model.png");
    }

    public static String shopping_MoreRight() {
        return image("shopping_more_right.png");
    }

    public static String shopping_MyCollect() {
        return image("shopping_my_collect.png");
    }

    public static String shopping_NewsTip() {
        return image("shopping_news_tip.png");
    }

    public static String shopping_Telephone() {
        return image("shopping_telephone.png");
    }

    public static String shopping_classic() {
        return image("shopping_classic.png");
    }

    public static String shopping_collect() {
        return image("shopping_collect.png");
    }

    public static String shopping_collected() {
        return image("shopping_collected.png");
    }

    public static String shopping_hotSale() {
        return image("shopping_hot_sale.png");
    }

    public static String shopping_lw_bottom() {
        return image("shopping_lw_bottom.png");
    }

    public static String shopping_product() {
        return image("shopping_product.png");
    }

    public static String shopping_promotion() {
        return image("shopping_promotion.png");
    }

    public static String shopping_specialOffer() {
        return image("shopping_special_offer.png");
    }
}
