/*
 * Holds the game's download URL, icon and name. Only the URL has a getter, so the icon and name
 * can be set but not read through this class.
 */
package com.jalbetra.out.pg.model;

/**
 * 游戏信息实体
 */
public class Game {

    private String down_url;
    private String game_icon;
    private String game_name;

    public String getDown_url() {
        return down_url;
    }

    public void setDown_url(String down_url) {
        this.down_url = down_url;
    }

    public void setGame_icon(String game_icon) {
        this.game_icon = game_icon;
    }

    public void setGame_name(String game_name) {
        this.game_name = game_name;
    }
}
