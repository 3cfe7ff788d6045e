package com.sp.sdk.entity;

/**
 * 分包配置; 客服列表只声明了 PayConfigBean 列表, 未读取其中字段
 */
public class RepackBean {

    public static class PayConfigBean {
    }
}
