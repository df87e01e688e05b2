/*
 * Runs FxService under Robolectric with an empty activity acting as the game. Before each test the
 * SDK is initialised with a Facebook app id, startFloatButton is called, and the intent it starts
 * is used to create and start the service. The tests find the overlay by scanning the window
 * manager's views for the float button, open each menu item and check which activity starts, stop
 * the service through the SDK, and check that the gift centre hides the overlay while it is open.
 */
package com.jalneza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.renvotro.sdk.R;
import com.renvotro.sdk.WelrizoAccountManage;
import com.renvotro.sdk.WelrizoTelServerActivity;
import com.welrizo.tool.Welrizo_SDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The floating button the game starts (3000) and stops (3003): an overlay with a menu of three screens. */
@RunWith(RobolectricTestRunner.class)
public class FxServiceTest {
    /**
     * The service controller is destroyed in stop() unless a test has already destroyed it and
     * cleared the field.
     */
    private Activity game;
    private ServiceController<FxService> service;

    @Before
    public void start() {
        game = Robolectric.buildActivity(Activity.class).setup().get();
        Welrizo_SDK.initSDK(game, "fb-app-1");
        FxService.startFloatButton(game);
        // startFloatButton only records the start request and does not create the service, so the
        // test builds the service from that intent itself.
        Intent started = shadowOf(game).getNextStartedService();
        assertEquals(FxService.class.getName(), started.getComponent().getClassName());
        // startCommand passes flags 0 and start id 1.
        service = Robolectric.buildService(FxService.class, started).create().startCommand(0, 1);
    }

    @After
    public void stop() {
        // The field is null when stopFloatRemovesTheButton has already destroyed the service,
        // which avoids a second destroy.
        if (service != null) service.destroy();
    }

    /** The overlay's button, or null when no overlay holds it. */
    private static View floatButton() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // Every root view added to the window manager is searched, and the first one holding
        // iv_float_button is returned, so after the overlay is removed the result is null.
        for (View root : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            View button = root.findViewById(R.id.iv_float_button);
            if (button != null) return button;
        }
        return null;
    }

    private static String openFromMenu(int item) {
        // The root is taken before the click because the menu lives in the same overlay.
        View overlay = floatButton().getRootView();
        floatButton().performClick();
        // A click on the button must show the menu, and choosing an item must hide it again.
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.ll_float_menu).getVisibility());
        overlay.findViewById(item).performClick();
        assertEquals(View.GONE, overlay.findViewById(R.id.ll_float_menu).getVisibility());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The flag is required because the activity is started from a non-activity context.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        return next.getComponent().getClassName();
    }

    @Test
    public void buttonShowsAndItsMenuOpensTheThreeScreens() {
        assertEquals(View.VISIBLE, floatButton().getRootView().getVisibility());
        assertEquals(WelrizoAccountManage.class.getName(), openFromMenu(R.id.tv_float_account));
        assertEquals(GiftActivity.class.getName(), openFromMenu(R.id.tv_float_gift));
        assertEquals(WelrizoTelServerActivity.class.getName(), openFromMenu(R.id.tv_float_service));
    }

    @Test
    public void stopFloatRemovesTheButton() {
        Welrizo_SDK.stopFloat(game);
        // stopFloat only records a stop request, so the test destroys the service itself to run
        // its teardown before checking the overlay is gone.
        assertEquals(FxService.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        service = null;
        assertNull(floatButton());
    }

    @Test
    public void giftCentreHidesTheButtonWhileOpenWithTheGamesFacebookId() {
        // The log is cleared so that the count below sees only this gift screen's Facebook setup.
        ShadowLog.clear();
        ActivityController<GiftActivity> gift = Robolectric.buildActivity(GiftActivity.class).setup();
        assertEquals(View.GONE, floatButton().getRootView().getVisibility());
        // Exactly one line must carry the id given to initSDK in start().
        assertEquals(1, ShadowLog.getLogsForTag("Facebook").stream()
                .filter(l -> l.msg.equals("setApplicationId fb-app-1")).count());
        // Taking the gift centre through its full teardown must make the overlay visible again.
        gift.pause().stop().destroy();
        assertEquals(View.VISIBLE, floatButton().getRootView().getVisibility());
    }
}
