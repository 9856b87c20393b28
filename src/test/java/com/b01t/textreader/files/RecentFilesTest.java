/*
 * Drives the Recent files screen, opened from Home's recent card, over entries seeded straight
 * into the DAO. A single test walks through the main flow. A tap opens the reader, and the row is
 * updated when the reader returns. Renaming through a row's edit icon refuses a name already in
 * use. The back icon first leaves selection mode, and then select all and delete empty both the
 * list and the DAO.
 */
package com.b01t.textreader.files;

import static com.b01t.textreader.TestSupport.settle;
import static com.b01t.textreader.files.FilesSupport.click;
import static com.b01t.textreader.files.FilesSupport.open;
import static com.b01t.textreader.files.FilesSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.RecentFilesActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.db.dao.AppDao;
import app.db.entity.RecentFile;

@RunWith(RobolectricTestRunner.class)
public class RecentFilesTest {
    private AppDao dao;

    @Before
    public void setUp() throws Exception {
        Application app = TestSupport.startApp();
        FilesSupport.prepare();
        dao = AppDatabase.getInstance(app).getAppDao();
    }

    /**
     * Text of the view with the given id in the shown row at the given position, counted from the
     * top.
     */
    private static String shown(RecyclerView rv, int position, int id) {
        return ((TextView) rv.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void recentFilesListedOpenedRenamedAndDeleted() throws Exception {
        dao.insertResentFile(new RecentFile("First", "first text", 1L));
        dao.insertResentFile(new RecentFile("Second", "second text", 2L));
        // The DAO lists First before Second at this point, so index 0 gives First's id.
        int firstId = dao.getAllResentFiles().get(0).fileId;

        MainActivity main = FilesSupport.home();
        click(main.findViewById(R.id.llResentFile));
        RecentFilesActivity screen = open(RecentFilesActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView rv = screen.findViewById(R.id.rvFiles);
        // The later time, 2, puts Second at the top.
        assertEquals("Second", shown(rv, 0, R.id.tvFileName));
        assertEquals("second text", shown(rv, 0, R.id.tvFileText));

        // a tap opens the reader on that text; leaving it updates that row
        click(row(rv, "First"));
        Intent read = shadowOf(screen).getNextStartedActivity();
        // The reader gets the entry's id under this extra, not its text.
        assertEquals(firstId, read.getIntExtra("ID_FOR_PASS_RESENT_FILE_IN_INTENT", -1));
        TextToSpeechActivity reader = open(TextToSpeechActivity.class, read);
        EditText text = reader.findViewById(R.id.edtTextToSpeech);
        assertEquals("first text", text.getText().toString());
        text.setText("first text edited");
        reader.onBackPressed();
        // The reader returns with RESULT_CANCELED, yet the list still reloads and shows the edit.
        shadowOf(screen).receiveResult(read, Activity.RESULT_CANCELED, null);
        settle();
        // Editing moved First to the top, above Second.
        assertEquals("First", shown(rv, 0, R.id.tvFileName));
        assertEquals("first text edited", shown(rv, 0, R.id.tvFileText));

        // rename through the edit icon; a name in use is refused
        click(row(rv, "Second").findViewById(R.id.ivEditFile));
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edtFileName);
        name.setText("First");
        click(rename.findViewById(R.id.tvAllow));
        // A name already used by another entry keeps the dialog open and changes nothing.
        assertTrue(rename.isShowing());
        name.setText("Renamed");
        click(rename.findViewById(R.id.tvAllow));
        // Row 1 is the former Second, still below First.
        assertEquals("Renamed", shown(rv, 1, R.id.tvFileName));
        assertEquals("Renamed", dao.getAllResentFiles().get(0).fileName);

        // the back icon first leaves selection mode; then select all, delete
        row(rv, "First").performLongClick();
        // With a selection active, the back icon only clears it: the delete icon hides and the
        // screen stays open.
        click(screen.findViewById(R.id.ivBackFromResentFile));
        assertEquals(View.GONE, screen.findViewById(R.id.ivDeleteSelection).getVisibility());
        assertFalse(screen.isFinishing());
        row(rv, "First").performLongClick();
        click(screen.findViewById(R.id.ivSelectionAllIcon));
        click(screen.findViewById(R.id.ivDeleteSelection));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tvAllow));
        assertEquals(0, dao.getAllResentFiles().size());
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
