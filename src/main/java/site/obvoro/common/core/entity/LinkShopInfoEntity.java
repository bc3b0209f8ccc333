/*
 * Maps one s_link_shop_info row describing an online shop linked to an account set, keyed by
 * corp_no_ plus shop_code_. Most fields can only be written through setters. Only platform_,
 * status_, logo_ and cover_ can be read back through getters. Numeric fields mix primitives, which
 * default to zero, with one boxed Integer that can stay null. The class has no logic of its own
 * beyond plain field access.
 */
package site.obvoro.common.core.entity;

import cn.cerc.db.core.Datetime;
import cn.cerc.mis.ado.EntityKey;
import jakarta.persistence.Table;

/**
 * 电商店铺资料
 */
@Table(name = "s_link_shop_info")
@EntityKey(fields = { "corp_no_", "shop_code_" })
public class LinkShopInfoEntity {
    // corp_no_ and shop_code_ together form the entity key named on the class, identifying one
    // shop within one account set.
    private String corp_no_;
    private String shop_code_;
    private String shop_name_;
    private String platform_;
    private String owner_id_;
    // Primitive boolean, so a new entity reads false until setIs_test_ is called.
    private boolean is_test_;
    // Primitive int starting at 0; it is the only numeric field with a getter, so callers can read
    // the status back after loading.
    private int status_;
    private String remark_;
    private String cus_code_;
    private String service_tel_;
    // white_list_ and mobile_white_list_ are plain strings; this class neither parses nor checks
    // any list format inside them.
    private String white_list_;
    private String business_tel_;
    private String address_;
    private String introduce_;
    private String business_qq_wpa_;
    private String authorized_brand_;
    private String authorized_class_;
    private String hot_word_;
    private String warehouse_code_;
    private String customer_id_;
    // exchange_, margin_ and withdrawal_fee_ are primitive doubles, so unset values read 0.0
    // rather than null and cannot be told apart from a real zero.
    private double exchange_;
    private String mobile_white_list_;
    private String logo_;
    private String cover_;
    private double margin_;
    private double withdrawal_fee_;
    // Boxed Integer, unlike the other numbers, so an unset sort value stays null and differs from
    // 0.
    private Integer sort_;
    // access_token_, refresh_token_, taobao_user_id_ and expires_time_ are only assigned here, and
    // none of them has a getter in this class.
    private String access_token_;
    private String refresh_token_;
    private String taobao_user_id_;
    private Datetime expires_time_;

    // Each setter assigns its field directly, with no validation or trimming, so passing null
    // simply replaces the stored value.
    public void setCorp_no_(String corp_no_) {
        this.corp_no_ = corp_no_;
    }

    public void setShop_code_(String shop_code_) {
        this.shop_code_ = shop_code_;
    }

    public void setShop_name_(String shop_name_) {
        this.shop_name_ = shop_name_;
    }

    // platform_ is one of the few fields with both a getter and a setter.
    public String getPlatform_() {
        return platform_;
    }

    public void setPlatform_(String platform_) {
        this.platform_ = platform_;
    }

    public void setOwner_id_(String owner_id_) {
        this.owner_id_ = owner_id_;
    }

    public void setIs_test_(boolean is_test_) {
        this.is_test_ = is_test_;
    }

    public int getStatus_() {
        return status_;
    }

    public void setStatus_(int status_) {
        this.status_ = status_;
    }

    public void setRemark_(String remark_) {
        this.remark_ = remark_;
    }

    public void setCus_code_(String cus_code_) {
        this.cus_code_ = cus_code_;
    }

    public void setService_tel_(String service_tel_) {
        this.service_tel_ = service_tel_;
    }

    public void setWhite_list_(String white_list_) {
        this.white_list_ = white_list_;
    }

    public void setBusiness_tel_(String business_tel_) {
        this.business_tel_ = business_tel_;
    }

    public void setAddress_(String address_) {
        this.address_ = address_;
    }

    public void setIntroduce_(String introduce_) {
        this.introduce_ = introduce_;
    }

    public void setBusiness_qq_wpa_(String business_qq_wpa_) {
        this.business_qq_wpa_ = business_qq_wpa_;
    }

    public void setAuthorized_brand_(String authorized_brand_) {
        this.authorized_brand_ = authorized_brand_;
    }

    public void setAuthorized_class_(String authorized_class_) {
        this.authorized_class_ = authorized_class_;
    }

    public void setHot_word_(String hot_word_) {
        this.hot_word_ = hot_word_;
    }

    public void setWarehouse_code_(String warehouse_code_) {
        this.warehouse_code_ = warehouse_code_;
    }

    public void setCustomer_id_(String customer_id_) {
        this.customer_id_ = customer_id_;
    }

    public void setExchange_(double exchange_) {
        this.exchange_ = exchange_;
    }

    public void setMobile_white_list_(String mobile_white_list_) {
        this.mobile_white_list_ = mobile_white_list_;
    }

    // logo_ and cover_ are both readable and writable, so a loaded shop can report its images.
    public String getLogo_() {
        return logo_;
    }

    public void setLogo_(String logo_) {
        this.logo_ = logo_;
    }

    public String getCover_() {
        return cover_;
    }

    public void setCover_(String cover_) {
        this.cover_ = cover_;
    }

    public void setMargin_(double margin_) {
        this.margin_ = margin_;
    }

    public void setWithdrawal_fee_(double withdrawal_fee_) {
        this.withdrawal_fee_ = withdrawal_fee_;
    }

    public void setSort_(Integer sort_) {
        this.sort_ = sort_;
    }

    public void setAccess_token_(String access_token_) {
        this.access_token_ = access_token_;
    }

    public void setRefresh_token_(String refresh_token_) {
        this.refresh_token_ = refresh_token_;
    }

    public void setTaobao_user_id_(String taobao_user_id_) {
        this.taobao_user_id_ = taobao_user_id_;
    }

    public void setExpires_time_(Datetime expires_time_) {
        this.expires_time_ = expires_time_;
    }
}
