// Stand-in for cocos2d-x's Cocos2dxActivity (the game engine's Java side, not served as a plain jar).
// It shows the view onCreateView() gives, loads the engine's native library as the engine does,
// and runs "GL thread" tasks on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class Cocos2dxActivity extends Activity {
    public static final String TAG = "cocos2d-x";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            System.loadLibrary("cocos2djs");
        } catch (UnsatisfiedLinkError e) {
            Log.w(TAG, "engine library not loaded: " + e.getMessage());
        }
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
