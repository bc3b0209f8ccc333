package site.obvoro.common.core;

/**
 * The images the pages name. Each is a URL under one images folder.
 */
public class ImageConfig {
    private static final String FOLDER = "images/";

    private static String image(String file) {
        return FOLDER + file;
    }

    public static String NEW_LOGO() {
        return image("new_logo.png");
    }

    public static String feel_left() {
        return image("feel_left.png");
    }

    public static String feel_right() {
        return image("feel_right.png");
    }
}
