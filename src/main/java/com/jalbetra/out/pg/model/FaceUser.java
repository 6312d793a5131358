/*
 * Holds the token, app id and uid from a Facebook login. Config keeps it, and unlike User it is
 * not Serializable.
 */
package com.jalbetra.out.pg.model;

/**
 * Facebook 登录用户实体
 */
public class FaceUser {

    private String token;
    private String appid;
    private String uid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
