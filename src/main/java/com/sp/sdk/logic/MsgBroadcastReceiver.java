/*
 * Shows the broadcast's "msg" extra as a short Toast; onReceive does nothing else, so the sender
 * must put the text in that extra.
 */
package com.sp.sdk.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sp.sdk.utils.ToastUtils;

/**
 * 接收SDK的提示消息广播 (Constant.MSG_RECEIVER, 附加数据 "msg") 并以 Toast 显示
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ToastUtils.toastShort(context, intent.getStringExtra("msg"));
    }
}
