/*
 * Checks, under Robolectric, the notifications that GcmIntentService posts for pushes and for its
 * two static helpers. A fresh local image host starts before each test and stops after it, so a
 * picture address gets either a file the host serves or a 404. Push tests go through deliverPush,
 * which runs the broadcast and then the started service. push() then asserts that exactly one
 * notification carries the pushed title and text, before each test checks style, icon or target.
 */
package com.evtatro.ironleague;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import imagehost.ImageHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer imageHost;
    /**
     * The base address with this test's port; picture paths are appended to it.
     */
    private String imageHostAddress;

    /** Does GCM's part: broadcasts the push to the app, then runs the service it was asked to start. */
    static void deliverPush(Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName()).putExtras(extras);
        // Sending the broadcast only queues its delivery on the main looper, so the looper is
        // idled before the recorded start-service request is read back.
        app.sendOrderedBroadcast(push, null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // handleIntent runs the service's work on this thread, so the notification is posted by
        // the time deliverPush returns.
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Before
    public void startImageHost() throws Exception {
        imageHost = ImageHost.start();
        imageHostAddress = "http://127.0.0.1:" + imageHost.getAddress().getPort();
    }

    @After
    public void stopImageHost() {
        imageHost.stop(0);
    }

    private Notification push(String fttimagesrc) {
        Bundle extras = new Bundle();
        extras.putString("fttbar", "League match");
        extras.putString("alert", "Your match starts now");
        // A null argument leaves the picture key out, which makes this a plain text push.
        if (fttimagesrc != null) {
            extras.putString("fttimagesrc", fttimagesrc);
        }
        deliverPush(extras);
        // Any test whose push posts none or more than one notification fails here, before its own
        // checks run.
        assertEquals(1, notifications().size());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals("League match", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your match starts now", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        return notification;
    }

    private int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    @Test
    public void textPushPostsBigTextNotificationThatOpensTheGame() {
        Notification notification = push(null);
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // With the default SDK level the game icon is expected; the next test lowers SDK_INT to
        // get the other icon.
        assertEquals(drawable("ironside_game_icon"), notification.getSmallIcon().getResId());
        assertEquals(UnityIronSidePlayer.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void textPushOnLollipopToMarshmallowUsesTheNotificationIcon() {
        // Sets the reported SDK level to 23 before the push, so the service sees a level inside
        // the range the test name gives.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        assertEquals(drawable("ironside_noti_icon"), push(null).getSmallIcon().getResId());
    }

    @Test
    public void picturePushPostsBigPictureWithTheHostsPicture() {
        Notification notification = push(imageHostAddress + "/ironside/notification.png");
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
    }

    @Test
    public void pushWhosePictureIsMissingStillPostsWithoutStyle() {
        Notification notification = push(imageHostAddress + "/ironside/missing.png");
        // The host answers 404 for this path, so no picture loads; the notification is still
        // posted but carries no template, not even big text.
        assertNull(notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void showNotificationLowPostsNotificationOne() {
        GcmIntentService.showNotificationLow(app, "Daily reward");
        // The low helper posts under id 1, which the next test relies on to see a replacement.
        Notification notification = notifications().getNotification(1);
        assertEquals("아이언 사이드", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Daily reward", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Daily reward", notification.tickerText.toString());
        assertEquals(drawable("ironside_game_icon"), notification.getSmallIcon().getResId());
    }

    @Test
    public void showNotificationHighReplacesNotificationOneWithPicture() {
        GcmIntentService.showNotificationLow(app, "Daily reward");
        // The test never gives the high helper a picture address, so these proxy properties send
        // its request, for any host, to the local image host, which answers by path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(imageHost.getAddress().getPort()));
        try {
            GcmIntentService.showNotificationHigh(app, "New season");
        } finally {
            // The properties are cleared in finally, so later requests don't go through a proxy
            // whose host is stopped after the test.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // There is still only one notification, because the high helper reuses id 1 and replaces
        // the low one.
        assertEquals(1, notifications().size());
        Notification notification = notifications().getNotification(1);
        assertEquals("New season", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertNotNull(notification.extras.getParcelable(Notification.EXTRA_PICTURE, Bitmap.class));
    }
}
