/*
 * Maps s_shop_cw_code rows that link a shop to warehouse codes. The key covers account set, shop,
 * warehouse type and warehouse code, so one shop may hold several warehouses of each type.
 */
package site.obvoro.common.mall.entity;

import cn.cerc.mis.ado.EntityKey;
import jakarta.persistence.Table;

/**
 * 店铺仓库对照
 */
@Table(name = "s_shop_cw_code")
@EntityKey(fields = { "corp_no_", "shop_code_", "type_", "cw_code_" })
public class ShopCWCodeEntity {
    private String corp_no_;
    private String shop_code_;
    private String platform_;
    // Stored by ordinal, so reordering the ShopCWCodeType constants would change the meaning of
    // existing rows.
    private ShopCWCodeType type_;
    private String cw_code_;

    /** 仓库类型，以序号存储 */
    public enum ShopCWCodeType {
        销售主仓, 销售分仓, 退货仓
    }

    public void setShop_code_(String shop_code_) {
        this.shop_code_ = shop_code_;
    }

    public void setPlatform_(String platform_) {
        this.platform_ = platform_;
    }

    public void setType_(ShopCWCodeType type_) {
        this.type_ = type_;
    }

    public String getCw_code_() {
        return cw_code_;
    }

    public void setCw_code_(String cw_code_) {
        this.cw_code_ = cw_code_;
    }
}
