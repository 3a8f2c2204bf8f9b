/*
 * Asks the server whether the user's bound cars have new violations and posts a notification when
 * they do. Stored credentials are read from the "czfw_nav" preferences on each start command. When
 * the device is offline or either credential is empty, the service stops at once. Otherwise it
 * posts the credentials, parses the reply as a string map, notifies if carNo1 or carNo2 is
 * non-blank, and stops itself after handling the reply. Tapping the notification opens Splash.
 */
package cn.ixlenia.app.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import cn.ixlenia.app.R;
import cn.ixlenia.app.ui.Splash;
import cn.ixlenia.app.util.GsonUtil;
import cn.ixlenia.app.util.HttpConnectionUtil;
import cn.ixlenia.app.util.Log;
import cn.ixlenia.app.util.NetUtil;
import cn.ixlenia.app.util.StringUtil;

import java.util.HashMap;

/**   
 * 检查已绑定车辆是否有新违章，有则发出通知
 */

public class WifiConnectService extends Service {

	private static final String TAG = "WifiConnectService";

	private static final int UPDATE_INTERVAL = 4000;
	
	public static final String SERVICE_TAG="cn.ixlenia.app.service.WifiConnectService";

	private HttpConnectionUtil hcUtil;	//网络请求工具类
	
	private static final String CHECK_NEW_ILLEGAL_URL="http://www.carservice.example:81/cheyouhui/VersionCarinfo/androidCarUpdate"; 	//检查新违章url
	
	private SharedPreferences sharedPreferences;
	
	private String uName;
	private String uPwd;
	
	public IBinder onBind(Intent intent) {
		// A started-only service; binding returns null.
		return null;
	}

	@Override
	public void onCreate() {
		hcUtil=new HttpConnectionUtil();
		sharedPreferences= getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
		sharedPreferences = getSharedPreferences("czfw_nav", Context.MODE_PRIVATE);
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Read on every start, so credentials saved or cleared since the last run take effect.
		uName=sharedPreferences.getString("userName", "");
		uPwd=sharedPreferences.getString("password", "");
		
		// When offline or missing a credential, the service stops without sending any request.
		if(!NetUtil.isConnected(WifiConnectService.this)||StringUtil.empty(uName)||StringUtil.empty(uPwd)){
			stopSelf();
		}else{
			HashMap<String, String> getIllegalParams=new HashMap<String, String>();
			getIllegalParams.put("userName", uName);
			getIllegalParams.put("password", uPwd);
			hcUtil.connect(CHECK_NEW_ILLEGAL_URL,getIllegalParams,HttpConnectionUtil.HttpMethod.POST,
					new HttpConnectionUtil.HttpConnectionCallback() {
				@Override
				public void execute(String response) {
					Log.d(TAG, "----------2222-----------"+response);
					// The reply is expected to be a flat JSON object; a null parse result skips
					// the notification but the service still stops.
					HashMap<String,String> responseData=(HashMap<String, String>) GsonUtil.jsonToMap(response);
					// Notifies unless both plate fields are blank.
					if (responseData != null && !(StringUtil.emptyAll(responseData.get("carNo1")) && StringUtil.emptyAll(responseData.get("carNo2")))) {
						createNotification(WifiConnectService.this,responseData);
					}
					// Stops after each response, so every start makes a single check.
					stopSelf();
				}
			});
		}
		return super.onStartCommand(intent, flags, startId);
	}

	public void createNotification(Context context,HashMap<String, String> data) {
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "评论";
		long when = System.currentTimeMillis();

		CharSequence contentTitle = "亲爱的"+data.get("userName")+"用户";
		CharSequence contentText;
		// Both plates are named when both are present, otherwise only the non-blank one. Example:
		// carNo1 "" and carNo2 "A123" names only A123.
		if(!StringUtil.emptyAll(data.get("carNo1"))&&!StringUtil.emptyAll(data.get("carNo2"))){
			contentText="你在车主服务绑定的的车辆"+data.get("carNo1")+","+data.get("carNo2")+"有新违章 点击查看详情";
		}else if(StringUtil.emptyAll(data.get("carNo1"))){
			contentText="你在车主服务绑定的的车辆"+data.get("carNo2")+"有新违章 点击查看详情";
		}else{
			contentText="你在车主服务绑定的的车辆"+data.get("carNo1")+"有新违章 点击查看详情";
		}
		Intent notificationIntent = new Intent(context,Splash.class);
		// The fixed request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
		// notification.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击清除
		notification.defaults |= Notification.DEFAULT_VIBRATE; // 默认震动提示
		notification.defaults |= Notification.DEFAULT_SOUND; // 默认声音提示
		// The fixed id 1 makes a newer alert replace the previous one instead of stacking.
		mNotificationManager.notify(1, notification);
	}
}
