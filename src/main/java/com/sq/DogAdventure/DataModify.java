/*
 * Static helpers that create, look up, update and delete a player's GameData record in Bmob and
 * report outcomes to Unity as strings sent to the "MyCanvas" object's "DataError" method. Every
 * call is asynchronous, and its result arrives later in a listener callback. The static user and
 * psd fields are filled only by a successful queryPersonByObjectId. The update and delete helpers
 * search by that user, so a login query must succeed first for them to find a record.
 */
package com.sq.DogAdventure;

import android.util.Log;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class DataModify {
	public static String Token= "10110101";
	/**
	 * Uid of the last successful login, read by the update and delete queries here and by
	 * MainActivity; it stays null until queryPersonByObjectId succeeds.
	 */
	public static String user;
	public static String psd;
	/**
	 * Starts the new record with gold 5, level 1, headlist "10000" and head 1. Unity hears "2"
	 * only on success; a failure is just logged. Duplicates are not checked here.
	 */
	public static void createPerson(String nick,String user,String psd) {
		GameData gameData = new GameData();
		gameData.setUid(user);
		gameData.setPsd(psd);
		gameData.setNick(nick);
		gameData.setGold(5);
		gameData.setLevel(1);
		gameData.setHeadlist("10000");
		gameData.setHead(1);
		gameData.save(new SaveListener<String>() {
			@Override
			public void done(String objectId, BmobException e) {
				if (e == null) {
					UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "2");
					Log.e("添加数据成功", "返回objectId为：" + objectId);
				} else {
					Log.e("创建数据失败", e.getMessage());
				}
			}
		});
	}
	/**
	 * Updates the first record whose uid equals the stored user. A null argument leaves that field
	 * unset on the update object.
	 */
	public static void updatePersonByObjectId(final Integer level,final Integer gold) {
		BmobQuery<GameData> bmobQuery = new BmobQuery<GameData>();
		bmobQuery.addWhereEqualTo("uid", user);
		bmobQuery.findObjects(new FindListener<GameData>() {
			@Override
			public void done(List<GameData> results, BmobException exception) {
				// The exception is tested first, so results.size() is evaluated only when the
				// query reported no error.
				if(exception!=null||results.size()==0){
					Log.e("更新失败：",String.valueOf(exception));
					return;
				}
				// A fresh object carries only the fields set below, and update applies them to the
				// found record's objectId.
				GameData gameData = new GameData();
				if(level!=null)
					gameData.setLevel(level);
				if(gold!=null)
					gameData.setGold(gold);
				gameData.update(results.get(0).getObjectId(), new UpdateListener() {
					@Override
					public void done(BmobException e) {
						if(e==null){
							Log.e("更新成功","");
						}else{
							Log.e("更新失败：",e.getMessage());
						}
					}
				});
			}
		});
	}
	public static void deletePersonByObjectId() {
		BmobQuery<GameData> bmobQuery = new BmobQuery<GameData>();
		bmobQuery.addWhereEqualTo("uid", user);
		bmobQuery.findObjects(new FindListener<GameData>() {
			@Override
			public void done(List<GameData> results, BmobException exception) {
				if(exception!=null||results.size()==0){
					Log.e("删除失败:",String.valueOf(exception));
					return;
				}
				GameData gameData = new GameData();
				gameData.setObjectId(results.get(0).getObjectId());
				gameData.delete(new UpdateListener() {
					@Override
					public void done(BmobException e) {
						// This callback logs e whether or not it is null, so a null value here
						// means the delete succeeded.
						Log.e("删除成功:",String.valueOf(e));
					}
				});
			}
		});
	}
	/**
	 * The parameters shadow the static fields. A match needs both uid and psd to be equal.
	 */
	public static void queryPersonByObjectId(final String user,final String psd) {
		BmobQuery<GameData> bmobQuery = new BmobQuery<GameData>();
		bmobQuery.addWhereEqualTo("uid", user);
		bmobQuery.addWhereEqualTo("psd", psd);
		bmobQuery.findObjects(new FindListener<GameData>() {

			@Override
			public void done(List<GameData> results, BmobException exception) {
				if(exception==null&&results.size()>0){
					Log.e("查询成功",results.get(0).getUid());
					// The success message has the form "1|nick|level|gold|headlist|head", for
					// example "1|Rex|3|12|10000|1".
					UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "1|"+results.get(0).getNick()+"|"+results.get(0).getLevel()+"|"+results.get(0).getGold()+"|"+results.get(0).getHeadlist()+"|"+results.get(0).getHead());
					// The credentials are stored only after a match, and later update and delete
					// calls rely on them.
					DataModify.user = results.get(0).getUid();
					DataModify.psd = results.get(0).getPsd();
				}else{
					// Unity receives "-1" both when nothing matched and when the query failed.
					UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "-1");
					Log.e("查询失败：", "");
				}
			}
		});
	}
}
