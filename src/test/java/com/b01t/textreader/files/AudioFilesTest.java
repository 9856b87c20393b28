/*
 * Drives the Audio tab of My files end to end under Robolectric, with audio files written to the
 * app's "Audio Files" folder and listed in the database. Each test opens the screen through Home
 * with storage access granted, selects tab 1 and settles the main loop before reading the list.
 * The tests then act through taps, long presses, popups and dialogs, and check the folder, the DAO
 * and the shown rows. The checks cover the content URIs a play or share sends, extension-keeping
 * renames, deletes, newest-first order, and a reload that drops rows whose file is gone.
 */
package com.b01t.textreader.files;

import static com.b01t.textreader.TestSupport.settle;
import static com.b01t.textreader.files.FilesSupport.click;
import static com.b01t.textreader.files.FilesSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.dao.AppDao;
import app.db.entity.AudioFile;
import app.db.entity.SavedFileEntity;
import app.ui.dialog.StorageConstants;

@RunWith(RobolectricTestRunner.class)
public class AudioFilesTest {
    /**
     * The application started for each test, used for preferences and string resources.
     */
    private Application app;
    /**
     * DAO of the shared app database, used both to seed entries and to read back what the screen
     * changed.
     */
    private AppDao dao;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        FilesSupport.prepare();
        dao = AppDatabase.getInstance(app).getAppDao();
        // The folder the screen lists and the provider serves; files written here must match the
        // DAO's path for a row to show.
        folder = new File(StorageConstants.getAppDataFolder(), "Audio Files");
    }

    /**
     * Saves a real file and its DAO entry together, as the app does; an entry without its file is
     * not listed.
     */
    private void save(String name) throws Exception {
        FilesSupport.write(folder, name, "RIFF");
        dao.insertAudioFile(new AudioFile(name, 1000L, folder.getPath()));
    }

    @Test
    public void audioFilesListedPlayedRenamedSharedAndDeleted() throws Exception {
        save("one.wav");
        save("two.mp3");
        // An entry whose file was never written; the DAO count of 2 that follows shows that
        // loading the tab removes it from the database too.
        dao.insertAudioFile(new AudioFile("gone.wav", 1000L, folder.getPath()));

        MyFileActivity screen = FilesSupport.openMyFiles();
        screen.tabLayout.getTabAt(1).select();
        settle();
        RecyclerView rv = screen.findViewById(R.id.rvMyAudioFile);
        assertEquals(2, dao.getAllAudioFiles().size());
        assertEquals(2, rv.getAdapter().getItemCount());

        // With nothing selected, more options switches the layout: the list preference turns false
        // and the grid is used.
        click(screen.ivMoreOptions);
        assertFalse(AppPref.getInstance(app).getValue("IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST", true));
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);

        // a tap plays the file in a player through the provider
        click(row(rv, "one.wav"));
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        assertEquals(Uri.parse("content://com.b01t.textreader.provider/audio_files/one.wav"), play.getData());

        // one selected: rename keeps the extension, on disk and in the row
        FilesSupport.renameFromPopup(screen, rv, "two.mp3", "intro");
        assertFalse(new File(folder, "two.mp3").exists());
        assertTrue(new File(folder, "intro.mp3").exists());
        // The renamed entry keeps its place in the DAO list, index 1, because it was saved second.
        assertEquals("intro.mp3", dao.getAllAudioFiles().get(1).fileName);

        // share, chosen in the chooser
        row(rv, "intro.mp3").performLongClick();
        click(screen.ivMoreOptions);
        FilesSupport.choosePopupItem("Share");
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // Share is wrapped in a chooser; the real send intent is the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.b01t.textreader.provider/audio_files/intro.mp3"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        // select all, delete
        row(rv, "one.wav").performLongClick();
        click(screen.ncvSelectionAllIcon);
        click(screen.ncvDeleteSelection);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        assertEquals(0, folder.list().length);
        assertEquals(0, dao.getAllAudioFiles().size());
        // The toast puts the count of deleted files, 2 here, before the message text.
        assertEquals("2" + app.getString(R.string.file_delete_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newestFirstAfterADelete() throws Exception {
        // Dates rise by one per file, so Bedtime.wav at 1002 is the newest and Chapter.wav at 1000
        // the oldest.
        long date = 1000L;
        for (String name : new String[]{"Chapter.wav", "Headlines.wav", "Bedtime.wav"}) {
            FilesSupport.write(folder, name, "RIFF");
            dao.insertAudioFile(new AudioFile(name, date++, folder.getPath()));
        }
        MyFileActivity screen = FilesSupport.openMyFiles();
        screen.tabLayout.getTabAt(1).select();
        settle();
        RecyclerView rv = screen.findViewById(R.id.rvMyAudioFile);
        // Newest first, shown top to bottom.
        assertEquals(Arrays.asList("Bedtime.wav", "Headlines.wav", "Chapter.wav"), FilesSupport.names(rv));

        row(rv, "Chapter.wav").performLongClick();
        click(screen.ncvDeleteSelection);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        // Deleting the oldest file leaves the other two in the same newest-first order.
        assertEquals(Arrays.asList("Bedtime.wav", "Headlines.wav"), FilesSupport.names(rv));
    }

    @Test
    public void renameReloadDropsARowWhoseFileWentMissing() throws Exception {
        save("one.wav");
        save("two.wav");
        MyFileActivity screen = FilesSupport.openMyFiles();
        screen.tabLayout.getTabAt(1).select();
        settle();
        RecyclerView rv = screen.findViewById(R.id.rvMyAudioFile);
        // another app removes one file; the reload after renaming the other leaves it out
        assertTrue(new File(folder, "one.wav").delete());
        // The rename triggers a reload, and the reload is what notices that one.wav is missing.
        FilesSupport.renameFromPopup(screen, rv, "two.wav", "intro");
        assertEquals(Arrays.asList("intro.wav"), FilesSupport.names(rv));
        // The reload drops the stale DAO entry as well as its row.
        assertEquals(1, dao.getAllAudioFiles().size());
    }

    @Test
    public void moreOptionsOnTheAudioTabWithNoAudioFiles() throws Exception {
        File texts = new File(StorageConstants.getAppDataFolder(), "Text Files");
        FilesSupport.write(texts, "a.txt", "Alpha");
        // A text file gives the Text tab content while the Audio tab has none.
        dao.insertSavedTextFile(new SavedFileEntity("a.txt", "Alpha", "1000", texts.getPath()));
        // the Audio tab is picked while the lists still load
        List<Runnable> loads = new ArrayList<>();
        // AsyncTasks are only collected here, so the tab switch happens before any list has
        // loaded.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        MyFileActivity screen = FilesSupport.openMyFiles();
        screen.tabLayout.getTabAt(1).select();
        // Later tasks run at once; the collected loads then run in the order they were queued.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        loads.forEach(Runnable::run);
        settle();
        // More options stays visible on the Audio tab even with no audio rows.
        assertEquals(View.VISIBLE, screen.ncvMoreOptions.getVisibility());
        click(screen.ivMoreOptions);
        assertTrue(((RecyclerView) screen.findViewById(R.id.rvMyAudioFile)).getLayoutManager() instanceof GridLayoutManager);
    }
}
