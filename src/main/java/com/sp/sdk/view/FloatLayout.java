/*
 * Shows a draggable floating ball as a window-manager overlay: the constructor places it from
 * saved preferences, and a one-shot timer plays a half-hide animation shortly after. onTouchEvent
 * turns drags into window moves and taps into clicks on the registered listener. While dragging
 * without a pending new-message flag, a full-screen popup shows a hint, and letting go in its
 * bottom-centre zone opens a confirm dialog that removes the ball. After a drag,
 * updateViewPosition and the main-looper handler slide the window to the nearer screen edge frame
 * by frame, save the position and side, then restart the hide timer.
 */
package com.sp.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sp.sdk.activity.MainDialog;
import com.sp.sdk.logic.NoDuplicateClickListener;
import com.sp.sdk.utils.CommonUtil;
import com.sp.sdk.utils.PreferebceManager;
import com.sp.sdk.utils.XPreferenceUtil;
import com.sp.sdk.utils.XResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

/** 描述：悬浮球布局*/
public class FloatLayout extends FrameLayout {

	/** 用于控制图标靠边 **/
	private static final int KEEP_TO_SIDE = 0;
	/**
	 * Message that marks the ball hidden and plays the half-off-screen animation for the current
	 * side; sent only from the timer task.
	 */
	private static final int HIDE = 1;
	/**
	 * Message that advances the edge slide by one frame and re-posts itself until the slide ends.
	 */
	private static final int MOVE_SLOWLY = 2;
	/**
	 * Message that sets the new-message flag and background through setLeftRightResource.
	 */
	private static final int HAVENEW = 3;
	/** 用于计算HANDLER重复间隔 **/
	private static final int FREQUENCY = 16;
	/** 用于记录滑动速率 **/
	private int step;
	/** 用于记录小悬浮窗图标 **/
	private View image;
	/** 用于记录父布局 **/
	private View addView;

	private Activity context;
	private float mTouchX;
	private float mTouchY;
	/**
	 * Latest raw screen coordinates of the touch; on release after a drag, x is overwritten with
	 * the target edge position.
	 */
	private float x;
	private float y;
	private float mX;
	/**
	 * Window x at which the edge slide starts; reset to 0 on every touch event and set only on a
	 * drag release.
	 */
	private float xStart;
	/** 判断是否移动 false为不移动 true为移动 */
	private boolean isMove = false;
	private int statusBarHeight;
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowManagerParams;

	/** 获取手机屏幕宽度 **/
	private int screenWidth;
	/** 判断悬浮球是否是在右边 **/
	private boolean isRight = false;
	/** 判断层是否被触摸 **/
	private boolean isTouch = false, isNew;
	/** 判断是否弹出确认隐藏窗口 **/
	private boolean isDismissFloat = false;
	/**
	 * Set on release after a drag so that updateViewPosition animates to the edge instead of
	 * following the finger.
	 */
	private boolean isUp;
	private Animation animleft;
	private Animation animreleft;
	private Animation animRight;
	private Animation animreRight;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * False while the edge slide runs, so a tap during the slide does not reach the click
	 * listener.
	 */
	private boolean canClick = true;
	private PreferebceManager mPreferenceManager = null;
	private boolean isReAnim = false;// 下次触摸时是否执行还原动画
	/**
	 * Slide state: count is the number of frames, distance the total x travel and j the current
	 * frame index.
	 */
	private int count;
	private float distance;
	private int j;
	private boolean isHide;
	private TextView mTextView = null;
	private LinearLayout mHideFloatLayout = null;
	private FrameLayout mRootLayout = null;
	/**点击监听**/
	private NoDuplicateClickListener mClickListener;
    /**用于弹出窗口**/
    private PopupWindow popupWindow;
    /**
     * Checked inside the timer task, so a cancel also suppresses a task that has already started
     * running.
     */
    private boolean isCancel;
    /**用于控制图标切换及移动**/ 
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            //判断当前执行的操作
            switch (msg.what) {
            //如果时KEEP_TO_SIDE
            case FloatLayout.KEEP_TO_SIDE:
                break;
            // isReAnim makes the next touch play the restore animation before handling the event.
            case FloatLayout.HIDE:
                isHide = true;
                if(isRight){
                    isReAnim = true;
                    mainBtn.startAnimation(animRight);
                }else{
                    isReAnim = true;
                    mainBtn.startAnimation(animleft);
                }
                break;
            case MOVE_SLOWLY:
                // Runs on the message after the last frame: j is count + 1 there, because distance
                // and hence count stay constant during a slide.
                if(j == count + 1){
                    canClick = true;
                }
                //移动速度基本不变
                count = (int) ((step * 2) * Math.abs(distance)/screenWidth);
                if(j <= count){
                    // Linear interpolation from xStart toward the target. With xStart 540 and
                    // distance 540, j = 0..12 gives x = 540, 495, ... 0, one frame every 16 ms.
                    windowManagerParams.x = (int) (xStart - j*distance/count);
                    windowManager.updateViewLayout(image, windowManagerParams);
                    j ++;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //每次判断后自动判断是否继续移动
                            handler.sendEmptyMessage(MOVE_SLOWLY);
                        }
                    },FREQUENCY);
                }else{
                    // The slide has finished, so the hide countdown starts again.
                    startTimerCount();
                }
                break;
            case HAVENEW:
            	setLeftRightResource();
            	break;
            }
        }
    };
    private LinearLayout mainBtn;
    /**
     * The given params object is changed in place and kept; later position updates write into it
     * and pass it to updateViewLayout.
     */
    public FloatLayout(Activity context, WindowManager.LayoutParams windowParams, WindowManager windowManager) {
        super(context);
        this.context = context;
        this.image = this;
        this.windowManager = windowManager;
        int dragLayoutId = XResourceUtil.getLayoutId(context, "sp_float_window");
        addView = LayoutInflater.from(context).inflate(dragLayoutId, this);
        mainBtn = addView.findViewById(XResourceUtil.getId(context, "ll_float_main_btn"));
        //获取WindowManagerParams变量然后赋值于各自的变量
        this.windowManagerParams = windowParams;
        //初始化一系列状态变量
        isMove = false;
        //根据方向输入各自方向的移动速率
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            step = 20;
        }else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            step = 12;
        }
        //获取状态栏高度
        statusBarHeight = getStatusHeight(context);
        //获取屏幕宽度
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        mPreferenceManager = new PreferebceManager(context);
        //设置窗口属性
        windowParams.type = WindowManager.LayoutParams.LAST_APPLICATION_WINDOW;
        windowParams.format = PixelFormat.RGBA_8888;   // 背景透明
        windowParams.flags = windowParams.flags
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With LEFT|TOP gravity, params.x and params.y are offsets from the top-left corner,
        // matching the raw touch coordinates used when dragging.
        windowParams.gravity = Gravity.LEFT | Gravity.TOP;
        windowParams.x = (int) mPreferenceManager.getFloatX();
        windowParams.y = (int) mPreferenceManager.getFloatY();
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        
        animleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_left"));
        animreleft = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_left"));
        animRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_half_right"));
        animreRight = AnimationUtils.loadAnimation(context, XResourceUtil.getAnimId(context, "sp_widget_re_half_right"));
        
        isRight = mPreferenceManager.isDisplayRight();
		// Hides the ball about 20 ms after construction unless a touch has started by then.
		startTimerCount();
    }

	/**
	 * 标记有新消息并更新悬浮球背景
	 */
	public void setLeftRightResource() {
		// Persists the flag under "isnew", so XPreferenceUtil holds it beyond this instance;
		// setAllHideNewPoint clears it the same way.
		XPreferenceUtil.setParam(context, "isnew", true);
		isNew = true;
		if(isHide){
			if(isRight){
				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
			}else{
				mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
			}
		}else{
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}
	}
	
	public void setShowNewPoint(){
		if(isRight){
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}else{
			mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
		}
	}
	
	public void setHideNewPoint(){
		mainBtn.setBackgroundResource(XResourceUtil.getMipmapId(context, "sp_little_flower"));
	}
	
	public void setAllHideNewPoint(){
		isNew = false;
		XPreferenceUtil.setParam(context, "isnew", false);
	}
	
	/**
	 * Plays the restore animation used to bring a half-hidden ball back into view.
	 */
	public void startReLeftAnimation(){
 		mainBtn.startAnimation(animreleft);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// While isTouch is true, a timer task that fires does not send HIDE.
    	isTouch = true;
    	isUp = false;
    	xStart = 0;
    	x = event.getRawX();
        y = event.getRawY();
        
        // 判断是否执行之前的动画命令
        if (isReAnim) {
            isReAnim = false;
           mainBtn.startAnimation(animreleft);
        }
        switch (event.getAction()) {
            //记录初始位置
            case MotionEvent.ACTION_DOWN:
            	isMove = false;
                // The touch offset inside the view keeps the same point of the ball under the
                // finger while dragging.
                mTouchX = event.getX();
                mTouchY = event.getY();
                // Stops a pending hide. This timer is restarted only at the end of an edge slide,
                // not after a plain tap.
                cancelTimerCount();
                break;
            //判断手指位置变化
            case MotionEvent.ACTION_MOVE:
                int disX = (int)(event.getX() - mTouchX);
                int disY = (int)(event.getY() - mTouchY);
                // Movements of 5 px or less in both axes still count as a tap.
                if ((Math.abs(disX)>5) || (Math.abs(disY)>5)) {
                	isMove = true;
                	// With a pending new-message flag, the drag skips the hide hint and the
                	// drop-zone check.
                	if(isNew){
                		setShowNewPoint();
                    	updateViewPosition();
                    }else{
                    	mTextView = new TextView(context);
                    	FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                    			LayoutParams.WRAP_CONTENT,
                    			LayoutParams.WRAP_CONTENT);
                    	mTextView.setLayoutParams(textParams);
                    	mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    	mTextView.setTextColor(Color.WHITE);
                    	mTextView.setText(context.getString(
                    			XResourceUtil.getStringId(context, "sp_drag_here_to_hide")));
                    	
                    	mHideFloatLayout = new LinearLayout(context);
                    	FrameLayout.LayoutParams textPanentsParams = new FrameLayout.LayoutParams(
                    			LayoutParams.WRAP_CONTENT,
                    			LayoutParams.WRAP_CONTENT);
                    	textPanentsParams.gravity = Gravity.BOTTOM |Gravity.CENTER_HORIZONTAL;
                    	textPanentsParams.bottomMargin = CommonUtil.getDip(context, 10);
                    	mHideFloatLayout.setLayoutParams(textPanentsParams);
                    	mHideFloatLayout.setOrientation(LinearLayout.VERTICAL);
                    	mHideFloatLayout.setGravity(Gravity.CENTER);
                    	mHideFloatLayout.addView(mTextView);
                    	
                    	mRootLayout = new FrameLayout(context);
                    	int midColor = Color.parseColor("#A0000000");
                    	GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                    			new int[]{midColor,0x0000000});
                    	mRootLayout.setBackgroundDrawable(gd);
                    	mRootLayout.addView(mHideFloatLayout);
                    	// The popup is created only once per drag; later MOVE events build views
                    	// that are never shown.
                    	if (popupWindow == null) {
                    		popupWindow = new PopupWindow(mRootLayout,
                        			LayoutParams.MATCH_PARENT,
                        			LayoutParams.MATCH_PARENT);
                        	popupWindow.setFocusable(true);
                        	popupWindow.setTouchable(true);
                        	popupWindow.showAtLocation(mRootLayout, Gravity.CENTER, 0, 0);
						}
                    
                    	WindowManager wm = context.getWindowManager();  
                    	int width = wm.getDefaultDisplay().getWidth();  
                    	int height = wm.getDefaultDisplay().getHeight();  
                    	// Drop zone for hiding: within 100 px of the bottom and between width/2.8
                    	// and width/1.6. For a width of 1080, that is x from about 386 to 675.
                    	if(y >= height - 100 && x >= width/2.8 &&x <= width / 1.6){
        					isDismissFloat = true;
        				}else{
        					isDismissFloat = false;
        				}
                    	updateViewPosition();
                    }
                }
                break;
            //手指离开后的定位
            case MotionEvent.ACTION_UP:
            	isTouch = false;
            	// The hint overlay is removed on every release and cleared so the next drag
            	// creates a new one.
            	if (popupWindow != null) {
            		popupWindow.dismiss();
                    popupWindow = null;
				}
            	// Releasing inside the drop zone asks for confirmation; only the confirm button
            	// removes the ball.
            	if(isDismissFloat){
            		isDismissFloat = false;
            		MainDialog dialog = new MainDialog(context);
            		dialog.setCancelIsGone(true);
            		dialog.setTipText(context.getString(
            				XResourceUtil.getStringId(context, "sp_hide_the_floating_window")));
            		dialog.setCancelText(context.getString(
            				XResourceUtil.getStringId(context, "sp_txt_pay_cancel")));
            		dialog.setOtherText(context.getString(
            				XResourceUtil.getStringId(context, "sp_txt_pay_cancel")));
            		dialog.setConfimText(context.getString(
            				XResourceUtil.getStringId(context, "sp_hide")));
            		dialog.setOnCancelListener(new OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					dialog.dismiss();
        				}
        			});
            		dialog.setOnOhterListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
            		dialog.setOnConfirmListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							FloatManager.getInstance(context).removeView();
						}
					});
            		dialog.setCancelable(true);
            		dialog.show();
            	}
            	int half = screenWidth/2;
                if (isMove) {
                	isUp = true;
                	mX = mTouchX;
                	
                	isMove = false;
                    // The ball goes to the side whose half contains the release point. xStart
                    // takes the current window x, and on the right side it is the raw x.
                    if (this.x <= half) {
                        xStart = x - mTouchX;
                        x = 0;
                        isRight = false;
                    } else {
                        xStart = x;
                        // Right-edge target, past the screen width by the touch offset and view
                        // width; the window manager is left to clamp it.
                        x = screenWidth + mTouchX + image.getWidth();
                        isRight = true;
                    }
                    // Saved values are read back in the constructor for the next placement and
                    // side.
                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y - mTouchY);
                    mPreferenceManager.setDisplayRight(isRight);
                    updateViewPosition();
                }else{
                	// Without a drag, the release counts as a tap, but only when no edge slide is
                	// running.
                	if(isNew){
                		setShowNewPoint();
                	}
                	//未移动时视为点击
                	if(mClickListener != null && canClick){
                		mClickListener.onClick(this);
                	}
                }
                // Offsets are cleared so the next gesture starts from its own ACTION_DOWN.
                mTouchY = mTouchX = 0;
                break;
        }
        return true;
    }
    
    public boolean isHide(){
    	return isHide;
    }
    
    /**
     * 按钮点击监听器
     * @param listener 按钮监听器
     */
    public void setNoDuplicateClickListener(NoDuplicateClickListener listener){
        mClickListener = listener;
    }

    private void updateViewPosition() {
    	if(isUp){
    		canClick = false;
    		// Positive when sliding left, negative when sliding right, because each frame sets x
    		// to xStart − j·distance/count.
    		distance = xStart - x;
    		j = 0;
    		windowManagerParams.y = (int) (y - mTouchY);
    		//启用HANDLER循环移动动作
    		handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MOVE_SLOWLY);
                }
            },FREQUENCY);
    	}else{
    		//更新浮动窗口位置参数
            windowManagerParams.x = (int) (x - mTouchX);//相对于屏幕左上角的x坐标
            windowManagerParams.y = (int) (y - mTouchY);//相对于屏幕左上角的y坐标
            windowManager.updateViewLayout(this, windowManagerParams);//刷新显示
    	}
    }

    /** 用于启动计时器 */
    public void startTimerCount(){
    	isCancel = false;
        // A new Timer is created on each start, because cancelTimerCount cancels the old one and
        // sets it to null.
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if(!isTouch){//未触摸且未取消时发送隐藏消息
                    if(!isCancel)
                        handler.sendEmptyMessage(HIDE);
                }
            }
        };
        // Fires once after 20 ms; it does not repeat.
        timer.schedule(timerTask, 20);
    }

    /** 用于取消计时器 */
    public void cancelTimerCount(){
        // Setting the flag before cancelling covers a task that is already running.
        isCancel = true;
        if(timer!=null) {
            timer.cancel();
            timer = null;
        }
        if(timerTask != null){
            timerTask.cancel();
            timerTask = null;
        }
    }

    public static int getStatusHeight(Context context) {

        // Stays −1 when the reflective lookup fails for any reason.
        int statusHeight = -1;
        try {
            // Reads the platform's internal status_bar_height dimension id by reflection, then
            // resolves it to pixels.
            Class<?> clazz = Class.forName("com.android.internal.R$dimen");
            Object object = clazz.newInstance();
            int height = Integer.parseInt(clazz.getField("status_bar_height")
                    .get(object).toString());
            statusHeight = context.getResources().getDimensionPixelSize(height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusHeight;
    }
    
    public View getView(){
        // Returns the inner button, not this layout; the animations and backgrounds are also
        // applied to that button.
        return mainBtn;
    }
}
