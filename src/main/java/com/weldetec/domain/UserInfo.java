/*
 * One process-wide holder, created eagerly, for a uid that stays null until setUid is first
 * called.
 */
package com.weldetec.domain;

public class UserInfo {

    private static final UserInfo INSTANCE = new UserInfo();

    private String uid;

    private UserInfo() { }

    public static UserInfo getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
