/*
 * Unity activity that initializes Bmob and the BP payment SDK, then exposes the public methods
 * Unity calls for login, registration, saving progress, the ranking board and purchases. Results
 * reach Unity asynchronously as strings sent to MyCanvas.DataError, and the first field of each
 * string is a code such as 1, -2, -3, 100, 1001 or -100. The account calls depend on
 * DataModify.user and psd, which are set at login. A purchase checks that the payment app is
 * installed, calls BP.pay and, on success, re-reads the record and adds gold. When the payment
 * plugin is missing, the activity copies it from assets to external storage and opens the
 * installer.
 */
package com.sq.DogAdventure;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import c.b.BP;
import c.b.PListener;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {

	/**
	 * Lowest BP plugin version that WXPay accepts; a smaller installed version, with 0 shown to
	 * the user as "not installed", leads to a plugin install instead of a payment.
	 */
	int PLUGINVERSION = 7;
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	 	 // Bmob is initialized here, before any of the Unity-called methods below can issue a
	 	 // BmobQuery.
	 	 super.onCreate(savedInstanceState);
		 Log.e("Unity","开始初始化数据");
		 Bmob.initialize(this, "YOUR_BMOB_APP_ID");
		 Log.e("Unity","开始初始化支付");
		 BP.init("YOUR_BMOB_APP_ID");
		 Log.e("Unity","初始化完成");
	 }
	
	@Override
	protected void onResume(){
		super.onResume();
		Log.e("onResume","成功");
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		Log.e("onDestroy","成功");
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		Log.e("onDestroy","成功");
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		Log.e("onDestroy","成功");
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		Log.e("onDestroy","成功");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		Log.e("onDestroy","成功");
	}
	
	/**
	 * Repeats the login query with the stored credentials, which are both null before a successful
	 * Login.
	 */
	public void GetData(){
		DataModify.queryPersonByObjectId(DataModify.user,DataModify.psd);
	}
	
	/**
	 * The ints autobox to non-null Integers, so this call always writes both level and gold.
	 */
	public void UpdateData(int level,int gold){
		DataModify.updatePersonByObjectId(level,gold);
	}
	
	public void AddData(String nick,String user,String psd){
		DataModify.createPerson(nick,user,psd);
	}
	
	public void DeleteData(){
		DataModify.deletePersonByObjectId();
	}
	
	public void Login(String user,String psd){
		DataModify.queryPersonByObjectId(user,psd);
	}
	
	/**
	 * An OR query on uid and nick blocks registration if any record matches either one; creation
	 * happens only when nothing matches.
	 */
	public void Registered(final String nick,final String user,final String psd){
		BmobQuery<GameData> query1 = new BmobQuery<GameData>();
		query1.addWhereEqualTo("uid", user);
		BmobQuery<GameData> query2 = new BmobQuery<GameData>();
		query2.addWhereEqualTo("nick", nick);
		List<BmobQuery<GameData>> queries = new ArrayList<BmobQuery<GameData>>();
		queries.add(query1);
		queries.add(query2);
		BmobQuery<GameData> mainQuery = new BmobQuery<GameData>();
		mainQuery.or(queries);
		mainQuery.findObjects(new FindListener<GameData>() {
			@Override
			public void done(List<GameData> results, BmobException exception) {
				if(exception!=null){
					Log.e("查询失败：",exception.getMessage());
					return;
				}
				if(results.size()>0){
					Log.e("查询成功",results.size()+".");
					// Only the first result is checked. If its uid equals user, Unity gets "-2";
					// otherwise that record matched by nick and Unity gets "-3". When two
					// different records match, the first one decides.
					if(results.get(0).getUid().equals(user)){
						Log.e("查询成功",results.get(0).getUid());
						UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "-2");
					}else{
						Log.e("查询成功",user);
						Log.e("查询成功",results.get(0).getUid());
						Log.e("查询成功",nick);
						Log.e("查询成功",results.get(0).getNick());
						UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "-3");
					}
				}else{
					// createPerson sends "2" to Unity once the save succeeds.
					DataModify.createPerson(nick,user,psd);
					Log.e("查询失败：","");
				}
			}
		});
	}
	
	/**
	 * A value of -1 for the ints and null for headlist means "leave unchanged", so -1 itself can
	 * never be stored. For example, Update(-1, 20, null, -1) changes only gold.
	 */
	public void Update(final int level,final int gold,final String headlist,final int head){
		BmobQuery<GameData> bmobQuery = new BmobQuery<GameData>();
		bmobQuery.addWhereEqualTo("uid", DataModify.user);
		bmobQuery.addWhereEqualTo("psd",DataModify.psd);
		bmobQuery.findObjects(new FindListener<GameData>() {
			@Override
			public void done(List<GameData> results, BmobException exception) {
				if(exception!=null||results.size()==0){
					Log.e("更新失败：",String.valueOf(exception));
					return;
				}
				GameData gameData = new GameData();
				if(level!=-1)
					gameData.setLevel(level);
				if(gold!=-1)
					gameData.setGold(gold);
				if(headlist!=null)
					gameData.setHeadlist(headlist);
				if(head!=-1)
					gameData.setHead(head);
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
	
	/**
	 * Sorts ascending by level, then by time, and sends "100|" followed by "level-nick-time|" for
	 * each row, for example "100|1-Rex-12.5|2-Max-30.0|".
	 */
	public void GetRanking(){
		BmobQuery<Ranking> bmobQuery = new BmobQuery<Ranking>();
		bmobQuery.order("level,time");
		bmobQuery.findObjects(new FindListener<Ranking>() {
			// The builder is a field of a listener created on each call, so rows do not accumulate
			// from one GetRanking to the next.
			StringBuilder message = new StringBuilder();
			
			@Override
			public void done(List<Ranking> results, BmobException exception) {
				if(exception!=null){
					Log.e("查询失败：",exception.getMessage());
					return;
				}
				message.append("100|");
				for(int i=0;i<results.size();i++){
					message.append(results.get(i).getLevel());
					message.append("-");
					message.append(results.get(i).getNick());
					message.append("-");
					message.append(results.get(i).getTime());
					message.append("|");
					
				}
				UnityPlayer.UnitySendMessage("MyCanvas", "DataError", message.toString());
			}
		});
	}
	
	/**
	 * Within one level, a nick keeps a single entry whose time is replaced only by a lower one. A
	 * new nick is added while the level has fewer than 10 entries; otherwise it takes over the
	 * slowest entry if it is faster. Each branch that writes, or that finds the existing entry,
	 * then resends the board through GetRanking.
	 */
	public void UpdateRanking(final int level,final String nick,final float time){
		BmobQuery<Ranking> bmobQuery = new BmobQuery<Ranking>();
		bmobQuery.addWhereEqualTo("level",level);
		// Results are in ascending time, so the last element is the slowest entry, which the
		// replacement branch below relies on.
		bmobQuery.order("time");
		bmobQuery.findObjects(new FindListener<Ranking>() {
			@Override
			public void done(List<Ranking> results, BmobException exception) {
				if(exception!=null){
					Log.e("查询失败：",exception.getMessage());
					return;
				}
				for(int i=0;i<results.size();i++){
					if(results.get(i).getNick().equals(nick)){
						if(results.get(i).getTime()>time){
							Ranking ranking = new Ranking();
							ranking.setTime(time);
							ranking.update(results.get(i).getObjectId(), new UpdateListener() {
								@Override
								public void done(BmobException e) {
									if(e==null){
										Log.e("更新成功","");
									}else{
										Log.e("更新失败：",e.getMessage());
									}
									GetRanking();
								}
							});
						}else
							GetRanking();
						// Returning once the nick is found skips the add and replace branches.
						return;
					}
				}
				if(results.size()<10){
					Ranking r = new Ranking();
					r.setLevel(level);
					r.setNick(nick);
					r.setTime(time);
					r.save(new SaveListener<String>() {
						@Override
						public void done(String objectId, BmobException e) {
							if (e == null) {
								Log.e("添加数据成功", "返回objectId为：" + objectId);
							} else {
								Log.e("创建数据失败", e.getMessage());
							}
							GetRanking();
						}
					});
					return;
				}else{
					// Overwrites the slowest entry's time and nick while keeping its objectId and
					// level. If the new time is not faster, nothing is written and GetRanking is
					// not called, so Unity gets no reply.
					if(results.get(results.size()-1).getTime()>time){
						Ranking ranking = new Ranking();
						ranking.setTime(time);
						ranking.setNick(nick);
						ranking.update(results.get(results.size()-1).getObjectId(), new UpdateListener() {
							@Override
							public void done(BmobException e) {
								if(e==null){
									Log.e("更新成功","");
								}else{
									Log.e("更新失败：",e.getMessage());
								}
								GetRanking();
							}
						});
						return;
					}
				}
			}
		});
	}
	
	/**
	 * When the plugin version is too low, the activity installs the plugin instead of paying, so
	 * the user must start the purchase again afterwards.
	 */
	public void WXPay(int price,String name,int gold){
		Log.e("微信",name+"/"+price);
		if(checkPackageInstalled("com.tencent.mm","http://weixin.qq.com")){
			int pluginVersion = BP.getPluginVersion(this);
			if(pluginVersion<PLUGINVERSION){
				Toast.makeText(this,pluginVersion==0?"监测到本机尚未安装支付插件,无法进行支付,请先安装插件(无流量消耗)":"监测到本机的支付插件不是最新版,最好进行更新,请先更新插件(无流量消耗)", Toast.LENGTH_SHORT).show();
				installApk("bp.db");
			}else
				Pay (price,name,false,gold);
		}else
			Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * This path does no plugin version check; it goes straight to Pay with isali set to true.
	 */
	public void AliPay(int price,String name,int gold){
		Log.e("支付宝",name+"/"+price);
		if(!checkPackageInstalled("com.eg.android.AlipayGphone","https://www.alipay.com"))
			Toast.makeText(this, "请安装支付宝客户端", Toast.LENGTH_SHORT).show();
		else
			Pay (price,name,true,gold);
	}
	
	/**
	 * name is passed as both of the first two arguments to BP.pay. On success the player's gold is
	 * raised. Failure code -3 starts the plugin install, and any other failure code sends
	 * "-100|reason" to Unity.
	 */
	public void Pay(int price,String name,Boolean isali,final int gold){
		BP.pay(name,name,price,isali,new PListener(){
			@Override
			public void unknow() {
				
			}
			@Override
			public void succeed() {
				BmobQuery<GameData> bmobQuery = new BmobQuery<GameData>();
				bmobQuery.addWhereEqualTo("uid", DataModify.user);
				bmobQuery.addWhereEqualTo("psd",DataModify.psd);
				bmobQuery.findObjects(new FindListener<GameData>() {
					@Override
					public void done(List<GameData> results, BmobException exception) {
						if(exception==null&&results.size()>0){
							// The new gold is the server's value plus the purchase, for example 5
							// + 100 = 105. Update with -1 and null writes only gold, and Unity
							// receives "1001|level|gold|headlist|head", with no nick.
							Update(-1,results.get(0).getGold()+gold,null,-1);
							UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "1001|"+results.get(0).getLevel()+"|"+(results.get(0).getGold()+gold)+"|"+results.get(0).getHeadlist()+"|"+results.get(0).getHead());
						}
					}
				});
			}
			@Override
			public void orderId(String s) {
				Log.e("失败", s);
			}
			@Override
			public void fail(int code,String reason) {
				Log.e("失败", code+reason);
				if(code == -3){
					installApk("bp.db");
				}else{
					UnityPlayer.UnitySendMessage("MyCanvas", "DataError", "-100|"+reason);
				}
			}
		});
	}
	
	/**
	 * Without storage permission, the activity requests it with code 101, and the install
	 * continues in onRequestPermissionsResult; otherwise it installs right away.
	 */
	private void installApk(String s) {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
		} else
			installBmobPayPlugin(s);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The requested file name is not kept, so the install after a grant uses "bp.db" directly.
		// A denial does nothing.
		if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			installBmobPayPlugin("bp.db");
	}

	void installBmobPayPlugin(String fileName) {
		try {
			InputStream is = getAssets().open(fileName);
			File file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + fileName + ".apk");
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			// read returns -1 at end of stream, which ends the loop.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK lets the installer start as its own task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + file),
					"application/vnd.android.package-archive");
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean checkPackageInstalled(String packageName, String browserUrl) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed, and
			// that exception leads to the false result.
			getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}
}
