/*
 * Collects the payment result handed back to the game: a status and message plus order id, amount,
 * product details, extra info and a result string. Only status and msg can be read back; the other
 * fields are write-only here, so they are set before the object is passed on.
 */
package com.sp.sdk.entity;

/**
 * 支付结果 (回调给游戏)
 */
public class PayOrder {

    private int status;
    private String msg;
    private String orderid;
    /**
     * The amount is stored as a string, so this class does no rounding or currency conversion.
     */
    private String money;
    private String extendInfo;
    private String productid;
    private String productname;
    private String productdesc;
    private String result;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setExtendInfo(String extendInfo) {
        this.extendInfo = extendInfo;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public void setProductdesc(String productdesc) {
        this.productdesc = productdesc;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
