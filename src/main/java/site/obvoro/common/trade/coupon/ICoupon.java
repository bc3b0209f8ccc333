/*
 * Contract for coupon types. pass checks a document's lines, process applies the coupon to a saved
 * document, and the two text methods describe it.
 */
package site.obvoro.common.trade.coupon;

import cn.cerc.db.core.DataException;
import cn.cerc.db.core.DataSet;

/**
 * 优惠券类型，以 Spring bean 名称（即 t_coupon_h.Class_）取得
 */
public interface ICoupon {

    String getSubject();

    /** 单据明细（PartCode_, OriAmount_）是否满足此优惠券的使用条件 */
    boolean pass(String couponCode, DataSet tranBody) throws DataException;

    /** 优惠券配置的说明文字 */
    String getCouponConfigInfo(String configJson);

    /** 将优惠券用于单据，并标记此优惠券明细已使用 */
    void process(String code, int it, String subject, String configJson, String tbNo) throws Exception;
}
