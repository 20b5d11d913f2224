/*
 * Bmob table row for one ranking entry: a level, the player's nick and a completion time.
 * MainActivity groups entries by level and orders them by time.
 */
package com.sq.DogAdventure;

import cn.bmob.v3.BmobObject;

public class Ranking extends BmobObject {

    private Integer level;
    private float time;
    private String nick;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

	public float getTime() {
        return time;
    }

    public void setTime(float time) {
        this.time = time;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
