/*
 * Carries a user's id, name, userheaderimg and phone as plain strings; ShareUtils writes all four
 * to the login preferences and rebuilds one from them, reading it back as null when the stored
 * phone is empty.
 */
package com.melradex.workerfix.utils;

public class SettingUser {
    private String userId;
    private String username;
    private String userheaderimg;
    private String userphone;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserheaderimg() {
        return userheaderimg;
    }

    public void setUserheaderimg(String userheaderimg) {
        this.userheaderimg = userheaderimg;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone=userphone;
    }

}
