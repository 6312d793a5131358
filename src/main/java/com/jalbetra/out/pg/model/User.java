/*
 * The logged-in account: token, sid, uid and nickname. It is Serializable because
 * FileUserInfoManager writes lists of it to a file and uses the uid as the key there. sid has a
 * setter but no getter.
 */
package com.jalbetra.out.pg.model;

import java.io.Serializable;

/**
 * 登录用户实体
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private String token;
    private String sid;
    private String uid;
    private String nickname;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", sid='" + sid + '\'' +
                ", uid='" + uid + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }
}
