package com.talbefen.moveon_android.model;

/** Checks one voucher code against a product and amount in cents; null code means no voucher. */
public class ValidateVoucherRequest extends GetVoucherListRequest {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
