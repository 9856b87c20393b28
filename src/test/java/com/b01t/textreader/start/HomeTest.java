/*
 * Robolectric tests for the home screen: each test starts the app through TestSupport, builds
 * MainActivity with the notification permission already granted, then clicks views by id and
 * checks which screen, permission request or dialog follows. The click helper runs the main looper
 * after a click and reads the next started intent from the activity's shadow, which also removes
 * it from the shadow's queue, so each intent is checked once and later checks see only newer
 * starts. Together the tests cover settings, recent files, the speech reader behind the engine
 * data check, the rating dialog, storage permission for my files, the offline buy dialog and exit
 * on a second back press.
 */
package com.b01t.textreader.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.activities.RecentFilesActivity;
import com.b01t.textreader.activities.SettingActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Home's cards open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private Application app;
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // Granted before the activity is built, so MainActivity starts with this permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the class name for an explicit intent, the action for one without a component (as
     * with a permission request), or null when nothing was started; idling the main looper first
     * lets work that a click posts run before the check.
     */
    private String click(int id) {
        home.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }

    @Test
    public void cardsOpenTheirScreens() {
        // the engine that only counted the installed engines is released
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertEquals(SettingActivity.class.getName(), click(R.id.ivEnd));
        assertEquals(RecentFilesActivity.class.getName(), click(R.id.llResentFile));

        // the reader opens only once the engine's data check passes
        ComponentName checker = new ComponentName("com.example.tts", "com.example.tts.Check");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(checker);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(checker, filter);
        home.findViewById(R.id.ivAddNewFile).performClick();
        Intent check = shadowOf(home).getNextStartedActivity();
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // RESULT_CANCELED is 0, not CHECK_VOICE_DATA_PASS (1), so the reader must not start.
        shadowOf(home).receiveResult(check, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ivAddNewFile).performClick();
        // The second check is answered with the pass code, which must lead to the reader.
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        assertEquals(TextToSpeechActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.ivOpenOptions).performClick();
        // The options card opens the rate dialog, recognised by its rating view.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate.findViewById(R.id.ratingView));
    }

    @Test
    public void myFilesAsksForStorageFirst() {
        // Without storage permission the card yields a permission request; its requestCode 1113 is
        // the one the grant callback below must carry.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", click(R.id.llMyFile));
        assertEquals(1113, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PERMISSION_GRANTED; the callback is called by hand because the shadow
        // records the request but does not answer it.
        home.onRequestPermissionsResult(1113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        assertEquals(MyFileActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineBuyShowsInternetDialogAndBackTwiceExits() {
        // A null active network makes the device look offline.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.ivInApp).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.ncvClose));

        // The first back press leaves the activity running; only the second one finishes it.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
