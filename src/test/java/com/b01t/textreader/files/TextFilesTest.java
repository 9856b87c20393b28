/*
 * Drives the Text tab of My files, which is the tab shown when the screen opens, over files in the
 * "Text Files" folder and their DAO entries. The tests check that a tap opens the reader on a
 * file's id with Update offered. They also check that a rename keeps ".txt" and the contents, that
 * two selected files are shared in one intent through the provider, and that deletes remove files,
 * rows and entries. Ordering and selection toggles get tests of their own.
 */
package com.b01t.textreader.files;

import static com.b01t.textreader.files.FilesSupport.click;
import static com.b01t.textreader.files.FilesSupport.open;
import static com.b01t.textreader.files.FilesSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MyFileActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.db.dao.AppDao;
import app.db.entity.SavedFileEntity;
import app.ui.dialog.StorageConstants;

@RunWith(RobolectricTestRunner.class)
public class TextFilesTest {
    private Application app;
    private AppDao dao;
    private File folder;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        FilesSupport.prepare();
        dao = AppDatabase.getInstance(app).getAppDao();
        folder = new File(StorageConstants.getAppDataFolder(), "Text Files");
    }

    /**
     * Writes the file and stores its text and a fixed date string of "1000" in the DAO.
     */
    private void save(String name, String text) throws Exception {
        FilesSupport.write(folder, name, text);
        dao.insertSavedTextFile(new SavedFileEntity(name, text, "1000", folder.getPath()));
    }

    @Test
    public void savedFilesListedOpenedRenamedSharedAndDeleted() throws Exception {
        save("a.txt", "Alpha text");
        save("b.txt", "Beta text");
        // An entry without a file; the DAO count of 2 below shows that opening the screen drops
        // it.
        dao.insertSavedTextFile(new SavedFileEntity("gone.txt", "x", "1000", folder.getPath()));

        MyFileActivity screen = FilesSupport.openMyFiles();
        RecyclerView rv = screen.findViewById(R.id.rvMyFile);
        assertEquals(2, dao.getAllSavedTextFiles().size());
        assertEquals(2, rv.getAdapter().getItemCount());

        click(screen.ivMoreOptions);
        // With nothing selected, more options turns the text list preference off and uses a grid.
        assertFalse(AppPref.getInstance(app).getValue("IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST", true));
        assertTrue(rv.getLayoutManager() instanceof GridLayoutManager);

        // a tap opens the reader on that file, with Update offered
        click(row(rv, "b.txt"));
        Intent read = shadowOf(screen).getNextStartedActivity();
        // b.txt was saved second, so it is DAO entry 1.
        int id = dao.getAllSavedTextFiles().get(1).fileId;
        // The extra carries the entry's int id, despite its name.
        assertEquals(id, read.getIntExtra("OPEN_FILED_URI", -1));
        TextToSpeechActivity reader = open(TextToSpeechActivity.class, read);
        assertEquals("Beta text", ((EditText) reader.findViewById(R.id.edtTextToSpeech)).getText().toString());
        click(reader.findViewById(R.id.ivOptionMenu));
        // The reader's option dialog offers Update because it was opened on a saved file.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tvUpdate).getVisibility());

        // one selected: the popup renames file and row, .txt kept
        FilesSupport.renameFromPopup(screen, rv, "a.txt", "Alpha2");
        assertFalse(new File(folder, "a.txt").exists());
        // Renaming moves the file with its contents intact.
        assertEquals("Alpha text", new String(Files.readAllBytes(new File(folder, "Alpha2.txt").toPath())));
        assertEquals("Alpha2.txt", dao.getAllSavedTextFiles().get(0).fileName);

        // two selected: shared through the provider
        row(rv, "Alpha2.txt").performLongClick();
        // In selection mode a tap adds the row to the selection instead of opening it.
        click(row(rv, "b.txt"));
        // With two files selected, more options starts the share directly, with no popup and no
        // chooser.
        click(screen.ivMoreOptions);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        // The order of the URIs is not checked, only that both files are in the list.
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        List<String> shared = new ArrayList<>();
        for (Uri uri : uris) shared.add(uri.toString());
        assertTrue(shared.contains("content://com.b01t.textreader.provider/text_files/Alpha2.txt"));
        assertTrue(shared.contains("content://com.b01t.textreader.provider/text_files/b.txt"));

        // select all, delete: files and rows gone, count in the toast
        row(rv, "b.txt").performLongClick();
        click(screen.ncvSelectionAllIcon);
        click(screen.ncvDeleteSelection);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        assertEquals(0, folder.list().length);
        assertEquals(0, dao.getAllSavedTextFiles().size());
        // The deleted count, 2, comes before the message.
        assertEquals("2" + app.getString(R.string.file_delete_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressDeselectsAndDeleteTakesTheChosenFile() throws Exception {
        save("a.txt", "Alpha text");
        save("b.txt", "Beta text");
        MyFileActivity screen = FilesSupport.openMyFiles();
        RecyclerView rv = screen.findViewById(R.id.rvMyFile);

        // a long press on the only selected file leaves selection mode
        row(rv, "a.txt").performLongClick();
        row(rv, "a.txt").performLongClick();
        assertEquals(View.GONE, screen.ncvDeleteSelection.getVisibility());

        row(rv, "b.txt").performLongClick();
        // Only b.txt is selected, so a.txt, its file and its entry must survive.
        click(screen.ncvDeleteSelection);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        assertFalse(new File(folder, "b.txt").exists());
        assertTrue(new File(folder, "a.txt").exists());
        assertEquals("a.txt", dao.getAllSavedTextFiles().get(0).fileName);
        assertEquals(1, rv.getAdapter().getItemCount());
    }

    @Test
    public void newestFirstAfterTabVisitsAndADelete() throws Exception {
        save("a.txt", "Alpha text");
        save("b.txt", "Beta text");
        // All three share the date "1000", so the newest-first order below follows the order of
        // saving.
        save("c.txt", "Gamma text");
        MyFileActivity screen = FilesSupport.openMyFiles();
        RecyclerView rv = screen.findViewById(R.id.rvMyFile);
        // A visit to the Audio tab and back must not disturb the order.
        screen.tabLayout.getTabAt(1).select();
        screen.tabLayout.getTabAt(0).select();
        TestSupport.settle();
        assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), FilesSupport.names(rv));

        row(rv, "b.txt").performLongClick();
        click(screen.ncvDeleteSelection);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        // Deleting the middle file keeps the remaining order.
        assertEquals(Arrays.asList("c.txt", "a.txt"), FilesSupport.names(rv));
    }
}
