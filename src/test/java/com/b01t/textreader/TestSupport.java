package com.b01t.textreader;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.b01t.textreader.roomdatabase.AppDatabase;
import java.lang.reflect.Field;
import com.common.module.storage.AppPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the host's part at the start of each test: Android creates the manifest's content
 * providers (WorkManager's and Firebase's start-up) when the process starts, Robolectric does
 * not; and the app's singletons and library statics outlive a Robolectric test, so their state is
 * reset.
 */
public final class TestSupport {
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
        AppPref.getInstance(app).clear();
        AppDatabase.getInstance(app).clearAllTables();
        return app;
    }
}
