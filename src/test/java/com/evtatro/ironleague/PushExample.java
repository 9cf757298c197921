/*
 * Drives the app once from system properties and prints what it posted, so one run shows the
 * notifications that a given push or helper call produces. The steps run in order on one thread:
 * open the activity, deliver the push, call the helpers, then print. The proxy properties point
 * every http request at the local image host while pushes and helpers run.
 */
package com.evtatro.ironleague;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;

import com.sun.net.httpserver.HttpServer;

import imagehost.ImageHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on Robolectric, not a test: opens the game as the launcher would, delivers a push
 * made of -Dfttbar, -Dalert, -Dfttimagesrc, -Dcollapse_key and -Dfrom, calls the game scripts'
 * helpers with -Dlow=TEXT or -Dhigh=TEXT, and prints each posted notification. The image host
 * stand-in answers for every http address. Run it as: mvn -q test -Dtest=PushExample -Dalert=...
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(UnityIronSidePlayer.class, launch).setup();
        System.out.println("opened " + launch.getComponent().getClassName());

        HttpServer imageHost = ImageHost.start();
        // The proxy is set before any push or helper call, so a picture address with any host is
        // fetched from the local image host.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(imageHost.getAddress().getPort()));
        Bundle extras = new Bundle();
        for (String key : new String[] {"fttbar", "alert", "fttimagesrc", "collapse_key", "from"}) {
            if (System.getProperty(key) != null) {
                extras.putString(key, System.getProperty(key));
            }
        }
        // If no push property is given, no push is sent, so a run can exercise the helpers alone.
        if (!extras.isEmpty()) {
            GcmIntentServiceTest.deliverPush(extras);
        }
        if (System.getProperty("low") != null) {
            GcmIntentService.showNotificationLow(app, System.getProperty("low"));
        }
        if (System.getProperty("high") != null) {
            GcmIntentService.showNotificationHigh(app, System.getProperty("high"));
        }
        // The host is stopped before the printout, which only reads posted notifications and
        // fetches nothing.
        imageHost.stop(0);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the final state is listed, so a notification replaced under the same id prints
        // once.
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification notification = posted.getNotification();
            String template = notification.extras.getString(Notification.EXTRA_TEMPLATE);
            // A null template prints as none; any other template that doesn't end in
            // BigPictureStyle, for example BigTextStyle, prints as big text.
            System.out.println("notification " + posted.getId()
                    + " | title: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | text: " + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + " | style: " + (template == null ? "none" : template.endsWith("BigPictureStyle") ? "big picture" : "big text")
                    + " | picture: " + (notification.extras.get(Notification.EXTRA_PICTURE) != null ? "yes" : "no")
                    + " | icon: " + app.getResources().getResourceEntryName(notification.getSmallIcon().getResId())
                    + " | opens: " + shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }
}
