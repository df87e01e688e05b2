/*
 * Builds a bare CommonActivity and checks that NativeHelper.invoke codes, once the main looper
 * runs, set or clear static fields on Cocos2dxGLSurfaceView or log through the activity. Those two
 * static fields outlive each activity, so they are cleared before every test.
 */
package com.pridetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;

import com.pridetra.ext.NativeHelper;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The game's message bridge: NativeHelper.invoke(code, ...) reaches InvokeHandler on a started CommonActivity. */
@RunWith(RobolectricTestRunner.class)
public class MessageBridgeTest {
    private CommonActivity activity;

    @Before
    public void start() {
        // Runs create, start and resume, but not setup's later steps.
        activity = Robolectric.buildActivity(CommonActivity.class).create().start().resume().get();
        // Static values from an earlier test would otherwise satisfy or break the assertions.
        Cocos2dxGLSurfaceView.theCharBtnPos = null;
        Cocos2dxGLSurfaceView.theGLSize = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startShowsTheEngineView() {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(Cocos2dxGLSurfaceView.class, content.getChildAt(0).getClass());
    }

    @Test
    public void buttonRectIsSetAndCleared() {
        // The arguments are x, y, width and height; right is 10 + 30 = 40 and bottom is 20 + 40 =
        // 60.
        NativeHelper.invoke(105, "10", "20", "30", "40");
        idle();
        assertEquals(new Rect(10, 20, 40, 60), Cocos2dxGLSurfaceView.theCharBtnPos);
        NativeHelper.invoke(106);
        idle();
        assertNull(Cocos2dxGLSurfaceView.theCharBtnPos);
    }

    @Test
    public void glSizeIsSetOnlyOnce() {
        // The second size is ignored, so the first, 1280 by 720, stays.
        NativeHelper.invoke(107, "1280", "720");
        NativeHelper.invoke(107, "640", "480");
        idle();
        assertEquals(new Point(1280, 720), Cocos2dxGLSurfaceView.theGLSize);
    }

    @Test
    public void initSdkReachesTheActivity() {
        ShadowLog.clear();
        // The activity logs the second argument under the "debug" tag as "initSDK:s1".
        NativeHelper.invoke(9, "session", "s1");
        idle();
        assertNotNull(ShadowLog.getLogsForTag("debug").stream()
                .filter(l -> l.msg.equals("initSDK:s1")).findFirst().orElse(null));
    }
}
