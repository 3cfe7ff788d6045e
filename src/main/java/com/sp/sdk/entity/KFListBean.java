/*
 * Holds a response status and the work-order rows that KFAdapter lists. Within a row, status and
 * rate are strings. KFAdapter shows its new-reply mark only when they equal "2" and "0", and
 * multiplies create_time by 1000 before formatting it.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * 客服工单列表 (/work_order/item/list)
 */
public class KFListBean {

    private int status;
    private List<DataBean> data;

    public int getStatus() {
        return status;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String id;
        private String title;
        private String status;
        private String rate;
        private long create_time;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getStatus() {
            return status;
        }

        public String getRate() {
            return rate;
        }

        public long getCreate_time() {
            return create_time;
        }
    }
}
