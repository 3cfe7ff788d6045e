/*
 * Holds a loading indicator with one line of text on a transparent window that neither the back
 * key nor an outside touch can close. The constructor inflates the sp_loading_dialog layout, keeps
 * its text view and makes the dialog_view part the content; setLoadingText changes the text while
 * the dialog stays open.
 */
package com.sp.sdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.utils.XResourceUtil;

public class MainLoadingDialog extends Dialog {
 
    private TextView mTvLodingTip;
 
    public MainLoadingDialog(Context context, String loadingText) {
        // The style id is resolved with the activity from MasterAPI, not with the context passed
        // in, so that activity must already be set.
        super(context, XResourceUtil.getStyleId(MasterAPI.getInstance().getActivity(),"edit_dialog"));
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View view = LayoutInflater.from(context).inflate(XResourceUtil.getLayoutId(context, "sp_loading_dialog"), null);
        RelativeLayout layout = view
                .findViewById(XResourceUtil.getId(context, "dialog_view"));
        // The text view is looked up on the whole inflated tree, and setLoadingText later writes
        // to this same reference.
        mTvLodingTip = view.findViewById(XResourceUtil.getId(context, "tv_loding_tip"));
        mTvLodingTip.setText(loadingText);
        setCancelable(false);// 不可以用“返回键”取消
        setCanceledOnTouchOutside(false);
        // Only the dialog_view layout is set as content, sized to fill the window, instead of the
        // root of the inflated tree.
        setContentView(layout, new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
 
    }
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
 
    public void setLoadingText(String text) {
        mTvLodingTip.setText(text);
    }
 
}
