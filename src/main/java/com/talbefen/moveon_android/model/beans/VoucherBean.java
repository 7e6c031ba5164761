package com.talbefen.moveon_android.model.beans;

import java.io.Serializable;

/** A member's voucher; its code is what the coupon check and the registrations send. */
public class VoucherBean implements Serializable {
    private String code;
    private String name;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
