/*
 * Holds one account's fields, filled through setters, of which only openId can be read back here;
 * BillStartUp.initGooglePay builds a fresh one on each call.
 */
package com.braletor.lib_billing.common.bean;

/**
 * The account billing pays for: set by a channel login or handed over by initPay.
 */
public class UserInfo {

    /**
     * Unset fields keep Java defaults: 0 for the numbers, null for the strings.
     */
    private int serverId;
    private int accountType;
    private String accountName;
    private String openId;
    private String token;
    private String extraStr;

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtraStr(String extraStr) {
        this.extraStr = extraStr;
    }
}
