/*
 * Immutable pair of ids for the config request. Both are set once in the constructor without null
 * checks, so a null id is passed on as given.
 */
package com.bradedex.updateapplib.domain;

/**
 * The ids the update config is asked for (the last two path segments of the request).
 */
public class UpdateParams {
    private final String appId;
    private final String platformId;

    public UpdateParams(String appId, String platformId) {
        this.appId = appId;
        this.platformId = platformId;
    }

    public String getAppId() {
        return appId;
    }

    public String getPlatformId() {
        return platformId;
    }
}
