/*
 * Holds one checkout's details in plain fields that are only set, except the reference number and
 * amount; IPayIH quotes the amount in its unpaid message.
 */
package com.ipay;

/** Stand-in for the iPay88 checkout SDK (not served): the payment a checkout is asked for. */
public class IPayIHPayment {
    private String merchantKey, merchantCode, paymentId, refNo, amount, currency, prodDesc, userName,
            userEmail, userContact, remark, country, backendPostURL, actionType, tokenId;

    public String getRefNo() {
        return refNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setMerchantCode(String merchantCode) {
        this.merchantCode = merchantCode;
    }

    public void setPaymentId(String paymentId) {
        this.paymentId = paymentId;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setProdDesc(String prodDesc) {
        this.prodDesc = prodDesc;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserContact(String userContact) {
        this.userContact = userContact;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setBackendPostURL(String backendPostURL) {
        this.backendPostURL = backendPostURL;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }
}
