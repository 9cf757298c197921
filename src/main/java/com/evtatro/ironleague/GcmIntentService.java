/*
 * Turns incoming push extras into system notifications that open UnityIronSidePlayer when tapped.
 * onHandleIntent runs on the IntentService worker thread. It reads string extras with empty-string
 * defaults, then picks a style: if fttimagesrc is given it downloads that picture for a
 * big-picture style, otherwise it uses a big-text style. It posts the result under a time-based
 * id. The static helpers build notifications from a single message. showNotificationHigh downloads
 * a fixed image and calls showNotificationLow if anything throws, and both post under
 * ID_NOTIFICATION, so each replaces the last. GetNotificationIcon chooses the small icon by
 * Android version.
 */
package com.evtatro.ironleague;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class GcmIntentService extends IntentService {

    NotificationCompat.Builder builder;
    /**
     * Reassigned on every onHandleIntent call and read only there.
     */
    private NotificationManager mNotificationManager;
    
    /**
     * Shared by both static helpers, so a new notification from either replaces the previous one
     * rather than stacking.
     */
    private static final int ID_NOTIFICATION = 1;	// notice id
    private static String encodeMsg = "";

	/**
	 * The name passed to super becomes the name of the worker thread that IntentService creates.
	 */
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

   		Log.e("IronSide", "Recv Push");
   		
		// Each extra falls back to an empty string when absent, so the equals check and builder
		// setters below never receive null.
		String collapse_key = extras.getString("collapse_key")!=null?extras.getString("collapse_key"):"";
		String from = extras.getString("from")!=null?extras.getString("from"):"";
		String fttbadge = extras.getString("badge")!=null?extras.getString("badge"):"";
		String alert = extras.getString("alert")!=null?extras.getString("alert"):"";
		String sound = extras.getString("sound")!=null?extras.getString("sound"):"";
		
		// fttbar becomes the title, alert the body, and a non-empty fttimagesrc switches to the
		// picture style.
		String fttbar = extras.getString("fttbar")!=null?extras.getString("fttbar"):"";
		String fttstyle = extras.getString("fttstyle")!=null?extras.getString("fttstyle"):"";
		String fttimagesrc = extras.getString("fttimagesrc")!=null?extras.getString("fttimagesrc"):"";

		// The vibrate pattern waits 0 ms, then vibrates for 500 ms.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
	    .setContentTitle(fttbar)
	    .setContentText(alert)
	    .setAutoCancel(true)
	    .setPriority(Notification.PRIORITY_MAX)
	    .setVibrate(new long[] {0, 500});
		
		// May be 0 when GetNotificationIcon's lookup fails.
		mBuilder.setSmallIcon(GetNotificationIcon());
		
		// Any failure in this block, such as a malformed URL or network error, is only logged, so
		// the notification is still posted, with no style if the throw came before setStyle.
		try{
			if(!fttimagesrc.equals(""))
			{
				Log.e("IronSide", "BigPicture");

				//노티바 그림 삽입
				HttpURLConnection conn;

				URL myFileUrl = new URL(fttimagesrc);

				conn = (HttpURLConnection) myFileUrl.openConnection();
		        conn.setDoInput(true);
		        conn.connect();

				Bitmap imgBitmap;
				try {
					// decodeStream returns null when the bytes are not a decodable image; the
					// finally block disconnects whether decoding succeeds or throws.
					imgBitmap = BitmapFactory.decodeStream(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
				
				NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle();
				bigPicStyle.setBigContentTitle(fttbar);
				bigPicStyle.setSummaryText(alert);
				
				bigPicStyle.bigPicture(imgBitmap);
				mBuilder.setStyle(bigPicStyle);
			}
			else
			{
				// The expanded text view reuses fttbar as its title and alert as its summary.
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.setBigContentTitle(fttbar);
				bigTextStyle.setSummaryText(alert);
				mBuilder.setStyle(bigTextStyle);
			}
		}
		catch(Exception e)
		{
			Log.e("IronSide", e.toString());
		}

		Intent intent_activity = new Intent(this, UnityIronSidePlayer.class);
		
		// Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
		// PendingIntent, updated in place instead of duplicated.
		PendingIntent pendingIntent = PendingIntent.getActivity(this,0,intent_activity,PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    // The cast keeps the low 32 bits of the millisecond clock, so pushes handled at different
	    // times get different ids and stack instead of replacing each other.
	    mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
	}


	/**
	 * Posts a text-only notification for msg with a fixed title and the device's default sound,
	 * vibration and lights.
	 */
	public static void showNotificationLow(Context context, String msg) {
        Intent intent = new Intent(context, UnityIronSidePlayer.class); 
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext());
        builder.setContentIntent(contentIntent);
        // 티커 텍스트
        builder.setTicker(msg);
        // 알림 영역 안에서 텍스트
        builder.setContentText(msg);
        // 알림 영역 안에서 제목 텍스트
        builder.setContentTitle("아이언 사이드");
        // 노티바 시간
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        
        /**
         * Notification 고유 아이디, 같은 아이디리면 이전 알림은 Cancel 됨 
         */ 
        Resources res = context.getResources();
        // getIdentifier resolves the drawable by name at runtime and returns 0 when no such
        // resource exists.
        int iconId = res.getIdentifier("ironside_game_icon", "drawable", context.getPackageName());
        // 알림 아이콘 설정
        builder.setSmallIcon(iconId); 
        builder.setDefaults( Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE |
        		Notification.DEFAULT_LIGHTS);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Service.NOTIFICATION_SERVICE);
        nm.notify(ID_NOTIFICATION, builder.build());
    }
	
	/**
	 * TargetApi only tells lint that the Jelly Bean calls are intended; it adds no runtime version
	 * check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void showNotificationHigh(Context context, String msg) {
        //이미지 소스 다운로드
        try { URL url; 
        URLConnection conn; 
        Bitmap bmp; 
        // The address is fixed, so every call downloads the same picture regardless of msg.
        String urlStr = "http://images.example/ironside/notification.png";

        url = new URL(urlStr); 
        conn = url.openConnection(); 
        conn.connect(); 
        // Any network or decode exception from here on jumps straight to the catch and the
        // text-only fallback.
        BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());  
        bmp = BitmapFactory.decodeStream(bis); 
        bis.close();

        Intent intent = new Intent(context, UnityIronSidePlayer.class); 
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context.getApplicationContext());
        builder.setContentIntent(contentIntent);
        // 티커 텍스트
        builder.setTicker(msg);
        // 알림 영역 안에서 텍스트
        builder.setContentText(msg);
        // 알림 영역 안에서 제목 텍스트
        builder.setContentTitle("아이언 사이드");
        // 노티바 시간
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX); // api 4.1 이상부터 사용됨
        /**
         * BigText 또는 BigImage 출력용 세팅
         */

        //노티바에 이미지 붙이기
        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();

        bigPictureStyle.setBigContentTitle("아이언 사이드");
        bigPictureStyle.setSummaryText(msg);
        bigPictureStyle.bigPicture(bmp);

        builder.setStyle(bigPictureStyle);
        /**
         * Notification 고유 아이디, 같은 아이디리면 이전 알림은 Cancel 됨 
         */ 
        Resources res = context.getResources();
        int iconId = res.getIdentifier("ironside_game_icon", "drawable", context.getPackageName());
        // 알림 아이콘 설정
        builder.setSmallIcon(iconId); 
        builder.setDefaults( Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE |
        		Notification.DEFAULT_LIGHTS);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Service.NOTIFICATION_SERVICE);
        // Posting is the last step, so a throw anywhere earlier posts nothing here, and the
        // fallback never produces a second notification.
        nm.notify(ID_NOTIFICATION, builder.build());
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        	// Without its picture, the message still goes out as the plain notification.
        	showNotificationLow(context, msg);
        }
    }
	
	/**
	 * Returns a drawable id for the small icon: on API 21 to 23 (Lollipop up to, but not
	 * including, N) the separate noti icon; otherwise the launcher icon from package info, or 0 if
	 * that lookup throws.
	 */
	private int GetNotificationIcon() {
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
	        /*
	         * 롤리팝(5.0) 이상의 버전에서 알림바에 표시될 아이콘의 사이즈가 달라짐
	         * 그에 따라 이미지 해상도를 조절해 준 ironside_noti_icon.png를
	         * 알림바에 표시되는 아이콘으로 사용하도록 함
	         */
	        Resources res = getResources();
	        return res.getIdentifier("ironside_noti_icon", "drawable", getPackageName());
	    } else {
	        try {
	            // The package name is written out instead of taken from getPackageName, and any
	            // failure, such as a missing package, falls through to return 0.
	            ApplicationInfo ai = getPackageManager().getApplicationInfo("com.evtatro.ironleague", PackageManager.GET_META_DATA);
	            return ai.icon;
	        } catch (Exception e) {
	        }
	        return 0;
	    }
	}
}
