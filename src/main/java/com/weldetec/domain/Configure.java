/*
 * Holds the four settings from configure.json. The constructor reads them with JSONObject's strict
 * getters, so a missing key or a wrong type throws, and DoBase.init turns that into an
 * ERROR_INIT_FAILURE callback.
 */
package com.weldetec.domain;

import org.json.JSONObject;

/**
 * The channel's configuration, read from configure.json at init.
 */
public class Configure {

    private final long appId;
    private final String appKey;
    private final String channel;
    private final String url;

    public Configure(JSONObject json) throws Exception {
        appId = json.getLong("appId");
        appKey = json.getString("appKey");
        channel = json.getString("channel");
        url = json.getString("url");
    }

    public long getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getUrl() {
        return url;
    }
}
