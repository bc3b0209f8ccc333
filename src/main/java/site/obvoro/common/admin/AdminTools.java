/*
 * Finds the default product image of an account set from its s_ourinfo record, and falls back to
 * an image the caller supplies.
 */
package site.obvoro.common.admin;

import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.Utils;
import site.obvoro.common.admin.entity.OurInfoEntity;
import site.obvoro.common.cache.OurInfoList;

public class AdminTools {

    /** 帐套的商品默认图片，未设置时为 defaultImg */
    public static String getBookImage(IHandle handle, String corpNo, String defaultImg) {
        String image = OurInfoList.get(corpNo).map(OurInfoEntity::getBookImage_).orElse("");
        // A missing record and an empty BookImage_ both arrive here as an empty string, so both
        // return defaultImg.
        return Utils.isEmpty(image) ? defaultImg : image;
    }
}
