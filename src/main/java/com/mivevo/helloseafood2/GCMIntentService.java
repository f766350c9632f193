/*
 * Handles GCM events. Registration broadcasts the new registration id on DISPLAY_MESSAGE_ACTION.
 * onMessage reads the type and message extras and checks the top task to decide whether the app is
 * in front. In front, it broadcasts every type except FOOD_END_NOTI and ORDER_END_NOTI through
 * displayMessage and vibrates in vibrate mode. Otherwise it builds a notification that opens
 * HelloSeafood2, picks sound or vibration by ringer mode, and posts it under an id parsed from the
 * type.
 */
package com.mivevo.helloseafood2;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
    private static final String TAG = "helloseafood2";
	
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	static final String DISPLAY_MESSAGE_ACTION = "com.mivevo.helloseafood2.DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";
    static final String DEVICE_TOKEN = "deviceToken";
	
	/**
	 * Push type codes as sent in the type extra. Each one is parsed as an int and used as the
	 * notification id, so a newer notification of the same type replaces the older one in the bar.
	 */
	static String FOOD_END_NOTI = "0";
    static String ORDER_END_NOTI = "1";
    static String SOCIAL_NOTI = "2";	
    static String ETC_NOTI = "3";
    
	public GCMIntentService() {
		super(SENDER_ID);
		
	}
	
	/**
     * Method called on device registered
     **/
	@Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        
        // The registration id goes out on the same action as displayed messages but under the
        // DEVICE_TOKEN extra, so a receiver tells the two apart by the extra key.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(DEVICE_TOKEN, registrationId);
        context.sendBroadcast(intent);
    }

	/**
     * Method called on device unregistered
     * */
	@Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
    }
	
	/**
     * Method called on Receiving a new message
     * */
	@Override
    protected void onMessage(Context context, Intent intent) {
		
		Bundle extras = intent.getExtras();
		// Either extra may be missing. A null type is shown nowhere while the app is in front, and
		// it becomes ETC_NOTI in the notification bar.
		String type = extras.getString("type");
		String msg = extras.getString("message");
		
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the most recent task is checked; if its class name contains the
		// package name, the app counts as running. Without a task it does not.
		List<ActivityManager.RunningTaskInfo> runList = am.getRunningTasks(10);
		ComponentName topActivity = runList.isEmpty() ? null : runList.get(0).topActivity;
		
		String topClassName = topActivity == null ? "" : topActivity.getClassName();
		
		boolean isAppRunning = false;
		if(topClassName.contains("com.mivevo.helloseafood2"))
			isAppRunning = true;
		
        if (isAppRunning) {
        	
    		// Order and food completion pushes are dropped silently while the app is in front;
    		// every other non-null type is broadcast to the UI.
    		if(type != null && !type.equals(FOOD_END_NOTI) && !type.equals(ORDER_END_NOTI)) {
    			displayMessage(context, msg);
                
                // notifies user
                AudioManager mAudioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            	// Only vibrate mode gets feedback here; in normal or silent mode the message is
            	// broadcast with no sound or vibration.
            	switch (mAudioManager.getRingerMode()) { 
                	case AudioManager.RINGER_MODE_VIBRATE :  
                	    Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    				    vibe.vibrate(1000);
    				    break;
        		
        		}
        		
    		}	
			
        } else {	//send to notification bar
        	// notifies user
            NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    		String title = context.getString(R.string.app_name);
    		Notification notification = new Notification(R.drawable.icon_72, msg, System.currentTimeMillis());
    		
    		Intent i = new Intent(context, HelloSeafood2.class);
        	// Request code 0 with FLAG_ONE_SHOT and FLAG_IMMUTABLE; the intent opens HelloSeafood2.
        	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
    		
        	notification.setLatestEventInfo(context, title, msg, contentIntent);
        	// FLAG_AUTO_CANCEL removes the notification once the user taps it.
        	notification.flags |= Notification.FLAG_AUTO_CANCEL;
        	
        	if(!isAppRunning){
                AudioManager mAudioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Ringer mode picks the alert: nothing when silent, a one-second vibration when
                // set to vibrate, and the default sound when normal.
                switch (mAudioManager.getRingerMode()) { 
    		    case AudioManager.RINGER_MODE_SILENT : 
    		    	
    		    	break;
                case AudioManager.RINGER_MODE_VIBRATE :  
                	Vibrator vibe = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
				    vibe.vibrate(1000);
				    break;
                case AudioManager.RINGER_MODE_NORMAL :
                	notification.defaults |= Notification.DEFAULT_SOUND;
                	
                	break;
		
                }
        	}
        	
        	if(type == null)
        		type = ETC_NOTI;
    		// recoverBuilder turns the notification back into a builder so that a channel id taken
    		// from resources can be set before posting.
    		notification = Notification.Builder.recoverBuilder(context, notification).setChannelId(context.getString(R.string.default_notification_channel_id)).build();
    		// Integer.parseInt throws NumberFormatException for a type that is not a number, so
    		// only numeric types such as "0" to "3" reach notify. For example, type "2" posts
    		// under id 2.
    		nm.notify(Integer.parseInt(type), notification);
        }
        
    }
	
	/**
     * Method called on receiving a deleted message
     * */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     * */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        return super.onRecoverableError(context, errorId);
    }
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
	
    static void displayMessage(Context context, String message) {
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

}
