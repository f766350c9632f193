// Stand-in for the Cocos2d-x engine's activity (the engine itself is not rebuilt here): it keeps the
// running activity for getContext(), loads the game's native stand-in library (stubs/native/game.c)
// and runs runOnGLThread work on one dedicated thread that plays the GL thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends ComponentActivity {
    private static Context sContext;
    private static final ExecutorService sGLThread =
            Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "GLThread"));

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        System.loadLibrary("game");
    }

    public void runOnGLThread(Runnable runnable) {
        sGLThread.execute(runnable);
    }
}
