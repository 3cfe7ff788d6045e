/*
 * Models the game announcement response: one data object saying whether to show a notice, whether
 * it scrolls or pops up, and its text, link and display window.
 */
package com.sp.sdk.entity;

/**
 * 游戏公告 (/form/item/get/model/game_announcement)
 */
public class Notice {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** 1 显示公告 */
        private int status;
        /** 1 滚动文字, 2 弹窗 */
        private int type;
        private String notice;
        private String link;
        /**
         * The window is two longs with no unit stated in this class, and nothing here compares
         * them.
         */
        private long start_time;
        private long end_time;

        public int getStatus() {
            return status;
        }

        public int getType() {
            return type;
        }

        public String getNotice() {
            return notice;
        }

        public String getLink() {
            return link;
        }

        public long getStart_time() {
            return start_time;
        }

        public long getEnd_time() {
            return end_time;
        }
    }
}
