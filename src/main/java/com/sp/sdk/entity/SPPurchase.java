/*
 * Keeps a Google Play purchase on the device so it can be verified again later. Most fields are
 * write-only; the readable ones are the order id, the purchase time, and the original JSON with
 * its signature.
 */
package com.sp.sdk.entity;

/**
 * 待重新验证的谷歌支付订单 (保存在本地)
 */
public class SPPurchase {

    private String itemType;
    private String orderId;
    private String packageName;
    private String sku;
    /**
     * A boxed Long rather than long, so an unset purchase time stays null instead of reading as
     * zero.
     */
    private Long purchaseTime;
    private int purchaseState;
    private String developerPayload;
    private String token;
    /**
     * Play signs the exact purchase JSON text, so for the signature to verify, this string must
     * match the signed text byte for byte.
     */
    private String originalJson;
    private String signature;

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public Long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(Long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
