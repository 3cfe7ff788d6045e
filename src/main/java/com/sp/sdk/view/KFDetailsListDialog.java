/*
 * Shows, full screen, the message list of one support entry chosen by id, and lets the user
 * preview and save its images. Data comes from MainModel.kefuDetail into mKfDetailCallback, which
 * swaps the adapter's list and scrolls to the end. The re-ask button opens CustomerDialog for the
 * same id and reloads the list when that dialog closes. Tapping an image in a row stores its path
 * in preViewPath and swaps the detail panel for the preview panel; tapping the preview or pressing
 * back swaps them back. A long press on the preview opens the shared MainDialog, whose confirm
 * button writes the cached bitmap as a JPEG and passes it to notifyStmImg.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.adapter.YlGvImgListAdapter;
import com.sp.sdk.core.callback.KFDetailCallback;
import com.sp.sdk.entity.KFDetailBean;
import com.sp.sdk.logic.MainModel;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class KFDetailsListDialog extends BaseDialog {
    private final Activity mContext;
    private ImageView spIvPreView;
    private LinearLayout spFlPreview;
    private LinearLayout spLlDetail;
    private ListView lvKF;
    private KFDetailsAdapter kfDetailsAdapter;
    /**
     * Starts empty and is replaced, not appended to, by each detail result.
     */
    private List<KFDetailBean.DataBean> mDataList = new ArrayList<>();
    private TextView mTvTitle;
    private MainModel mMainModel;
    private int id;
    private Button mSpBtnReAsk;
    private MainDialog dialog;
    /**
     * Key of the image now in the preview; the save step looks the bitmap up in the caches by this
     * value, so it stays empty until an image row is tapped.
     */
    private String preViewPath = "";

    /**
     * The confirmation dialog is created here and reused for every save prompt (made again if this
     * dialog is shown again after leaving the window). The id is the key passed to kefuDetail on
     * each reload.
     */
    public KFDetailsListDialog(Activity context, int id) {
        super(context, true);
        this.mContext = context;
        dialog = new MainDialog(mContext);
        mMainModel = new MainModel();
        this.id = id;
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
    protected void loadLayout() {
        setContentView("sp_kf_order_details");
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Back first closes an open preview; only when the preview is hidden does the key fall
        // through to the default cancel allowed by setCancelable(true).
        setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (spFlPreview.getVisibility() == View.VISIBLE) {
                        spFlPreview.setVisibility(View.GONE);
                        spLlDetail.setVisibility(View.VISIBLE);
                        // Returning true consumes the key so the dialog itself is not cancelled.
                        return true;
                    }
                    return false;
                }
                return false;
            }
        });
    }

    @Override
    protected void findViewById() {
        // Views are found by resource name through XResourceUtil, so a name missing from the
        // layout gives a null view and the next call on it throws.
        View ivBack = findViewById(XResourceUtil.getId(getContext(), "iv_back"));
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KFDetailsListDialog.this.dismiss();
            }
        });
        lvKF = findViewById(XResourceUtil.getId(mContext, "lv_yl_kf_details"));
        mTvTitle = findViewById(XResourceUtil.getId(getContext(), "tv_title"));
        mSpBtnReAsk = findViewById(XResourceUtil.getId(getContext(), "yl_btn_re_ask"));
        spIvPreView = findViewById(XResourceUtil.getId(mContext, "yl_iv_preview"));
        spIvPreView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        spFlPreview = findViewById(XResourceUtil.getId(mContext, "yl_fl_preview"));
        spLlDetail = findViewById(XResourceUtil.getId(mContext, "ll_detail"));
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_title_detail")));

        SpannableString string = new SpannableString(mSpBtnReAsk.getText());
        mSpBtnReAsk.setText(string);

        mSpBtnReAsk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new CustomerDialog is built on every tap and registered with FloatManager.
                CustomerDialog dialog = new CustomerDialog(mContext, id);
                if (!dialog.isShowing()) {
                    dialog.show();
                    FloatManager.getInstance(mContext).setCustomerDialog(dialog);
                }
                // The listener is attached after show, which still works because dismissal comes
                // later; reloading on dismiss makes a newly sent question appear in this list.
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getDetailData();
                    }
                });
            }
        });


        spIvPreView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showTips();
                // Returning true consumes the long press so the click listener below does not also
                // close the preview.
                return true;
            }
        });

        spIvPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spFlPreview.setVisibility(View.GONE);
                spIvPreView.setVisibility(View.GONE);
                spLlDetail.setVisibility(View.VISIBLE);
            }
        });
        initData();
    }

    private void initData() {
        // The adapter holds the current list; later results reach it through setNewData rather
        // than a new adapter.
        kfDetailsAdapter = new KFDetailsAdapter(mContext, XResourceUtil.getId(mContext, "sp_item_kf_work_order"), mDataList);
        lvKF.setAdapter(kfDetailsAdapter);

        kfDetailsAdapter.setOnImgClickListener(new YlGvImgListAdapter.Iclick() {
            @Override
            public void click(String img) {
                // The path is saved before the image is displayed so a long press on the preview
                // can find the same key in the caches.
                preViewPath = img;
                spIvPreView.setVisibility(View.VISIBLE);
                spFlPreview.setVisibility(View.VISIBLE);
                spLlDetail.setVisibility(View.GONE);
                CustomBitmapUtils.getInstance().display(spIvPreView, img);
            }
        });
        // First load; later loads come only from the re-ask dialog closing.
        getDetailData();
    }

    private void getDetailData() {
        // Each call starts a new request for the same id, and the answer arrives in
        // mKfDetailCallback.
        mMainModel.kefuDetail(mContext, mKfDetailCallback, id);
    }

    KFDetailCallback mKfDetailCallback = new KFDetailCallback() {
        @Override
        public void onResult(KFDetailBean bean) {
            mDataList = bean.getData();
            kfDetailsAdapter.setNewData(mDataList);
            // Jumps to the last row, so the newest entry is visible; with 5 items, getCount() is 5
            // and the selection is position 4.
            lvKF.setSelection(kfDetailsAdapter.getCount() - 1);
        }
    };

    @Override
    public void onClick(View v) {

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void showTips() {
        // The same MainDialog is set up again on each long press, so the texts and confirm
        // listener always belong to the current preViewPath.
        dialog.setCancelIsGone(true);
        dialog.setOhterIsGone(true);

        dialog.setTipText(mContext.getString(XResourceUtil.getStringId(mContext, "txt_user_comfirm")));
        dialog.setCancelText(mContext.getString(XResourceUtil.getStringId(mContext, "sp_txt_pay_cancel")));
        dialog.setConfimText(mContext.getString(XResourceUtil.getStringId(mContext, "txt_user_comfirm")));
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt is closed before the file work starts, so it is gone whether the save
                // succeeds or fails.
                dialog.dismiss();

                try {
                    // The folder sits at the root of external storage; mkdir's result is not
                    // checked, so if the folder cannot be made the FileOutputStream below throws
                    // and the failure toast is shown.
                    File pathgame=new File(Environment.getExternalStorageDirectory(), "GameDownload");
                    if (!pathgame.exists()) {
                        pathgame.mkdir();
                    }
                    // Name is an underscore, the current time in milliseconds and ".jpg", which
                    // keeps two saves of the same image from overwriting each other unless they
                    // fall in the same millisecond.
                    String fileName = "_" + System.currentTimeMillis() + ".jpg";
                    File file=new File(pathgame,fileName);
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        // The memory cache is tried before the local cache. If neither holds the
                        // bitmap (e.g. it is still loading), the file is deleted and the save fails.
                        if(CustomBitmapUtils.getInstance().getMemoryCacheUtils().getBitmapFromMemory(preViewPath)!=null){
                            // Quality 100 is the highest JPEG setting the Bitmap API accepts.
                            CustomBitmapUtils.getInstance().getMemoryCacheUtils().getBitmapFromMemory(preViewPath).compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }else if(CustomBitmapUtils.getInstance().getLocalCacheUtils().getBitmapFromLocal(preViewPath)!=null){
                            CustomBitmapUtils.getInstance().getLocalCacheUtils().getBitmapFromLocal(preViewPath).compress(Bitmap.CompressFormat.JPEG, 100, out);
                        }else{
                            file.delete();
                            throw new FileNotFoundException("no image loaded for " + preViewPath);
                        }
                        // The stream is flushed and closed before the gallery insert so the file
                        // is complete when it is read back; the automatic close at the end of the
                        // try block comes afterwards.
                        out.flush();
                        out.close();

                        notifyStmImg(mContext, fileName, file);
                        ToastUtils.toastShort(mContext.getString(XResourceUtil.getStringId(mContext,
                                "sp_photo_save_msg")));
                    } catch (Exception e) {
                        // Any failure in writing, in the missing-bitmap case, or in the gallery
                        // step ends here with the failure toast.
                        ToastUtils.toastShort(mContext.getString(XResourceUtil.getStringId(mContext,
                                "sp_photo_save_fall")));
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Reached only by exceptions outside the inner try, such as building the File
                    // objects; these are logged without a toast.
                    e.printStackTrace();
                }
            }

        });
        dialog.setCancelable(true);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    // 保存到相册并通知图库
    public static void notifyStmImg(Context context, String name, File file) {
        String filePath = file.getAbsolutePath();// 文件绝对路径

        try {
            // Copies the file into the MediaStore image collection under the given name; a missing
            // file is only logged, and the scan broadcast below is still sent.
            MediaStore.Images.Media.insertImage(context.getContentResolver(), filePath,
                    name, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The file Uri points the media scanner at the exact path just written so the image is
        // indexed in place as well.
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Shown again after a detach: the save prompt released there is made again.
        if (dialog == null) {
            dialog = new MainDialog(mContext);
        }
    }

    /**
     * 销毁dialog 并清除一些对象
     */
    @Override
    public void onDetachedFromWindow() {
        // Cancel the save prompt so it does not stay on screen after this dialog goes away. The
        // field is null until this dialog is shown again.
        super.onDetachedFromWindow();
        dialog.cancel();
        dialog = null;
    }
}
