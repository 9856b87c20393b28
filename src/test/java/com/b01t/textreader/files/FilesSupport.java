package com.b01t.textreader.files;

import static com.b01t.textreader.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.MyFileActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The way in from Home's cards, and the screens' AsyncTasks run as on a device: every task queued
 * so far does its background part before the main thread handles any result.
 */
final class FilesSupport {
    /** FileProvider's roots read afresh (its static cache outlives a test), the storage and the task queue. */
    static void prepare() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        TestSupport.queueTasks();
    }

    /** A tap, then the screen settles (ButterKnife takes one click per main-loop turn). */
    static void click(View view) {
        view.performClick();
        settle();
    }

    /** Home, its notification permission granted earlier (so no request of its own is pending). */
    static MainActivity home() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Home's My files card; the system asks for storage access (1113), the user grants it. */
    static MyFileActivity openMyFiles() {
        MainActivity main = home();
        click(main.findViewById(R.id.llMyFile));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(1113, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(1113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        return open(MyFileActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** Picks an entry of the popup menu shown last. */
    static void choosePopupItem(String title) {
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        while (!(list instanceof ListView)) list = ((ViewGroup) list).getChildAt(0);
        ListView menu = (ListView) list;
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().equals(title)) menu.performItemClick(null, i, i);
        settle();
    }

    /** Selects the row named from, and renames it to to through the more-options popup. */
    static void renameFromPopup(MyFileActivity screen, RecyclerView rv, String from, String to) {
        row(rv, from).performLongClick();
        click(screen.ivMoreOptions);
        choosePopupItem("Rename");
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.edtFileName)).setText(to);
        click(rename.findViewById(R.id.tvAllow));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle();
        return activity;
    }

    /** The shown row whose name is name. */
    static View row(RecyclerView rv, String name) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(R.id.tvFileName);
            if (tv.getText().toString().equals(name)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** The shown rows' names, top to bottom. */
    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvFileName)).getText().toString());
        return names;
    }

    static void write(File folder, String name, String text) throws Exception {
        try (FileWriter w = new FileWriter(new File(folder, name))) {
            w.write(text);
        }
    }
}
