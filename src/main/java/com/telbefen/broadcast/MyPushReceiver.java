/*
 * Receives JPush broadcasts and parses each one's JSON extra into a PushDataModel before acting on
 * the intent action. Registration, custom message and notification arrival are only logged. When
 * the user opens a notification and a payload was parsed, the payload's type picks the screen to
 * open. If a "Main" activity is tracked, the detail screen opens directly. Otherwise Splash is
 * started with the whole payload as "push_data".
 */
package com.telbefen.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.ixlenia.app.BaseApp;
import cn.ixlenia.app.faqs.AnswerDetail;
import cn.ixlenia.app.illegal.PushMyIllegalPoints;
import cn.ixlenia.app.ui.Splash;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.Log;
import cn.jpush.android.api.JPushInterface;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {
	public static final String TAG = "MyReceiver";
	/**
	 * Values matched against PushDataModel.type to choose the route.
	 */
	public static final int PUSH_ILLEGAL=1;
	public static final int PUSH_FAQ=2;
	/**
	 * Overwritten by every broadcast; null when no payload was parsed from the extra.
	 */
	private PushDataModel hold;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		// Parsing runs before the action check so hold belongs to this intent when a notification
		// is opened.
		initPushData(bundle);
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
			
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
			
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			
			if(hold != null)
			{
				//窗口跳转
				startActivity(context);
			}
			
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}
	
	private void  startActivity(Context context){
		
		// If a FAQ push has a null question while the app is alive, nothing is started.
		if(hold.type == PUSH_FAQ){
			//FAQ推送
			Log.d(TAG, "推送互动");
			if(isAppAlive()){
				Log.d(TAG, "推送互动-->应用打开");
				if(hold.question != null){
					Intent it = new Intent(context,AnswerDetail.class);
					// NEW_TASK is needed because a receiver's context is not an activity.
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					it.putExtra("question", hold.question);
					context.startActivity(it);
				}
			}else{
				//程序是关闭状态
				Log.d(TAG, "推送互动-->应用关闭");
				Intent it = new Intent(context,Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				it.putExtra("push_data",hold);
				context.startActivity(it);

			}
			
		}
		
		//违章窗口
		if(hold.type == PUSH_ILLEGAL && hold.carInfo != null ){
			Log.d(TAG, "推送违章");
			
			if(isAppAlive()){
				//程序是打开状态
				Log.d(TAG, "推送违章-->应用打开");
				
				if(hold.carInfo != null){
					Intent it = new Intent(context,PushMyIllegalPoints.class);
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
					// The running app gets only the car details, while Splash receives the full
					// payload.
					it.putExtra("push_data",hold.carInfo);
					context.startActivity(it);
				}
			}else{
				Log.d(TAG, "推送违章-->应用关闭");
				//程序是关闭状态
				Intent it = new Intent(context,Splash.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
				it.putExtra("push_data",hold);
				context.startActivity(it);
			}

		}
		
	}
	
	private boolean isAppAlive(){
		// Treats the app as running when the activity manager reports a name "Main".
		return BaseApp.actManager.containsName("Main");
	}
	

	// 拼接所有的 intent extra 数据（结果未返回）
	private static String printBundle(Bundle bundle) {
	    String extraStr = bundle.getString("cn.jpush.android.EXTRA");
	    PushDataModel jsonHold = (PushDataModel) GsonUtil.json2Object(extraStr, PushDataModel.class);
	    
	    Log.e(TAG,"jsonHold is :"+extraStr);
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return null;
	}
	
	
	/**
	 * Reads JPush's JSON extra and stores the result in hold, replacing any earlier payload.
	 */
	private void initPushData(Bundle bundle) {
	    String extraStr = bundle.getString("cn.jpush.android.EXTRA");
	    hold = (PushDataModel) GsonUtil.json2Object(extraStr, PushDataModel.class);
	    
	    
	    if(hold != null){
	    	Log.e(TAG,"jsonHold is :"+hold.toString());
	    }else{
	    	Log.e(TAG,"-------no push data---------");
	    }
	}
	
	
	
}
