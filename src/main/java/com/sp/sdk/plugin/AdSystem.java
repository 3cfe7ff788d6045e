/*
 * Singleton facade that, once init has run, loads an IAdSystem implementation by reflection and
 * forwards attribution events to it. Those events are login, register, level-up, payment, first
 * payment and activation, plus resume and pause. Each forwarding method does nothing while no
 * implementation is loaded, so calls made before init, or after loading fails, are silently
 * dropped.
 */
package com.sp.sdk.plugin;

import android.app.Activity;
import android.content.Context;

import com.plugin.interfaces.IAdSystem;
import com.sp.sdk.core.MainSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class  AdSystem {
    private final String TAG = getClass().getSimpleName();

    private AdSystem() {
    }

    /**
     * The holder class is first initialised when getInstance first reads INSTANCE, so the instance
     * is created lazily, and the JVM's class-initialisation locking makes that creation
     * thread-safe.
     */
    private static class SingletonHolder {
        private static final AdSystem INSTANCE = new AdSystem();
    }

    public static AdSystem getInstance() {
        return SingletonHolder.INSTANCE;
    }


    /**
     * Stays null until init loads an implementation, and every forwarding method checks it first.
     */
    private IAdSystem adModel;

    public void init(Context context) {
        String channel = (String) MainSDK.getGameConfig().get("sp_channel");
        try {
            // If the class is absent or cannot be instantiated, the exception is caught below and
            // adModel keeps its previous value, null on the first call.
            adModel = (IAdSystem) Class.forName("com.plugin.oaid.manager.AdJustAd").newInstance();
            if (adModel != null) adModel.init(context);
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
            }
        }

    }

    public void upLogin(String accountId, String server, boolean isNew) {
        // Skipping on null keeps a login reported before init from throwing.
        if (adModel != null)
            adModel.upLogin(accountId, server, isNew);
    }

    public void uplevel(Activity pActivity, String role_id) {
        if (adModel != null)
            adModel.uplevel(pActivity, role_id);
    }

    public void upPay(double price, JSONObject data) {
        if (adModel != null)
            adModel.upPay(price, data);
    }

    public void upFirstPay(double price, JSONObject data) {
        if (adModel != null)
            adModel.upFirstPay(price, data);
    }

    public void onDestroy(Activity activity) {
    }

    public void upRegister(String accountId, String server, boolean isNew) {
        if (adModel != null)
            adModel.upRegister(accountId, server, isNew);
    }


    public void upActive() {
        if (adModel != null)
            adModel.upActive();
    }

    public void setUserUniqueID(String uniqueID) {

    }

    public void onStart(Activity mainActivity) {
    }

    public void onResume(Activity mainActivity) {
        if (adModel != null)
            adModel.onResume(mainActivity);
    }

    public void onPause(Activity mainActivity) {
        if (adModel != null)
            adModel.onPause(mainActivity);
    }

    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
    }

    private Map<String, Long> mOrderCache = new HashMap();

}
