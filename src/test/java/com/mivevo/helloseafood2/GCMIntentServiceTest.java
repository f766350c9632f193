/*
 * Drives GCMIntentService with push intents and checks where each one lands. With HelloSeafood2 at
 * the top of the running task, a type-2 message is expected to give a toast and a vibration, and a
 * type-0 message no further toast. With another app on top, or with no task at all, messages
 * become notifications: type 1 under id 1 and an untyped message under id 3. A registration intent
 * is expected to be re-broadcast with its id as deviceToken.
 */
package com.mivevo.helloseafood2;

import static com.mivevo.helloseafood2.Start.idle;
import static com.mivevo.helloseafood2.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Vibrator;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    /**
     * Builds the RECEIVE intent that the base service routes to onMessage; a null type leaves the
     * "type" extra null, which stands for an untyped push.
     */
    private static Intent message(String type, String text) {
        return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", type).putExtra("message", text);
    }

    /**
     * setTasks replaces the whole task list, so the named activity becomes the only running task's
     * top activity and the service sees it in front.
     */
    private static void topActivity(Application app, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, className);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of(task));
    }

    @Test
    public void pushMessagesBecomeToastsOrNotifications() {
        // launch() comes first, so the activity, its receivers and its notification channel exist
        // before the service runs.
        launch();
        Application app = RuntimeEnvironment.getApplication();
        GCMIntentService service = Robolectric.setupService(GCMIntentService.class);
        // With the ringer on vibrate, the type-2 message is expected to vibrate as well as toast.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);

        topActivity(app, HelloSeafood2.class.getName());
        service.onHandleIntent(message("2", "A friend sent you a fish"));
        // Runs what the message posted to the main looper before the toast is read.
        idle(0);
        assertEquals("A friend sent you a fish", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(app.getSystemService(Vibrator.class)).isVibrating());
        // The latest toast is still the one above, so only a count can show that type 0 added no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        service.onHandleIntent(message("0", "Your food is done"));
        idle(0);
        assertEquals(toasts, ShadowToast.shownToastCount());

        // A launcher on top puts the game in the background, so messages now go to the
        // notification manager.
        topActivity(app, "com.android.launcher.Launcher");
        service.onHandleIntent(message("1", "Your order has arrived"));
        service.onHandleIntent(message(null, "News"));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("HelloSeafood2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your order has arrived", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The tap intent must be immutable and must reopen HelloSeafood2.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
        assertEquals(HelloSeafood2.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals("News", shadowOf(notifications).getNotification(3).extras.getString(Notification.EXTRA_TEXT));
        // An empty task list must also give a notification; id 1 is reused, so the shipped message
        // replaces the arrived one.
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        service.onHandleIntent(message("1", "Your order has shipped"));
        assertEquals("Your order has shipped", shadowOf(notifications).getNotification(1).extras.getString(Notification.EXTRA_TEXT));

        // A REGISTRATION intent with registration_id reaches onRegistered; the last broadcast is
        // the one expected to carry the id as deviceToken.
        service.onHandleIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-42"));
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertEquals("reg-42", broadcasts.get(broadcasts.size() - 1).getStringExtra("deviceToken"));
    }
}
