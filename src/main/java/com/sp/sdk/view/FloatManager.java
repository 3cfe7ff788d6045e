/*
 * Shows the SDK's floating button as a window-manager view over the host activity, and opens a
 * side menu popup when the button is tapped. One shared manager is reached through getInstance.
 * createView attaches a FloatLayout built on the shared windowParams, the tap listener inflates
 * the left or right popup and wires its menu entries, and removeView detaches everything again.
 * isDisplay stops the layout from being added twice. dismissPopupWindow is the common closing
 * path: it restores the window width on API 28+ and restarts the layout's timer.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.sp.sdk.activity.SPWebviewActivity;
import com.sp.sdk.core.MainSDK;
import com.sp.sdk.core.MasterAPI;
import com.sp.sdk.logic.Constant;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.ButtonUtil;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XCommUtil;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

public class FloatManager {

    private static FloatManager instance;
    private Activity context;
    private View popupView;
    private PopupWindow popupWindow;
    /**
     * One LayoutParams object is handed to every FloatLayout and kept across remove/create cycles,
     * so x, y and width set here or by the layout stay in force until they are overwritten.
     */
    private WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
    private WindowManager windowManager;
    FloatLayout floatLayout;

    private boolean isDisplay = false; // 当前浮标是否显示的标志
    private int postDelayedTime = 20;
    /**
     * Window width saved when the popup widens the button window on API 28+; dismissPopupWindow
     * writes it back.
     */
    private int floatLayoutWidth;
    private String serverid, roleid, sdkuid, type, cText;
    private CustomerDialog customerDialog;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
        }
    };
    private AnimationDrawable mAnimationDrawable;
    private boolean isRight;
    private PreferebceManager mPreferenceManager;
    private boolean isHide;

    private boolean isOneClick = true;
    private SecondFloatView secondFloatView;

    /**
     * Records the configured side in preferences: only the exact string "right" selects the right
     * side, and anything else (null, empty or another word) selects left. The popup later reads
     * its side from this preference, not from the config.
     */
    public FloatManager(Activity ctx) {
        this.context = ctx;
        mPreferenceManager = new PreferebceManager(ctx);
        String buoy_location = MasterAPI.getInstance().getConfigInfo().getBuoy_location();

        if (!TextUtils.isEmpty(buoy_location) && "right".equals(buoy_location)) {
            mPreferenceManager.setDisplayRight(true);
        } else {
            mPreferenceManager.setDisplayRight(false);
        }

        windowManager = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);

    }

    public CustomerDialog getCustomerDialog() {
        return customerDialog;
    }

    public void setCustomerDialog(CustomerDialog customerDialog) {
        this.customerDialog = customerDialog;
    }

    public void imlogin(String sdkuid, String roleid, String cText) {
    }

    /**
     * Creates the manager lazily; the activity passed is used only on first creation, and later
     * calls return the manager bound to that first activity until clean drops it.
     */
    public static FloatManager getInstance(Activity context) {
        if (instance == null) {
            synchronized (FloatManager.class) {
                if (instance == null) {
                    instance = new FloatManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only drops the static reference and does not detach a layout that is showing.
     */
    public void clean() {
        instance = null;
    }

    /**
     * floatLayout is used without a null check, so createView must have run; refreshes the
     * side-dependent resources and pushes the current windowParams to the window.
     */
    public void upUIView() {
        floatLayout.setLeftRightResource();
        windowManager.updateViewLayout(floatLayout, windowParams);

    }


    /**
     * Unlike the no-argument overload, it leaves windowParams x and y as they are, so the button
     * appears where the shared params last placed it; type becomes "1".
     */
    public void createView(String serverid, String roleid, String sdkuid) {
        if (isDisplay)
            return;
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);

        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        this.serverid = serverid;
        this.roleid = roleid;
        this.sdkuid = sdkuid;
        this.type = "1";

    }

    public void createView() {
        if (isDisplay)
            return;
        floatLayout = new FloatLayout(context, windowParams, windowManager);
        floatLayout.setNoDuplicateClickListener(floatViewClick);
        int buoy_distance = MasterAPI.getInstance().getConfigInfo().getBuoy_distance();
        String buoy_location = MasterAPI.getInstance().getConfigInfo().getBuoy_location();

        // 按接口返回的百分比计算浮标的纵向位置
        if (buoy_distance >= 0 && buoy_distance <= 100) {
            // The multiply comes before the divide, so integer division keeps the percentage.
            // Example: screen height 1920 and buoy_distance 25 give y = 480, while -1 or 150 fall
            // to the else branch and give 1920 * 2 / 3 = 1280.
            windowParams.y = (CommonUtil.getHeightMetrics(context)) * buoy_distance / 100;
        } else {
            windowParams.y = CommonUtil.getHeightMetrics(context) * 2 / 3;
        }
        if (!TextUtils.isEmpty(buoy_location) && "right".equals(buoy_location)) {
            // The right side uses the full screen width as x, and the left side uses 0.
            windowParams.x = CommonUtil.getWidthMetrics(context);
        } else {
            windowParams.x = 0;
        }


        windowManager.addView(floatLayout, windowParams);
        isDisplay = true;
        this.serverid = "0";
        this.roleid = "0";
        this.sdkuid = "0";

        // type "0" marks this variant, while the overload taking ids sets "1".
        this.type = "0";
    }

    public void removeView() {
        // The "isnew" preference is cleared on every call, even when nothing is showing and the
        // method returns early.
        XPreferenceUtil.setParam(context, "isnew", false);

        if (!isDisplay) return;
        // Stops the popup icon animation started in initView so it does not keep running once the
        // button is gone.
        if (mAnimationDrawable != null && mAnimationDrawable.isRunning()) {
            mAnimationDrawable.stop();
        }
        if (floatLayout != null) {
            // An open popup is closed first. The timer is cancelled before removal so it does not
            // act on a detached layout.
            if (popupWindow != null) dismissPopupWindow();
            floatLayout.cancelTimerCount();
            windowManager.removeView(floatLayout);
        }

        // Clearing the flag lets the next createView add a fresh layout.
        isDisplay = false;

    }


    /**
     * On API 28+ the window was widened to the popup width when the popup opened, so the saved
     * width and the button background are put back first. The timer is restarted last, so a caller
     * that wants it paused must cancel it afterwards, as the tap listener does.
     */
    private void dismissPopupWindow() {
        if (Build.VERSION.SDK_INT >= 28) {
            windowParams.width = floatLayoutWidth;
            windowManager.updateViewLayout(floatLayout, windowParams);
            floatLayout.getView().setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }


        if (floatLayout != null) {
            floatLayout.startTimerCount();
        }
    }

    public void cancelTimerCount() {
        if (floatLayout != null) {
            floatLayout.cancelTimerCount();
        }
    }

    /**
     * The popup layout follows the side stored in preferences, not the current position of the
     * button. A popup still open is closed first (its width restored, the timer kept paused).
     */
    private NoDuplicateClickListener floatViewClick = new NoDuplicateClickListener() {
        @Override
        public void onNoDulicateClick(View v) {
            if (popupWindow != null) {
                dismissPopupWindow();
                floatLayout.cancelTimerCount();
            }
            floatLayout.setHideNewPoint();
            isRight = mPreferenceManager.isDisplayRight();
            if (isRight) {
                popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_right"), null);
            } else {
                popupView = View.inflate(context, XResourceUtil.getLayoutId(context, "sp_float_popup_window_left"), null);
            }
            initView();//控件初始化
            popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setTouchable(true);
            popupWindow.setClippingEnabled(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // The runnable waits in popupView's queue until showAtLocation below attaches the
                // view, so getWidth then gives the popup's width. The button window is made
                // transparent and as wide as the popup, and the previous width is kept for
                // dismissPopupWindow.
                popupView.post(new Runnable() {
                    @Override
                    public void run() {
                        floatLayout.getView().setBackground(new ColorDrawable());
                        floatLayoutWidth = windowParams.width;
                        windowParams.width = popupView.getWidth();
                        windowManager.updateViewLayout(floatLayout, windowParams);
                    }
                });
            }
            if (isRight) {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowRightAnimation"));
                // Zero offsets with Gravity.RIGHT or Gravity.LEFT pin the popup to that screen
                // edge, matching the side read from preferences.
                popupWindow.showAtLocation(floatLayout, Gravity.RIGHT, 0, 0);
            } else {
                popupWindow.setAnimationStyle(XResourceUtil.getStyleId(context, "sp_popupWindowAnimation"));
                popupWindow.showAtLocation(floatLayout, Gravity.LEFT, 0, 0);
            }
        }
    };


    private void initView() {

        RelativeLayout ll_float_account = popupView.findViewById(XResourceUtil.getId(context, "ll_float_account"));
        LinearLayout ll_float_package = popupView.findViewById(XResourceUtil.getId(context, "ll_float_package"));
        LinearLayout ll_float_share = popupView.findViewById(XResourceUtil.getId(context, "ll_float_share"));
        LinearLayout ll_float_setting = popupView.findViewById(XResourceUtil.getId(context, "ll_float_setting"));
        LinearLayout ll_float_service = popupView.findViewById(XResourceUtil.getId(context, "ll_float_service"));
        LinearLayout ll_float_main_btn = popupView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
        LinearLayout ll_float_app = popupView.findViewById(XResourceUtil.getId(context, "ll_float_app"));
        LinearLayout ll_float_task = popupView.findViewById(XResourceUtil.getId(context, "ll_float_task"));

        ImageView iv_float_icon = popupView.findViewById(XResourceUtil.getId(context, "iv_float_icon"));
        // The icon's drawable must be an AnimationDrawable or the cast throws; the animation
        // started here is stopped in removeView.
        mAnimationDrawable = (AnimationDrawable) iv_float_icon.getDrawable();
        mAnimationDrawable.start();


        // The setting and service entries are made visible only when their config flags equal 1;
        // otherwise they keep the visibility given in the layout.
        if (MasterAPI.getInstance().getConfigInfo().getWork_order() == 1)
            ll_float_setting.setVisibility(View.VISIBLE);

        if (MasterAPI.getInstance().getConfigInfo().getBuoy_kefu() == 1)
            ll_float_service.setVisibility(View.VISIBLE);


        ll_float_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
            }
        });

        // The main button closes the popup directly, without the repeat-tap check.
        ll_float_main_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopupWindow();
            }
        });

        ll_float_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                // Native status 0 opens the user centre web page, and any other value shows the
                // native UserInfoDialog.
                if (MasterAPI.getInstance().getNativeStatus() == 0)
                    XCommUtil.startWebViewActivity(context, "", Constant.USER_CENTER, "spsdk", SPWebviewActivity.class);

                else {
                    new UserInfoDialog(context).show();
                }
            }
        });

        ll_float_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        ll_float_package.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mGameId = MasterAPI.getInstance().getGameParams().getGameId();

                ViewFastDouble(v);

                // The URL is the gift prefix, the game id and "?sdk=3"; for example, game id 1001
                // gives Constant.GAME_GIFT + "1001?sdk=3".
                XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "title_package")), Constant.GAME_GIFT
                        + mGameId + "?sdk=3", "spsdk", SPWebviewActivity.class);
            }
        });

        ll_float_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                new OrderOptionDialog(context).show();
            }
        });

        ll_float_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                String defaultURL = MainSDK.getSdkBaseConfig().get("USER_SERVICE_URL");
                String url = MasterAPI.getInstance().getConfigInfo().getGm_url();
                String mUrl = defaultURL;
                // The configured gm_url is used only when it is non-empty and starts with "http";
                // otherwise the base config's USER_SERVICE_URL is opened.
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    mUrl = url;
                }
                XCommUtil.startWebViewActivity(context, context.getString(XResourceUtil.getStringId(context, "sp_txt_appeal")), mUrl, null);
            }
        });

        ll_float_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewFastDouble(v);
                MasterAPI.getInstance().getGameParams().getGameId();
                ViewFastDouble(v);
                XCommUtil.startWebViewActivity(context, "", Constant.TASK_CENTER_URL, "spsdk", SPWebviewActivity.class);
            }
        });
    }

    //点击事件不允许快速连点
    public void ViewFastDouble(View v) {
        // A repeated tap on the same view id, as judged by ButtonUtil, leaves the popup open. The
        // caller's action still runs afterwards, because this method returns nothing the listeners
        // could check.
        if (ButtonUtil.isFastDoubleClick(v.getId())) {
            return;//拦截重复点击事件
        }
        dismissPopupWindow();
    }

    public boolean isOneClick() {
        return isOneClick;
    }

    public void setOneClick(boolean oneClick) {
        isOneClick = oneClick;
    }

}
