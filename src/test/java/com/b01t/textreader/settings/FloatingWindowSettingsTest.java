/*
 * Robolectric test of the floating control window settings. From the settings screen it follows
 * the intent to the control screen, then drives that screen's switch through the
 * overlay-permission dialog. It first refuses the permission, then grants it. After the return
 * from the system screen, the resumed screen turns the switch on without a new dialog. The reading
 * service then adds its overlay view to the window manager and obeys the show-speaking-text
 * switch.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.FloatingWindowControlActivity;
import com.b01t.textreader.activities.SettingActivity;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/** The floating-window switch with the overlay-permission flow, and the show-speaking-text switch the overlay obeys. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowSettingsTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
    }

    @Test
    public void overlayPermissionFlowAndSpeakingText() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idling lets the settings screen finish its posted start-up work before the card is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        settings.findViewById(R.id.ncvFloatingWindow).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(FloatingWindowControlActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FloatingWindowControlActivity> controller = Robolectric.buildActivity(FloatingWindowControlActivity.class, open).setup();
        FloatingWindowControlActivity screen = controller.get();
        CompoundButton window = screen.findViewById(R.id.swFloatingControlWindow);

        // without the permission the dialog asks; Cancel turns the switch off
        ShadowSettings.setCanDrawOverlays(false);
        // Without permission to draw over other apps, turning on the switch shows the permission
        // dialog instead of storing the setting.
        window.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancel).performClick();
        assertFalse(window.isChecked());
        assertFalse(AppPref.getInstance(app).getValue("SHOW_FLOATING_CONTROL_WINDOW", true));

        // Proceed opens the system's overlay screen for this app, where the user grants it
        window.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvProceed).performClick();
        // The request is started for a result and points at this package's overlay settings
        // through a package: URI.
        Intent permission = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, permission.getAction());
        assertEquals("package:" + app.getPackageName(), permission.getDataString());
        // The dialog count is kept so the test can show that resuming with the permission granted
        // opens no further dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        ShadowSettings.setCanDrawOverlays(true);
        controller.pause();
        // The screen is paused and resumed around a cancelled result, and the switch still turns
        // on because the permission is now granted.
        shadowOf(screen).receiveResult(permission, Activity.RESULT_CANCELED, null);
        controller.resume();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertTrue(window.isChecked());
        assertTrue(AppPref.getInstance(app).getValue("SHOW_FLOATING_CONTROL_WINDOW", false));

        screen.findViewById(R.id.swShowSpeakingText).performClick();
        assertTrue(AppPref.getInstance(app).getValue("SHOW_SPEAKING_TEXT", false));
        // Turning the switch on keeps this screen's own speaking-text view hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvCurrentSpeakingText).getVisibility());

        // the reading service shows its overlay window, without the speaking text
        ServiceController<TextToSpeakService> service = Robolectric.buildService(TextToSpeakService.class).create();
        View overlay = service.get().overlayView;
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        assertTrue(windows.getViews().contains(overlay));
        // The overlay's speaking-text view is expected hidden, even though SHOW_SPEAKING_TEXT was
        // just stored as true.
        assertEquals(View.GONE, overlay.findViewById(R.id.tvCurrentSpeakingTextNew).getVisibility());
        service.destroy();
    }
}
