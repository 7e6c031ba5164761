package com.talbefen.moveon_android.api.response;

import com.talbefen.moveon_android.api.base.BasicResponse;

/**
 * A checked voucher: its code, the discount and the price after it, in cents. A fresh one (no
 * voucher applied) has no coupon code.
 */
public class ValidateCouponResp extends BasicResponse {
    private String couponCode;
    private int totalDiscount;
    private int afterDiscountPrice;

    public String getCouponCode() {
        return couponCode;
    }

    public int getTotalDiscount() {
        return totalDiscount;
    }

    public int getAfterDiscountPrice() {
        return afterDiscountPrice;
    }
}
