/*
 * Holds a response status and a list of records, each with a type, text, image addresses and a
 * creation time. There are getters only, and data or imgs stay null when nothing fills them, so
 * callers check before iterating.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 客服工单详情 (/work_order/item/detail): 提问与回复记录
 */
public class KFDetailBean {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        /** 1 玩家提问, 2 客服回复 */
        private int type;
        private String content;
        /**
         * May be null or empty when a record has no attached pictures.
         */
        private List<String> imgs;
        private long create_time;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public List<String> getImgs() {
            return imgs;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
