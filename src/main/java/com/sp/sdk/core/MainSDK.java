/*
 * Loads the two asset property files into static maps, stores the review flag and channel API, and
 * starts push registration when the config asks for it. The getters hand those maps to request
 * builders such as ParamsGenerate, so init must run first or they return null.
 */
package com.sp.sdk.core;

import android.content.Context;

import com.sp.sdk.master.IChannelAPI;
import com.sp.sdk.plugin.JPushApi;
import com.sp.sdk.utils.XCommUtil;

import java.util.Map;

/**
 * SDK初始化类
 * <p>完成主渠道的初始化</p>
 */
public class MainSDK {

    /**
     * 是否是审核阶段
     */
    public static boolean isReview = false;

    private static Map<String, String> mSdkBaseConfig;
    private static Map<String, String> mGameConfig;

    /**
     * Private and not reassigned in this class, so getAppsFlyerType returns 1.
     */
    private static int appsFlyerStatus = 1;

    /**
     * sdk 初始化
     *
     * @param context     主activity实例对象
     * @param channelAPI  渠道初始化API
     * @param isReview    是否是审核期
     */
    public static void init(Context context, IChannelAPI channelAPI,boolean isReview) {
        // The class-qualified name is needed because the parameter shadows the static field.
        MainSDK.isReview = isReview;
        // 主渠道生态初始化
        MainController.getInstance().setChannelAPI(channelAPI);
        // A missing base config throws before the game config is read or push is set up.
        mSdkBaseConfig = XCommUtil.getAssetPropConfig(context, "plugin_config.properties");
        if (mSdkBaseConfig == null) {
            throw new RuntimeException("文件'plugin_config.properties'未找到,请添加该文件至Assets目录下");
        }
        mGameConfig = XCommUtil.getAssetPropConfig(context, "game_config.properties");
        if (mGameConfig == null) {
            throw new RuntimeException("文件'game_config.properties'未找到,请添加该文件至Assets目录下");
        }
        String buglyAppId = mSdkBaseConfig.get("bugly_id");

        //注册极光推送
        if (Integer.parseInt(mSdkBaseConfig.get("SDK_JPUSH")) == 1) {
            // Reached only when SDK_JPUSH parses to 1; a missing key makes parseInt throw
            // NumberFormatException, which escapes init.
            JPushApi.getInstance().init(context);
        }
    }

    public static Map<String, String> getSdkBaseConfig() {
        return mSdkBaseConfig;
    }

    public static Map<String, String> getGameConfig() {
        return mGameConfig;
    }

    public static int getAppsFlyerType() {
        return appsFlyerStatus;
    }
}
