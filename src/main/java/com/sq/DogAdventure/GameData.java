/*
 * Bmob table row for one player: uid and psd act as login keys, alongside nick, level, gold, the
 * current head index and the headlist string. The fields are boxed, so an object built for an
 * update can leave some of them null, as the update methods in DataModify and MainActivity do.
 */
package com.sq.DogAdventure;

import cn.bmob.v3.BmobObject;

public class GameData extends BmobObject {

    private Integer level;
    private Integer gold;
    /**
     * The login, update, delete and payment queries all select records by matching this field.
     */
    private String uid;
	private String psd;
    private Integer head;
    /**
     * Set to "10000" on creation and otherwise passed between Unity and the server as an opaque
     * string.
     */
    private String headlist;
    private String nick;

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

	public Integer getGold() {
        return gold;
    }

    public void setGold(Integer gold) {
        this.gold = gold;
    }

	public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

	public String getPsd() {
        return psd;
    }

    public void setPsd(String psd) {
        this.psd = psd;
    }

	public Integer getHead() {
        return head;
    }

    public void setHead(Integer head) {
        this.head = head;
    }

    public String getHeadlist() {
        return headlist;
    }

    public void setHeadlist(String headlist) {
        this.headlist = headlist;
    }
	
	public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }
}
