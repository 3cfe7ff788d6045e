/*
 * A full-screen contact form that collects a problem description, an email, game, server and role
 * fields, and up to nine image Uris, then submits them through CustomerApiService. Server and role
 * come from the SDK's current GameData, and the game name comes from the app name; all three are
 * locked when filled. The image list is shared with the grid adapter and ends with a blank-path
 * Uri that the adapter draws as an "add" cell whenever fewer than nine images are held. The add
 * cell opens ImagePickDialog after registering this dialog with FloatManager. Picked images come
 * back through setUriList or setUris, which require findViewById to have created the adapter.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.core.callback.NativeCallback;
import com.sp.sdk.entity.GameData;
import com.sp.sdk.logic.CustomerApiService;
import com.sp.sdk.utils.XDeviceManager;
import com.sp.sdk.utils.FileManagerUtils;
import com.sp.sdk.utils.ToastUtils;
import com.sp.sdk.utils.XResourceUtil;
import com.sp.sdk.utils.imageloader.CustomBitmapUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDialog extends BaseDialog {

    /**
     * Confirm-only tip dialog that showTips reconfigures on every call.
     */
    private MainDialog dialog;
    private ImageView mImageView_Back;
    private TextView mTvTitle;
    private TextView txtUserId;
    private EditText spEtGameService;
    private EditText spEtGameRole;
    private GridView spGvListImg;
    private EditText spEtProblemDesc;
    private EditText spEtGameName;
    private EditText spEtEmail;
    private Button spBtnCommit;
    private ListGvAdapter mAdapter;
    /**
     * Picked images in order, then at most one blank-path placeholder, capped at nine entries. The
     * adapter keeps a reference to this same list, so a delete in the grid is visible here without
     * copying.
     */
    private List<Uri> imgList;
    private String service_url = "http://m.sdk-portal.example/form/###";
    protected Context mContext;
    /**
     * Filled from GameData in updateGameData and overwritten with the role field's text on each
     * submit.
     */
    private String roleName = "";
    /**
     * Index that setUris overwrites instead of inserting; -1 means insert before the placeholder.
     * setUris resets it to -1 after one use.
     */
    private int replacePosition = -1;
    private TextView spTvUploadTips;
    /**
     * Sent unchanged with every submitted work order.
     */
    private int work_id = 0;

    /**
     * The tip dialog is built here as well as on attach, so showTips has one before the first
     * attach.
     */
    public CustomerDialog(Context context,int work_id) {
        super(context, true);
        mContext = context;
        this.work_id = work_id;
        dialog = new MainDialog(mContext);
    }

    /**
     * The tip dialog belongs to this dialog: it is made again when this dialog is shown again, and
     * cancelled and released when this dialog leaves the window.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dialog == null) {
            dialog = new MainDialog(mContext);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dialog.cancel();
        dialog = null;
    }

    /**
     * Refreshes the locked fields, so findViewById must already have bound them.
     */
    public void setWorkId(int workId){
        this.work_id = workId;
        updateGameData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * The back key cancels the dialog; a touch outside does not.
     */
    @Override
    protected void loadLayout() {
        setContentView("sp_customer_service");
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Replaces the whole image list with the picker's result, and the caller's list itself is
     * changed. The loop walks backwards so removing index i never shifts an entry it has not
     * checked yet. Each oversized file calls showTips, but the tip is shown only once because
     * showTips checks isShowing.
     */
    public void setUriList(List<Uri> uris) {
        for (int i = uris.size() - 1; i >= 0; i--) {
            Uri uri = uris.get(i);
            double size = FileManagerUtils.getFileOrFilesSize(uri.getPath(), 3);

            if (size > 4) {
                uris.remove(i);
                showTips();
            }
        }

        imgList = uris;
        // Example: ten accepted Uris become a view of the first nine with no add cell; three
        // accepted Uris get the placeholder appended, giving four grid cells.
        if (imgList.size() >= 9) {
            imgList = imgList.subList(0, 9);
        } else {
            imgList.add(Uri.parse(""));
        }
        mAdapter.setData(imgList);
    }

    /**
     * Hides the cancel and other buttons, so confirm is the only way to close the tip apart from
     * cancelling.
     */
    private void showTips() {

        dialog.setCancelIsGone(true);
        dialog.setOhterIsGone(true);
        dialog.setTipText(mContext.getString(XResourceUtil.getStringId(mContext,"sp_dialog_tip")));
        dialog.setConfimText(mContext.getString(XResourceUtil.getStringId(mContext,"txt_user_comfirm")));
        dialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setImages(Uri uri) {

    }


    /**
     * Adds one picked image. The size is measured on the file path resolved from the Uri, so
     * content Uris are checked against their real file.
     */
    public void setUris(Uri uri) {

        double size = FileManagerUtils.getFileOrFilesSize(getRealPathFromUri(mContext,uri), 3);

        if (size > 4) {
            showTips();
            return;
        }


        // Example: with [a, b, blank], the new image c goes in at index 2, giving [a, b, c,
        // blank].
        if (replacePosition != -1) {
            imgList.set(replacePosition, uri);
            replacePosition = -1;

        } else {
            // 插入到末尾的空白“添加”项之前
            imgList.add(imgList.size() - 1, uri);
        }

        // Example: with eight images plus the placeholder, inserting at index 8 makes ten entries;
        // the first nine are all images, so the add cell disappears.
        if (imgList.size() > 9) {
            imgList = imgList.subList(0, 9);
        }

        // With more than one entry, the list holds at least one image, and the hint text switches.
        if (imgList.size() > 1) {
            spTvUploadTips.setText(mContext.getString(XResourceUtil.getStringId(mContext,"sp_photo_tip")));

        }
        mAdapter.setData(imgList);
    }

    /**
     * Binds the form views and sets up the grid. It seeds the list with only the placeholder, so
     * the grid first shows a single add cell.
     */
    @Override
    protected void findViewById() {
        mImageView_Back = findViewById(XResourceUtil.getId(mContext,"iv_back"));
        mTvTitle = findViewById(XResourceUtil.getId(mContext,"tv_title"));
        txtUserId = findViewById(XResourceUtil.getId(mContext,"txt_user_id"));

        spEtGameName = findViewById(XResourceUtil.getId(mContext,"sp_et_game_name"));
        spTvUploadTips = findViewById(XResourceUtil.getId(mContext,"sp_tv_upload_tips"));
        spEtGameService = findViewById(XResourceUtil.getId(mContext,"sp_et_game_district_service"));
        spEtGameRole = findViewById(XResourceUtil.getId(mContext,"sp_et_game_role"));

        spEtProblemDesc = findViewById(XResourceUtil.getId(mContext,"sp_et_problem_desc"));
        spEtEmail = findViewById(XResourceUtil.getId(mContext,"sp_et_email"));

        spGvListImg = findViewById(XResourceUtil.getId(mContext,"sp_gv_list_img"));
        spGvListImg.setHorizontalSpacing(2);
        spGvListImg.setFocusable(false);
        // Nested scrolling on the grid exists only from Lollipop onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spGvListImg.setNestedScrollingEnabled(false);
        }
        spGvListImg.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        spGvListImg.setVerticalSpacing(6);
        mAdapter = new ListGvAdapter(mContext);
        imgList = new ArrayList<>();
        imgList.add(Uri.parse(""));
        mAdapter.setData(imgList);
        spGvListImg.setAdapter(mAdapter);


        spBtnCommit = findViewById(XResourceUtil.getId(mContext,"sp_btn_commit"));
        updateGameData();
        txtUserId.setText("ID:" + MasterAPI.getInstance().getUsername());
        spEtGameName.setText(""+ XDeviceManager.getAppName(mContext));
        // The game name always comes from the app, so the user cannot edit it.
        spEtGameName.setFocusable(false);
    }

    /**
     * Fills and locks the server and role fields only when GameData exists. When it is null, the
     * fields stay editable and roleName keeps its previous value.
     */
    public void updateGameData() {
        GameData gameData = MasterAPI.getInstance().getGameData();
        if (gameData != null) {
            String serverName = gameData.getServerName();
            roleName = gameData.getRoleName();

            spEtGameService.setText("" + serverName);
            spEtGameRole.setText("" + roleName);
            spEtGameService.setFocusable(false);
            spEtGameRole.setFocusable(false);

        }
    }

    @Override
    protected void setListener() {
        mImageView_Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomerDialog.this.dismiss();
            }
        });

        spBtnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitWorkorder();
            }
        });
    }

    /**
     * Checks the description, then the game name, then the email. The first empty one shows its
     * toast and stops the submit. Server and role text are not required. imgList is passed as it
     * is, so it may still end with the blank placeholder.
     */
    private void commitWorkorder() {
        String desc = spEtProblemDesc.getText().toString();
        if (TextUtils.isEmpty(desc)) {
            ToastUtils.toastShort(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"sp_putin_question")));
            return;
        }
        String gameService = spEtGameService.getText().toString();
        String gameName = spEtGameName.getText().toString();
        if (TextUtils.isEmpty(gameName)) {
            ToastUtils.toastShort(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"sp_txt_charactername_msg")));
            return;
        }
        String gameRole = spEtGameRole.getText().toString();

        String email = spEtEmail.getText().toString();
        if (TextUtils.isEmpty(email)) {
            ToastUtils.toastShort(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"sp_txt_email_msg")));
            return;
        }

        GameData gameData = MasterAPI.getInstance().getGameData();

        // Empty ids are sent when no GameData exists, for example before the game has reported a
        // role.
        String server_id = "";
        String role_id = "";
        if (gameData != null) {
            server_id = gameData.getServerid();
            role_id = gameData.getRoleId();
        }

         // The role field may have been typed in by hand when GameData was missing, so the field's
         // text is used here.
         roleName = spEtGameRole.getText().toString();

        // A null id is sent empty, as when no game data exists.
        CustomerApiService.getInstance().commitWorkorder(gameName, gameRole, desc, gameService, server_id, role_id, email, work_id, imgList, new NativeCallback() {
            @Override
            public void onResult(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.optInt("status");
                    String msg = jsonObject.optString("msg");
                    // Status 0 means success and closes the dialog. Any other status shows the
                    // server message, but only if it is non-empty. A reply that is not valid JSON
                    // shows that the server's data could not be read.
                    if (status == 0) {
                        ToastUtils.toastShort(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"sp_put_tip")));
                        CustomerDialog.this.dismiss();
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtils.toastShort(mContext, "" + msg);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.toastShort(mContext, mContext.getString(XResourceUtil.getStringId(mContext,"sp_server_result_error")));
                }

            }
        });
    }

    @Override
    protected void processLogic() {
        mTvTitle.setText(mContext.getString(XResourceUtil.getStringId(mContext,"txt_user_contact_us")));
    }

    /**
     * Queries only the media DATA column for the given Uri.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            // A Uri the resolver gives no cursor or no row for (e.g. a file Uri) is taken as the
            // path itself. Throws if the column is missing. The cursor is closed in finally on
            // every path.
            if (cursor == null) {
                return contentUri.getPath();
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 图片GridView的适配器
     */
    private class ListGvAdapter extends BaseAdapter {
        /**
         * The same list object as the dialog's imgList after setData, not a copy.
         */
        private List<Uri> list;
        private Context mContext;

        public ListGvAdapter(Context context) {
            mContext = context;
            list = new ArrayList<>();
        }

        public void setData(List<Uri> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        /**
         * Returns the position itself rather than the Uri; the shown code never reads items
         * through it.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Reuses rows through a ViewHolder. The add-cell listener is set only when a row is first
         * inflated, while the image and delete listeners are set again on every bind. Each delete
         * listener captures the position it was bound at, and setData rebinds all rows after every
         * change, so those positions stay current.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(XResourceUtil.getLayoutId(mContext,"sp_item_img"),
                        parent, false);
                holder = new ViewHolder();
                holder.itemImg = convertView
                        .findViewById(XResourceUtil.getId(mContext,"iv_img"));
                holder.btDel = convertView.findViewById(XResourceUtil.getId(mContext,"bt_del"));
                holder.spTvAdd = convertView.findViewById(XResourceUtil.getId(mContext,"sp_tv_add"));
                convertView.setTag(holder);

                holder.spTvAdd.setOnClickListener(new AddClickListener(list));
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.itemImg.setOnClickListener(new AddClickListener(list));

            holder.btDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: nine images and no placeholder; deleting one leaves eight, none of
                    // them blank, so a placeholder is appended. With eight images plus the
                    // placeholder, deleting one leaves eight entries that already include a blank,
                    // so nothing is added.
                    list.remove(position);
                    // 删除后不足9张时补回空白“添加”项
                    if (list.size() == 8) {
                        if (noHasEmpty(list)) {
                            list.add(Uri.parse(""));
                        }
                    }
                    setData(list);
                }
            });
            try {

                Uri uri = list.get(position);
                String path = uri.getPath();
                Log.e("tag----", path.toString());
                // The placeholder shows only the add text; real images hide it and show the
                // picture and the delete button. Any failure while binding is logged, so only that
                // cell is left as recycled.
                if (path.equals("")) {
                    holder.itemImg.setVisibility(View.GONE);
                    holder.btDel.setVisibility(View.GONE);
                    holder.spTvAdd.setVisibility(View.VISIBLE);

                } else {
                    CustomBitmapUtils.getInstance().display(holder.itemImg, uri.getPath());
                    holder.spTvAdd.setVisibility(View.GONE);
                    holder.itemImg.setVisibility(View.VISIBLE);
                    holder.btDel.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Returns true when no entry has an empty path, that is, when the list holds no
         * placeholder.
         */
        private boolean noHasEmpty(List<Uri> list) {
            for (Uri uri : list) {
                if (uri.getPath().equals("")) {
                    return false;
                }
            }
            return true;
        }

        class ViewHolder {
            TextView spTvAdd;
            Button btDel;
            ImageView itemImg;
        }
    }

    /**
     * Opens the picker preloaded with the images already chosen. Its onClick reads the dialog's
     * current imgList and casts the dialog's context to Activity, so the dialog must be created
     * with an Activity.
     */
    private class AddClickListener implements View.OnClickListener {
        private final List<Uri> mList;

        public AddClickListener(List<Uri> list) {
            mList = list;

        }

        @Override
        public void onClick(View v) {
            // Registers this dialog with FloatManager before the picker opens.
            FloatManager.getInstance((Activity) mContext).setCustomerDialog(CustomerDialog.this);
            ArrayList<String> pics = (ArrayList<String>) convertList(imgList);

            ImagePickDialog dialog = new ImagePickDialog(mContext);
            dialog.show();
            // The default selection is set after show.
            dialog.setDefaultList(pics);
        }


        /**
         * Drops entries whose path is empty, which removes the placeholder from what the picker
         * receives.
         */
        private List<String> convertList(List<Uri> uris) {
            List<String> pics = new ArrayList<>();

            for (Uri uri : uris) {
                if (!TextUtils.isEmpty(uri.getPath())) {
                    pics.add(uri.getPath());
                }
            }

            return pics;
        }
    }


    /**
     * Does nothing when no view in the dialog has focus, because there is then no window token to
     * pass.
     */
    public void hideSoftKeyboard() {
        //虚拟键盘管理类
        InputMethodManager manager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (getCurrentFocus() != null) {
            //隐藏软键盘
            manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Every close path, including the back arrow and a successful submit, goes through here and
     * hides the keyboard before the dialog goes away.
     */
    @Override
    public void dismiss() {
        hideSoftKeyboard();
        super.dismiss();
    }
}
