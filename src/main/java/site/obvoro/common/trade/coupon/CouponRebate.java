/*
 * Builds a rebate coupon's description from its config head. It gives a discount sentence when
 * Discount_ has a value and otherwise a deduction sentence using CouponAmount_. It is registered
 * as the prototype-scoped bean couponRebate.
 */
package site.obvoro.common.trade.coupon;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;

/**
 * 返利券：单据金额满 Amount_ 时抵扣 CouponAmount_（或按 Discount_ 打折）
 */
@Component("couponRebate")
@Scope("prototype")
public class CouponRebate extends CustomCoupon {

    @Override
    public String getSubject() {
        return "返利优惠券";
    }

    @Override
    public String getCouponConfigInfo(String configJson) {
        DataSet config = new DataSet().setJson(configJson);
        String amount = Utils.formatFloat("#.##", config.head().getDouble("Amount_"));
        // Discount_ takes precedence, so CouponAmount_ is not shown whenever Discount_ is set. 0.9
        // is shown as 9 by the times-ten conversion.
        if (config.head().hasValue("Discount_"))
            return String.format("满%s元打%s折", amount,
                    Utils.formatFloat("#.##", config.head().getDouble("Discount_") * 10));
        return String.format("满%s元减%s元", amount,
                Utils.formatFloat("#.##", config.head().getDouble("CouponAmount_")));
    }
}
