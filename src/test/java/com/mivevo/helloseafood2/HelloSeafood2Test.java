/*
 * Launches HelloSeafood2 under Robolectric and checks what it does on start-up and what its static
 * entry points hand to the native side: device facts, Google sign-in, opening urls, and the
 * gallery, crop and scale path for photos. Native calls are read from the log tag "game" after the
 * GL thread has run, so nativeCalls is called before any such read. Static calls such as
 * googleSignIn and photoAlbum act on the launched activity, so each test calls launch() first.
 */
package com.mivevo.helloseafood2;

import static com.mivevo.helloseafood2.Start.idle;
import static com.mivevo.helloseafood2.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.canhub.cropper.CropImageContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelloSeafood2Test {
    /** What the native stand-in logged, once the GL thread has run all that was queued. */
    static List<ShadowLog.LogItem> nativeCalls(HelloSeafood2 activity) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(done::countDown);
        // The five-second bound turns a GL thread that never runs the latch into a failed assert
        // rather than a hung test.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return ShadowLog.getLogsForTag("game");
    }

    @Test
    public void launchSetsUpTheActivity() {
        ActivityController<HelloSeafood2> controller = launch();
        HelloSeafood2 activity = controller.get();
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Start-up is expected to create the notification channel, lock sensor landscape, keep the
        // screen on, and fill both the device token and the advertising id; launch() runs the id
        // lookup's AsyncTask at once.
        assertNotNull(notifications.getNotificationChannel(activity.getString(R.string.default_notification_channel_id)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(HelloSeafood2.getDeviceToken().isEmpty());
        assertFalse(HelloSeafood2.getAdsId().isEmpty());

        // While the activity is resumed, a DISPLAY_MESSAGE_ACTION broadcast is expected to become
        // a toast once the looper runs.
        activity.sendBroadcast(new Intent(GCMIntentService.DISPLAY_MESSAGE_ACTION).putExtra("message", "Your order is ready"));
        idle(0);
        assertEquals("Your order is ready", ShadowToast.getTextOfLatestToast());

        // Resuming is expected to clear posted notifications; the next toast shows that pause and
        // resume leave the receiver working.
        notifications.notify(1, new Notification());
        controller.pause().resume();
        assertEquals(0, shadowOf(notifications).size());
        int toasts = ShadowToast.shownToastCount();
        activity.sendBroadcast(new Intent(GCMIntentService.DISPLAY_MESSAGE_ACTION).putExtra("message", "Your table is ready"));
        idle(0);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceFactsForTheNativeSide() {
        launch();
        // Locale.KOREA gives language "ko" and country "KR". The other values are what the test
        // environment reports: no phone number, operator "GOOGLE", SDK 35 and version name 1.0.
        Locale.setDefault(Locale.KOREA);
        assertEquals("ko", HelloSeafood2.getLang());
        assertEquals("KR", HelloSeafood2.getCountryCode());
        assertEquals("", HelloSeafood2.getTelephone());
        assertEquals("GOOGLE", HelloSeafood2.getCarrier());
        assertEquals("35", HelloSeafood2.getSdk());
        assertEquals(android.os.Build.MODEL, HelloSeafood2.getModel());
        assertEquals("1.0", HelloSeafood2.getVersionName());
        assertTrue(HelloSeafood2.getElapsedTime() > 0);
    }

    @Test
    public void googleSignInHandsTheAccountOrTheFailureToNativeCode() throws InterruptedException {
        HelloSeafood2 activity = launch().get();
        // googleSignIn is expected to start the account chooser for RC_SIGN_IN. An OK result whose
        // extras carry an id and an email reaches completeGoogleSignin with a null error.
        HelloSeafood2.googleSignIn();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(HelloSeafood2.RC_SIGN_IN, chooser.requestCode);
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent()
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_ID, "1171")
                .putExtra(com.google.android.gms.auth.api.signin.GoogleSignIn.EXTRA_EMAIL, "kim@example.com"));
        List<ShadowLog.LogItem> calls = nativeCalls(activity);
        assertEquals("completeGoogleSignin(1171, kim@example.com, null)", calls.get(calls.size() - 1).msg);

        HelloSeafood2.googleSignIn();
        chooser = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no intent carries no account, so native code gets a null id and
        // email together with the error text.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        calls = nativeCalls(activity);
        assertEquals("completeGoogleSignin(null, null, Google signin was cancelled or failed.)", calls.get(calls.size() - 1).msg);
    }

    @Test
    public void openUrlFallsBackToTheFacebookPageByLanguage() throws Exception {
        HelloSeafood2 activity = launch().get();
        // With checkActivities(true), starting an intent that no activity resolves throws, so here
        // only https urls have a handler: the test browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, https);
        // A url with a handler is opened exactly as given.
        HelloSeafood2.openURL("https://www.example.com/");
        idle(0);
        assertEquals("https://www.example.com/", shadowOf(activity).getNextStartedActivity().getDataString());

        Locale.setDefault(Locale.KOREA);
        HelloSeafood2.openURL("fb://page/1");
        idle(0);
        assertEquals("https://www.facebook.com/examplepage.ko", shadowOf(activity).getNextStartedActivity().getDataString());
        Locale.setDefault(Locale.US);
        HelloSeafood2.openURL("fb://page/1");
        idle(0);
        assertEquals("https://www.facebook.com/examplepage", shadowOf(activity).getNextStartedActivity().getDataString());

        HelloSeafood2.openURL("market://details?id=1");
        idle(0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Picks a width x height picture in the gallery (or cancels when it is 0) and returns imagedata. */
    private static byte[] pick(HelloSeafood2 activity, int width, int height) {
        // Clearing imagedata first means a null result shows that nothing came back, not a value
        // left from an earlier pick.
        activity.setImagedata(null);
        HelloSeafood2.photoAlbum();
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A width of 0 means a cancelled pick, which comes back with no result intent.
        if (width == 0) {
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_CANCELED, null);
        } else {
            // Putting the width in the uri gives each picked picture its own uri.
            Uri picked = Uri.parse("content://media/external/images/media/" + width);
            shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(width, height)));
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        }
        // Lets the posted crop, scaling and hand-off run within 100 ms before imagedata is read.
        idle(100);
        return activity.getImagedata();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap compressed at quality 100 is a real PNG, so the cropper can
        // decode it.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Hands a crop result with the given uri to the activity, as the cropper does when it is done. */
    private static byte[] cropped(HelloSeafood2 activity, Uri uri) {
        activity.setImagedata(null);
        HelloSeafood2.photoAlbum();
        // Skips the gallery: the request code that photoAlbum's launch got is fed a finished crop
        // result with this uri.
        int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        activity.getActivityResultRegistry().dispatchResult(requestCode, new CropImageContract.Result(uri, null));
        idle(100);
        return activity.getImagedata();
    }

    @Test
    public void photoAlbumCropsScalesAndHandsThePictureToNativeCode() throws InterruptedException {
        HelloSeafood2 activity = launch().get();
        // BitmapFactory gives null for what is no image, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // A 600x400 picture is cropped to a square and is then expected to be scaled down to
        // 256x256.
        byte[] image = pick(activity, 600, 400);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(256, bitmap.getWidth());
        assertEquals(256, bitmap.getHeight());
        List<ShadowLog.LogItem> calls = nativeCalls(activity);
        // Native code is expected to get the same bytes as imagedata, with a length that matches.
        assertEquals("photoAlbumSelected(" + image.length + " bytes, len=" + image.length + ")", calls.get(calls.size() - 1).msg);

        // A 200x120 picture crops to 120x120, which is below 256 and so is expected to keep its
        // size.
        image = pick(activity, 200, 120);
        bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        assertEquals(120, bitmap.getWidth());
        assertEquals(120, bitmap.getHeight());

        // A cancelled pick, a crop with no uri, and a picture whose stream fails halfway must each
        // leave imagedata null and add no native call; before counts the calls made up to here.
        int before = nativeCalls(activity).size();
        assertNull(pick(activity, 0, 0));
        assertNull(cropped(activity, null));
        Uri lost = Uri.parse("content://org.example.cloud/photos/1");
        byte[] whole = png(600, 400);
        // Half of a valid PNG followed by a stream that throws, as when a read is cut off midway.
        InputStream broken = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("Connection lost");
            }
        };
        shadowOf(activity.getContentResolver()).registerInputStream(lost,
                new SequenceInputStream(new ByteArrayInputStream(whole, 0, whole.length / 2), broken));
        assertNull(cropped(activity, lost));
        assertEquals(before, nativeCalls(activity).size());
    }
}
