/*
 * Receives push-related broadcasts and acts on them only for the app key that init stored.
 * Registration-id broadcasts from several push services go to PushManager tagged with their
 * channel. Message payloads are parsed by handlePushMessage, which reports an arrival event and
 * shows a notification, shows a message or downloads web data. Click and cancel broadcasts report
 * NotificationEvents to the controller handler as message code 17, and may then launch an
 * activity, another app or a URI.
 */
package com.tendcloud.tenddata;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tendcloud.tenddata.game.ControllerHandlers;
import com.tendcloud.tenddata.game.Logger;
import com.tendcloud.tenddata.game.NotificationEvent;
import com.tendcloud.tenddata.game.NotificationHelper;
import com.tendcloud.tenddata.game.PreferenceStore;
import com.tendcloud.tenddata.game.PushManager;
import com.tendcloud.tenddata.game.WebDataDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class TalkingDataMessageReceiver extends BroadcastReceiver {
	public static final String NOTIFICATION_CLICK_ACTION="com.talkingdata.notification.click";
	public static final String NOTIFICATION_CANCEL_ACTION="com.talkingdata.notification.cancel";
	public static final String MESSAGE_CLICK_ACTION="com.talkingdata.message.click";
	String tag=TalkingDataMessageReceiver.class.getSimpleName();
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
			//app_key必须相同
			String storedKey=PreferenceStore.getString(context,"td_pefercen_profile", "appkey", null);
			String intentKey=intent.getStringExtra("appkey");
			if(storedKey==null)return;
			if(intentKey!=null && !intentKey.equals(storedKey))return;
			
			// Fills the shared context only when the analytics class has not set one, so later SDK
			// calls from this receiver have a context.
			if(TalkingDataGA.appContext==null) TalkingDataGA.appContext=context;
			String action=intent.getAction();
			// intent.getAction() is dereferenced without a null check. Any resulting exception is
			// swallowed by the outer catch, like every other failure in this method.
			if(action.equals("com.baidu.android.pushservice.action.MESSAGE")){
				String message=intent.getExtras().getString("message_string");
				handlePushMessage(context,message);
			}else if (action.equals("com.baidu.android.pushservice.action.notification.CLICK")) {
				// nothing to do for this action
			}else if(action.equals("com.baidu.android.pushservice.action.RECEIVE")){
				if(intent.getByteArrayExtra("content")!=null){
					// Bytes are decoded with the platform default charset.
					String content=new String(intent.getByteArrayExtra("content"));
					PushManager.registerPushId(context, content, PushManager.PushChannel.baidu);
				}else{
					Log.e(tag, "BAIDU push id is null");
				}
			}else if(action.equals("cn.jpush.android.intent.REGISTRATION")){
              String id = intent.getExtras().getString("cn.jpush.android.REGISTRATION_ID");
              PushManager.registerPushId(context, id, PushManager.PushChannel.jpush);
			}else if (action.equals("cn.jpush.android.intent.MESSAGE_RECEIVED")) {
				
				String message=intent.getExtras().getString("cn.jpush.android.MESSAGE");
                handlePushMessage(context,message);
			}else if(action.equals(NOTIFICATION_CLICK_ACTION)){		
                // An id of 0 is treated as absent, and no notification is cancelled.
                int notificationId= intent.getExtras().getInt("id",0);

				NotificationManager nm
                        =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
				// The click event is reported and navigation happens only after the notification
				// is dismissed.
				if(notificationId!=0)nm.cancel(notificationId);
				handleNotificationClick(context,intent);
			}else if(action.equals(NOTIFICATION_CANCEL_ACTION)){
				String sign=intent.getStringExtra("sign");
				NotificationEvent event=new NotificationEvent(sign, NotificationEvent.Action.CANCEL);
				Handler handler = ControllerHandlers.getHandler();
				Message msg = Message.obtain(handler, 17, event);
				handler.sendMessage(msg);
			}else if(action.equals(MESSAGE_CLICK_ACTION)){
				handleUrlClick(context,intent);
			}else if(action.startsWith("com.igexin.sdk.action")){
				final Bundle bundle = intent.getExtras();
	            int getuiAction= bundle.getInt("action");
	            switch (getuiAction) {
				case 10002: // client id received
					String id=bundle.getString("clientid");
					PushManager.registerPushId(context, id, PushManager.PushChannel.getui);
					break;
				case 10001: // message payload received
					 byte[] payload = bundle.getByteArray("payload");
					 if (payload != null) {
						 String data = new String(payload);
						 handlePushMessage(context,data);
					 }
					break;
				default:
					break;
				}
			}else if(action.equals("android.mpushservice.action.media.TOKEN")){
				String id=intent.getStringExtra("message_string");
				PushManager.registerPushId(context, id, PushManager.PushChannel.nick);
			}
			else if(action.equals("android.mpushservice.action.media.MESSAGE")){
				String message=intent.getStringExtra("message_string");
				try {
					// This service wraps the real payload as a JSON string in "content". A parse
					// failure drops the message silently.
					JSONObject json=new JSONObject(message);
					String m=json.getString("content");
					handlePushMessage(context,m);
				} catch (JSONException e) {
				}
			}
		}catch(Exception e){

		}
	}
	
	/**
	 * The report is sent before any navigation: a CLICK event, or an INAPP_DURATION event carrying
	 * showduration when isinapp is true. The url then picks the action: the close url does
	 * nothing, an app url launches a package (this app when no name follows), and a uri url opens
	 * the rest with ACTION_VIEW.
	 */
	private void handleUrlClick(Context context,Intent intent){
		try{
			Bundle bundle=intent.getExtras();
			String sign=intent.getStringExtra("sign");
			String url= bundle.getString("url");
			Logger.verbose(url+" is triggered !");
			boolean isinApp=intent.getBooleanExtra("isinapp", false);
			NotificationEvent event=null;
			if(!isinApp){
				event=new NotificationEvent(sign,url, NotificationEvent.Action.CLICK);
			}else{
				int showDuration=intent.getIntExtra("showduration", 0);
				event=new NotificationEvent(sign,url, NotificationEvent.Action.INAPP_DURATION, showDuration);
			}
			Handler handler = ControllerHandlers.getHandler();
			Message msg = Message.obtain(handler, 17, event);
			handler.sendMessage(msg);
			
			if(url.equals("talkingdata://close")){
				return;
			}else if(url.startsWith("talkingdata://app")){
				// Math.min clamps the slice when the url is the app prefix without its trailing
				// slash. That url is one character shorter than the slice point, so it yields an
				// empty name and this app's launcher is opened.
				String packageName= url.substring(Math.min(url.length(), "talkingdata://app/".length()));
				if(packageName==null || packageName.length()<=0){
					packageName= context.getPackageName();
					PackageManager packageManager = context.getPackageManager();
					Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(launchIntent);
				}else{
					// getLaunchIntentForPackage can return null for a package with no launcher.
					// The resulting exception is logged by the catch below.
					Intent launchIntent=context.getPackageManager().getLaunchIntentForPackage(packageName);
					launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					launchIntent.setPackage(packageName);
					context.startActivity(launchIntent);
				}
			}else if(url.startsWith("talkingdata://uri")){
				String uri= url.substring("talkingdata://uri/".length());
				Uri aUri=Uri.parse(uri);
				Intent viewIntent=new Intent(Intent.ACTION_VIEW,aUri);
				viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(viewIntent);
			}
		}catch(Exception e){
			Logger.error(e.getMessage());
		}
		
	}

	/**
	 * With custom JSON, the target is the app's launcher when "activity" is null or absent, or
	 * else the named activity. Either way it receives the raw custom string as an extra. Without
	 * custom, the launcher is only brought up when the app is not already in the foreground.
	 */
	private void handleNotificationClick(Context context,Intent intent){
		try{
			String custom=intent.getStringExtra("custom");
			String sign=intent.getStringExtra("sign");
			NotificationEvent event=new NotificationEvent(sign, NotificationEvent.Action.CLICK);
			Handler handler = ControllerHandlers.getHandler();
			Message msg = Message.obtain(handler, 17, event);
			handler.sendMessage(msg);
			if(custom!=null){
				try {
					JSONObject customjson=new JSONObject(custom);
					if(customjson.isNull("activity")){
						String packageName= context.getPackageName();
						PackageManager packageManager = context.getPackageManager();
						Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
						launchIntent.putExtra("custom", custom);
						context.startActivity(launchIntent);
					}else{
						String name=customjson.getString("activity");
						Intent activityIntent=new Intent();
						activityIntent.setClassName(context, name);
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityIntent.putExtra("custom", custom);
						context.startActivity(activityIntent);
					}
				} catch (JSONException e) {
				}
			}else{
				if(!NotificationHelper.isAppInForeground(context)){
					String packageName= context.getPackageName();
					PackageManager packageManager = context.getPackageManager();
					Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(launchIntent);
				}
			}
		}catch(Exception e){

		}

	}
	/**
	 * The arrival event is sent before "type" is read. A payload that has a sign but no valid type
	 * is still reported, then dropped when getInt throws. Types 1 and 3 display content, 2 is
	 * ignored, and 4 starts a download only when no downloader is already running.
	 */
	private void handlePushMessage(Context context,String data){
		try{
			Logger.verbose(data);
			JSONObject json=new JSONObject(data);
			if(json==null)	return;
			if(json.has("sign")){
				String sign=json.getString("sign");
				NotificationEvent event=new NotificationEvent(sign, NotificationEvent.Action.ARRIVED);
				Handler handler = ControllerHandlers.getHandler();
				Message msg = Message.obtain(handler, 17, event);
				handler.sendMessage(msg);
			}
			int type=json.getInt("type");
			if(type==1){
				NotificationHelper.showNotification(context,json);
			}else if (type==2) {
				
			}else if (type==3) {
				NotificationHelper.showMessage(context,json,false);
			}else if (type==4) {
				if(WebDataDownloader.running==false){
					String urlString=json.getString("url");
					WebDataDownloader downloader=new WebDataDownloader(context,json);
					// Downloads into a tdwebdata folder under the app's private files directory.
					downloader.execute(urlString,context.getFilesDir().getAbsolutePath()+"/tdwebdata");
				}
			}

		}catch(JSONException e){

		}
	}
}
