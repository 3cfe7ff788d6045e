/*
 * Describes one installed app. Most values are write-only here, with getters only for packageName,
 * versionCode and install. Primitive fields default to 0 or false, so an object whose install flag
 * was never set reads as not installed.
 */
package com.sp.sdk.entity;

import android.graphics.drawable.Drawable;

/**
 * 已安装应用信息
 */
public class InstallAppInfo {

    private String appName;
    /**
     * The Drawable object itself is stored, so the icon stays in memory as long as this object
     * does.
     */
    private Drawable icon;
    private String packageName;
    private String applicationName;
    private long firstInstallTime;
    private long lastUpdateTime;
    /**
     * A plain int, so it reads 0 until setVersionCode is called.
     */
    private int versionCode;
    private String versionName;
    private boolean install;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isInstall() {
        return install;
    }

    public void setInstall(boolean install) {
        this.install = install;
    }
}
