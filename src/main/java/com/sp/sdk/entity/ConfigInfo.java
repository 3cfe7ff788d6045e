/*
 * Read-only holder of server configuration values. Every field is private and has a getter but no
 * setter, so values only get in through whatever fills the fields directly. Until filled, strings
 * and lists are null, numbers are 0 and the flag is false. The nested VersionControlBean holds the
 * latest version text and a force-update flag.
 */
package com.sp.sdk.entity;

import java.util.List;

/**
 * SDK配置信息 (/sdk/config 返回的 config)
 */
public class ConfigInfo {

    private String anti_addiction;
    private String buoy_location;
    private int buoy_distance;
    private int work_order;
    private int buoy_kefu;
    private String gm_url;
    private String user_protocol_url;
    /**
     * A boxed Integer list, so callers must allow for a null list and for null elements.
     */
    private List<Integer> report_level;
    private int update_switch;
    /**
     * Null when the config carries no version block; callers should check it before reading its
     * fields.
     */
    private VersionControlBean version_control;
    private int animation_switch;
    private String animation_landscape;
    private String animation_portrait;

    public String getAnti_addiction() {
        return anti_addiction;
    }

    public String getBuoy_location() {
        return buoy_location;
    }

    public int getBuoy_distance() {
        return buoy_distance;
    }

    public int getWork_order() {
        return work_order;
    }

    public int getBuoy_kefu() {
        return buoy_kefu;
    }

    public String getGm_url() {
        return gm_url;
    }

    public String getUser_protocol_url() {
        return user_protocol_url;
    }

    public List<Integer> getReport_level() {
        return report_level;
    }

    public int getUpdate_switch() {
        return update_switch;
    }

    public VersionControlBean getVersion_control() {
        return version_control;
    }

    public int getAnimation_switch() {
        return animation_switch;
    }

    public String getAnimation_landscape() {
        return animation_landscape;
    }

    public String getAnimation_portrait() {
        return animation_portrait;
    }

    /**
     * Static, so it can be created without a ConfigInfo instance and filled on its own.
     */
    public static class VersionControlBean {
        private String latest_version;
        private boolean force_update;

        public String getLatest_version() {
            return latest_version;
        }

        public boolean isForce_update() {
            return force_update;
        }
    }
}
