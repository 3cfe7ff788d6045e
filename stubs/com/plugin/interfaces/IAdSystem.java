// Stand-in for the ad/attribution plug-in interface com.plugin.interfaces.IAdSystem (shipped with the ad
// plug-in, which AdSystem loads by name and which is not part of this project).
package com.plugin.interfaces;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;

public interface IAdSystem {

    void init(Context context);

    void upLogin(String accountId, String server, boolean isNew);

    void uplevel(Activity activity, String roleId);

    void upPay(double price, JSONObject data);

    void upFirstPay(double price, JSONObject data);

    void upRegister(String accountId, String server, boolean isNew);

    void upActive();

    void onResume(Activity activity);

    void onPause(Activity activity);
}
