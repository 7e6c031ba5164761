package com.talbefen.moveon_android.model;

import java.io.Serializable;

/** Asks for the vouchers that fit a product ("event", "virtual_run", "merchandise") and amount in cents. */
public class GetVoucherListRequest implements Serializable {
    private int productId;
    private String productType;
    private int amount;

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
