/*
 * Checks the daily reminder from start to end under Robolectric. Opening home enqueues one
 * WorkManager job tagged with the worker's class name. The test then finds the matching
 * JobScheduler entry and starts SystemJobService itself rather than waiting out the delay. It
 * polls until the notification is posted and then fires the notification's content intent. The JVM
 * default time zone is changed inside the test and put back in tearDown.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.background.systemjob.SystemJobService;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.SplashActivity;
import com.b01t.textreader.notification.workmanager.NotificationWorkStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** Home schedules the reminder; when its job is due WorkManager runs it, and the notification opens the splash. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private Application app;
    /**
     * Read when JUnit builds the instance for each test, before the test changes the default, so
     * tearDown can restore it.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        // WorkManager and its start-up outlive a test: drop them so this test's app starts its own
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        app = TestSupport.startApp();
        // Granted up front so posting the reminder is not held back by the notification
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void homeSchedulesReminderThatOpensSplash() throws Exception {
        // Home opens at 22:00 (a time zone where it is 22:00 now): the reminder waits for 9:00
        long hour = 3600000L;
        // The offset is floorMod(10h − now, 24h) − 12h, so local time now + offset is 22:00 and
        // the offset stays within ±12h. For example, at 05:00 UTC floorMod gives 5h, the offset is
        // −7h and local time is 22:00 of the day before.
        TimeZone.setDefault(new SimpleTimeZone((int) (Math.floorMod(10 * hour - Calendar.getInstance().getTimeInMillis(), 24 * hour) - 12 * hour), "evening"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // getWorkInfosByTag returns a future, and get() blocks until WorkManager answers.
        List<WorkInfo> works = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorkStart.class.getName()).get();
        assertEquals(1, works.size());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());

        // the host: JobScheduler starts WorkManager's job when its delay is over
        JobInfo job = null;
        // The last pending job served by SystemJobService is kept; if none matches, job stays null
        // and the latency check below throws.
        for (JobInfo pending : app.getSystemService(JobScheduler.class).getAllPendingJobs()) {
            if (pending.getService().getClassName().equals(SystemJobService.class.getName())) {
                job = pending;
            }
        }
        // From 22:00 to 9:00 is 11 hours; the 120000 ms tolerance allows for the seconds past
        // 22:00 and the time the test has run since the zone was set.
        assertEquals(11 * hour, job.getMinLatencyMillis(), 120000);
        // Only the job id and extras are filled in, since they are what identifies the work to
        // WorkManager; the other arguments stay null, zero or false.
        Robolectric.buildService(SystemJobService.class).create().get().onStartJob(
                new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null));
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // The worker runs off the main thread, so the test polls up to 100 × 100 ms = 10 s and
        // idles the main looper each round so that posted callbacks run.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(1001) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification reminder = shadowOf(manager).getNotification(1001);
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.reminder_notification_text), reminder.extras.getString(Notification.EXTRA_TEXT));

        // Sending the PendingIntent starts the activity, and the shadow records it for
        // getNextStartedActivity.
        reminder.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("launchedFromNotif", false));
    }
}
