/*
 * Receives JPush broadcasts and branches on the intent action. When a notification is opened, it
 * parses the extras JSON. The ShopMessageHistoryType key, the UserMessageHistoryType value and
 * BsApplication.isloginmerchants then decide between sending a "HomeReceiver" broadcast with a
 * tpye code and starting MainActivity or MyMessAgeActivity. A received notification only has its
 * title, content, type and extras stored in fields. Custom messages go to an empty handler.
 */
package com.evnonor.bsyq.jpush;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.evnonor.bsyq.BsApplication;
import com.evnonor.bsyq.MainActivity;
import com.evnonor.bsyq.MyMessAgeActivity;
import com.evnonor.bsyq.R;

import java.util.HashMap;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	String TAG = "MyReceiver";
	public interface IMyReceiver {
		public void Receiver(String keyCode,Object keyEvent,HashMap hashMap,String normalMsg);
	}
	/**
	 * onReceive writes these fields: the notification-received branch fills all four strings, and
	 * the opened branch overwrites extras and object with that event's payload.
	 */
	String title,content,type,extras;
	JSONObject object;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			Bundle bundle = intent.getExtras();
			Log.e("onReceive", printBundle(bundle));
			// Each branch compares the action with one JPush constant, and an action that matches
			// none does nothing.
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {// 自定义消息的处理方法
				processCustomMessage(context, bundle);
			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {// 通知的处理方法
				int notificationId = bundle
						.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				content = bundle
						.getString(JPushInterface.EXTRA_ALERT);
				type = bundle
						.getString(JPushInterface.EXTRA_CONTENT_TYPE);
				extras = bundle
						.getString(JPushInterface.EXTRA_EXTRA);
				Log.e("JPushInterface", title+" "+content+" "+extras+type);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {// 通知的打开方法
				extras= bundle.getString(JPushInterface.EXTRA_EXTRA);
				Log.e("OPENED", extras);
				object = new JSONObject(extras);
				// This is set before any key lookup, so it stays true even when a later getString
				// throws and no screen opens.
				BsApplication.ispush = true;
				if (object.has("ShopMessageHistoryType")) {
					// A logged-in merchant gets a "HomeReceiver" broadcast with tpye 4 instead of
					// a new screen; anyone else opens MainActivity at the parameter URL.
					if (BsApplication.isloginmerchants) {
						Intent intent2 = new Intent();
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent2.setAction("HomeReceiver");
						intent2.putExtra("tpye",  4);
						context.sendBroadcast(intent2);
					}else {
						String url = object.getString("parameter");
						Intent intent2 = new Intent();
						intent2.putExtra("Url", url);
						intent2.putExtra("Tag", "1");
						// NEW_TASK is required when an activity is started from a receiver's
						// context, which is not an Activity. CLEAR_TOP clears the activities above
						// an existing MainActivity.
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.setClass(context, MainActivity.class);
						context.startActivity(intent2);
					}
				}else{
					// When ShopMessageHistoryType is absent this key must exist, or getString
					// throws; values other than "1" and "2" open nothing.
					String typestr = object.getString("UserMessageHistoryType");
					if (typestr.equals("1")) {
						Intent intent2 = new Intent(context,MyMessAgeActivity.class);
						intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent2.putExtra("Filter", "1");
						context.startActivity(intent2);
					}else if(typestr.equals("2")){
						// This is the reverse of the shop branch: a non-merchant gets the
						// broadcast with tpye 0, and a merchant opens MainActivity. For example,
						// type "2" with isloginmerchants false sends tpye 0.
						if (!BsApplication.isloginmerchants) {
							Intent intent2 = new Intent();
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.setAction("HomeReceiver");
							intent2.putExtra("tpye",0);
							context.sendBroadcast(intent2);
						}else {
							// Read only where it is used, so type 1 does not need it.
							String url = object.getString("parameter");
							Intent intent2 = new Intent();
							intent2.putExtra("Url", url);
							intent2.putExtra("Tag", "1");
							intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.setClass(context, MainActivity.class);
							context.startActivity(intent2);
						}
						
					}
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK
					.equals(intent.getAction())) {
			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) { // 连接状态
				boolean connected = intent.getBooleanExtra(
						JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			}
		} catch (Exception e) {
			// A payload with missing keys throws a JSONException that ends here, so a bad payload
			// is only logged.
			Log.e(TAG, "onReceive failed", e);
		}

	}

	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is an int and the connection flag a boolean, so they need typed
			// getters; getString would return null for them.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {

	}

	private void processCustomMessage2(Context context, Bundle bundle) {
		
	}


	
	/**
	 * Registers builder id 1 with the app icon, the lights and auto-cancel flags, and default
	 * sound, vibration and lights.
	 */
	private void Notification(Context context_){
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context_);  
			builder.statusBarDrawable = R.mipmap.icon;  
			builder.notificationFlags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
			builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
		 JPushInterface.setPushNotificationBuilder(1, builder);
	}
}
