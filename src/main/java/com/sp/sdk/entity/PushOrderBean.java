/*
 * Wraps the list of paid orders waiting to be pushed: a status, a message and one entry per order
 * with its id, sent flag, first-payment flag and amount as a string.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 待推送的已支付订单 (/pay/order/get_push_orders)
 */
public class PushOrderBean {

    private int status;
    private String msg;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The list field starts as null and is given no default here.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String order_id;
        private boolean send;
        private boolean first_pay;
        private String amount;

        public String getOrder_id() {
            return order_id;
        }

        public boolean isSend() {
            return send;
        }

        public boolean isFirst_pay() {
            return first_pay;
        }

        public String getAmount() {
            return amount;
        }
    }
}
