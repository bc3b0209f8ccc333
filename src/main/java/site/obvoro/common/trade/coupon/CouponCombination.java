/*
 * Describes a combination coupon as text. getCouponConfigInfo splits the config rows by IsFree_
 * into parts to buy and gifts. It then builds one sentence from the head's Amount_, an optional
 * Discount_, a positive CouponAmount_ and the gift list. Instances are prototype-scoped Spring
 * beans named couponCombination.
 */
package site.obvoro.common.trade.coupon;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Utils;

/**
 * 组合优惠券：指定商品满 Amount_ 时可享折扣、抵扣或选择赠品
 */
@Component("couponCombination")
@Scope("prototype")
public class CouponCombination extends CustomCoupon {

    @Override
    public String getSubject() {
        return "组合优惠券";
    }

    @Override
    public String getCouponConfigInfo(String configJson) {
        DataSet config = new DataSet().setJson(configJson);
        List<String> parts = new ArrayList<>();
        List<String> gifts = new ArrayList<>();
        // Rows with IsFree_ go to the gift list and all other rows to the parts that must be
        // bought. With no non-gift rows, the text says any item qualifies.
        for (var row : config)
            (row.getBoolean("IsFree_") ? gifts : parts).add(row.getString("PartCode_"));
        StringBuilder text = new StringBuilder(String.format("购买%s满%s元", parts.isEmpty() ? "任意商品" : String.join("、", parts),
                Utils.formatFloat("#.##", config.head().getDouble("Amount_"))));
        // Unlike the rebate coupon, discount and deduction can both appear. Discount_ 0.85 and
        // CouponAmount_ 5 on Amount_ 100 give "满100元，打8.5折，减5元" after the part list.
        if (config.head().hasValue("Discount_"))
            text.append(String.format("，打%s折", Utils.formatFloat("#.##", config.head().getDouble("Discount_") * 10)));
        if (config.head().getDouble("CouponAmount_") > 0)
            text.append(String.format("，减%s元", Utils.formatFloat("#.##", config.head().getDouble("CouponAmount_"))));
        if (!gifts.isEmpty())
            text.append("，赠").append(String.join("、", gifts));
        return text.toString();
    }
}
