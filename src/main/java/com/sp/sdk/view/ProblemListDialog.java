/*
 * Lists, full screen, the user's support entries fetched by MainModel.kefuConfig, showing a
 * no-data text instead when the result is null or empty. Loading clears the unread flag on
 * MainController. Tapping a row opens KFDetailsListDialog for that entry's id and, for rows with
 * status "2" and rate "0", calls setRead with the same id.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.adapter.KFAdapter;
import com.sp.sdk.core.MainController;
import com.sp.sdk.core.callback.KFCallback;
import com.sp.sdk.entity.KFListBean;
import com.sp.sdk.entity.RepackBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.XResourceUtil;

import java.util.List;

public class ProblemListDialog extends BaseDialog{
    private TextView tvNodata;
    private TextView mTvTitle;
    private final Activity mContext;
    private List<RepackBean.PayConfigBean> mList;
    private ListView lvKeFu;
    private KFAdapter kfAdapter;
    private MainModel mMainModel;

    public ProblemListDialog(Activity activity) {
        super(activity,true);
        mContext = activity;
        mMainModel = new MainModel();
    }

    @Override
    protected void processLogic() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void findViewById() {
        View ivBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProblemListDialog.this.dismiss();
            }
        });
        // The list and the no-data text swap visibility in the kefuConfig callback, so both must
        // be found here before that result arrives.
        lvKeFu = findViewById(XResourceUtil.getId(mContext, "lv_sp_kf"));
        tvNodata = findViewById(XResourceUtil.getId(mContext, "sp_tv_nodata"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "txt_query_problem")));
    }

    @Override
    protected void loadLayout() {
        setContentView("sp_kf_order");
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        initData();
    }

    private void initData() {
        // The unread flag is cleared as soon as the list is requested, before any result arrives
        // or any entry is opened.
        MainController.getInstance().isHasNotReadMsg = false;
        mMainModel.kefuConfig(mContext, new KFCallback() {
            @Override
            public void onResult(KFListBean bean) {
                // A null list and an empty list are handled alike: both show the no-data text and
                // hide the list.
                if (bean.getData() != null && bean.getData().size() > 0) {
                    tvNodata.setVisibility(View.GONE);
                    lvKeFu.setVisibility(View.VISIBLE);
                } else {
                    tvNodata.setVisibility(View.VISIBLE);
                    lvKeFu.setVisibility(View.GONE);
                }
                // A new adapter is built on each result, with a click callback that opens the
                // detail dialog.
                kfAdapter = new KFAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_kf_work_order"), bean.getData(), new KFAdapter.ClickCallback() {
                    @Override
                    public void onClickItem(KFListBean.DataBean bean) {
                        // The id is a string in the entry and is parsed to an int here, so a
                        // non-numeric id throws NumberFormatException before any dialog appears.
                        KFDetailsListDialog kfDetailsListDialog = new KFDetailsListDialog(mContext, Integer.parseInt(bean.getId()));
                        kfDetailsListDialog.show();
                        // Both checks must hold before setRead runs; the detail dialog opens for
                        // every row either way.
                        if (bean.getStatus().equals("2")) {
                            if (bean.getRate().equals("0"))
                                setHasRead(bean);
                        }
                    }
                });

                lvKeFu.setAdapter(kfAdapter);
            }
        });
    }

    private void setHasRead(KFListBean.DataBean bean) {
        // Sends the entry's id as a string, unparsed, unlike the int passed to the detail dialog.
        mMainModel.setRead(mContext, bean.getId());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
