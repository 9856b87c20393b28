package com.b01t.textreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import com.b01t.textreader.activities.BaseActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.AutoSpeakService;
import com.b01t.textreader.service.TextToSpeakService;
import java.lang.reflect.Field;
import com.common.module.storage.AppPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ui.dialog.StorageConstants;
import models.SampleText;

/**
 * Plays the host's part at the start of each test: Android creates the manifest's content
 * providers (WorkManager's and Firebase's start-up) when the process starts, Robolectric does
 * not; and the app's singletons and library statics outlive a Robolectric test, so their state is
 * reset.
 */
public final class TestSupport {
    private static final List<Runnable> tasks = new ArrayList<>();

    private TestSupport() {
    }

    public static Application startApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
        }
        // ButterKnife's click debouncing re-enables clicks from a posted runnable that a test's end drops
        Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        // addExternalDir's root is kept from the first test that used it, with that test's files
        ReflectionHelpers.setStaticField(ShadowEnvironment.class, "tmpExternalFilesDirBase", null);
        // the app's own statics: the services' instances and engine, the language lists, the text Recent files hands over
        TextToSpeakService.instance = null;
        ReflectionHelpers.setStaticField(TextToSpeakService.class, "tts", null);
        AutoSpeakService.instance = null;
        ReflectionHelpers.setStaticField(BaseActivity.class, "startedScreens", 0);
        StorageConstants.localeDisplayNames.clear();
        StorageConstants.supportedLocales.clear();
        SampleText.text = null;
        AppPref.getInstance(app).clear();
        AppDatabase.getInstance(app).clearAllTables();
        return app;
    }

    /** The device's shared storage (getExternalMediaDirs), and AsyncTasks wait for settle() as on a device. */
    public static void queueTasks() {
        ShadowEnvironment.addExternalDir("storage");
        tasks.clear();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    /** Every task queued so far does its background part before the main thread handles any result. */
    public static void settle() {
        do {
            while (!tasks.isEmpty()) tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        } while (!tasks.isEmpty());
    }

    /** An installed engine that answers the TTS service intent. */
    public static void installEngine(String engine) {
        ServiceInfo info = new ServiceInfo();
        info.packageName = engine;
        info.name = engine + ".Engine";
        info.nonLocalizedLabel = engine;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = engine;
        // a Samsung phone: its own engine is the system one and comes first
        info.applicationInfo.flags = engine.equals("com.samsung.SMT") ? ApplicationInfo.FLAG_SYSTEM : 0;
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addOrUpdateService(info);
        IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packages).addIntentFilterForService(info.getComponentName(), filter);
    }

    /** Android's part: the activity manager lists these services as running. */
    public static void running(Class<?>... services) {
        List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
        for (Class<?> service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
            list.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(list);
    }
}
