package com.mivevo.helloseafood2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: launches HelloSeafood2 under Robolectric as Android does, lets its looper and its
 * background work run, and prints what the activity and the native stand-in log.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Launches HelloSeafood2 and runs the work that its start posts and runs in the background. */
    static ActivityController<HelloSeafood2> launch() {
        ShadowLog.stream = System.out;
        // AsyncTasks (the advertising id lookup) run when executed and post their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<HelloSeafood2> controller = Robolectric.buildActivity(HelloSeafood2.class).setup();
        idle(100);
        return controller;
    }

    /** Runs what the main looper has due within the given milliseconds. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void start() {
        launch();
        System.out.println("device token: " + HelloSeafood2.getDeviceToken());
        System.out.println("advertising id: " + HelloSeafood2.getAdsId());
    }
}
