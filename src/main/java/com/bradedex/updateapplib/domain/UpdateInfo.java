/*
 * Carries the server's update config from the parsed answer to the update screen. Every field
 * except status is set once in the constructor and read through getters; appId and platformId
 * appear only in toString. Because the object travels as a Serializable Intent extra, the nested
 * VersionCodeInfo list and the List implementation given to the constructor must be serializable
 * too.
 */
package com.bradedex.updateapplib.domain;

import java.io.Serializable;
import java.util.List;

/**
 * The update config (the "data" of the server's answer). It goes to UpdateActivity as an Intent
 * extra, hence Serializable. startTime/endTime are epoch seconds; an update is needed while now is
 * in that window and the app's version lies strictly inside one of versionCodes.
 */
public class UpdateInfo implements Serializable {
    private String appId;
    private String platformId;
    private List<VersionCodeInfo> versionCodes;
    /**
     * These are boxed Longs, so an absent value is null, and unboxing it in a time comparison
     * would throw NullPointerException.
     */
    private Long startTime;
    private Long endTime;
    private String title;
    private String description;
    private String url;
    /** true: url is the APK itself (downloaded in the app); false: a page opened in the browser. */
    private boolean apkLink;
    /**
     * status is not a constructor parameter, so a newly built instance has a null status.
     */
    private Status status;

    public UpdateInfo(String appId, String platformId, List<VersionCodeInfo> versionCodes, Long startTime,
                      Long endTime, String title, String description, String url, boolean apkLink) {
        this.appId = appId;
        this.platformId = platformId;
        this.versionCodes = versionCodes;
        this.startTime = startTime;
        this.endTime = endTime;
        this.title = title;
        this.description = description;
        this.url = url;
        this.apkLink = apkLink;
    }

    /**
     * This returns the stored list itself, so a caller that changes it changes this object.
     */
    public List<VersionCodeInfo> getVersionCodes() {
        return versionCodes;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public boolean isApkLink() {
        return apkLink;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return "UpdateInfo{appId='" + appId + "', platformId='" + platformId + "', versionCodes=" + versionCodes
                + ", startTime=" + startTime + ", endTime=" + endTime + ", title='" + title + "', url='" + url
                + "', apkLink=" + apkLink + ", status=" + status + '}';
    }

    /** Download state of the APK. */
    public enum Status {
        /**
         * Java serializes enum constants by name, so an extra keeps its status even if the
         * constants are reordered.
         */
        UNLOAD, LOADING, PAUSE, LOAD_SUCCESS, LOAD_FAIL
    }

    /** A version range; only versions strictly between start and end need the update. */
    public static class VersionCodeInfo implements Serializable {
        /**
         * The bounds are kept as the strings received; nothing here says how they compare with the
         * app's version.
         */
        private String startVersion;
        private String endVersion;

        public VersionCodeInfo(String startVersion, String endVersion) {
            this.startVersion = startVersion;
            this.endVersion = endVersion;
        }

        public String getStartVersion() {
            return startVersion;
        }

        public String getEndVersion() {
            return endVersion;
        }

        @Override
        public String toString() {
            return "(" + startVersion + ", " + endVersion + ")";
        }
    }
}
