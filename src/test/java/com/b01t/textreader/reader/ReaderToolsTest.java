/*
 * Exercises the reader screen's tools through taps and intents: find, undo and redo, share, save
 * and update, audio export, file import, and the recent-file rows kept on leaving. Every tap first
 * waits out the reader's 1.5 s click guard, then settle() runs the queued AsyncTasks and
 * main-looper work, because setUp switches tasks to queued mode. Results are checked in the Room
 * DAO, on disk, on the last ShadowTextToSpeech, and in the latest shown dialog. Each test opens
 * its own reader through open(), which also stores the controller and activity that menu(), pick()
 * and played() rely on.
 */
package com.b01t.textreader.reader;

import static com.b01t.textreader.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream;
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import app.db.dao.AppDao;
import app.db.entity.AudioFile;
import app.db.entity.CustomRule;
import app.db.entity.RecentFile;
import app.db.entity.SavedFileEntity;
import app.ui.dialog.StorageConstants;
import models.SampleText;

/**
 * The reader's edit tools, save, audio export, import and recent-file bookkeeping, opened with the
 * intents Home, My files and Recent files send; ShadowTextToSpeech is the engine, and AsyncTasks
 * run when settle() lets them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderToolsTest {
    private Application app;
    private ActivityController<TextToSpeechActivity> reader;
    private TextToSpeechActivity activity;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.startApp();
        // Tasks stay queued until settle() runs them, so tests can inspect dialogs shown while an
        // import or export is in progress.
        TestSupport.queueTasks();
    }

    /** Opens the reader with the intent the sender uses. */
    private EditText open(Intent intent) {
        // setup() runs the activity through create, start, resume and visible, so the editor is
        // laid out and the intent extras have been read.
        reader = Robolectric.buildActivity(TextToSpeechActivity.class, intent).setup();
        activity = reader.get();
        return activity.findViewById(R.id.edtTextToSpeech);
    }

    /** Taps a view after the reader's 1.5 s click guard has passed. */
    private void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        view.performClick();
        settle();
    }

    /** Taps a row of the reader's bottom sheet. */
    private void menu(int id) {
        tap(activity.findViewById(R.id.ivOptionMenu));
        // The bottom sheet is the latest dialog, so the row is looked up in it rather than in the
        // activity.
        tap(ShadowDialog.getLatestDialog().findViewById(id));
    }

    /** Colour of the last background span over the match at start. */
    private int mark(EditText editor, int start) {
        // Only spans touching the first character of the match are fetched; the last one returned
        // is taken as the match's current colour.
        BackgroundColorSpan[] spans = editor.getText().getSpans(start, start + 1, BackgroundColorSpan.class);
        return spans[spans.length - 1].getBackgroundColor();
    }

    @Test
    public void editTools() {
        EditText editor = open(new Intent(app, TextToSpeechActivity.class));
        // Two separate appends give two undo steps, so undo removes only " Fish." and redo brings
        // it back.
        editor.getText().append("Red fish, blue");
        editor.getText().append(" Fish.");
        tap(activity.findViewById(R.id.ivUndo));
        assertEquals("Red fish, blue", editor.getText().toString());
        tap(activity.findViewById(R.id.ivRedo));
        assertEquals("Red fish, blue Fish.", editor.getText().toString());

        menu(R.id.tvFind);
        EditText query = activity.findViewById(R.id.edtSearchText);
        // The search is case-insensitive: "Fish" marks both "fish" at 4 and "Fish" at 15 in "Red
        // fish, blue Fish." with the faint colour.
        query.setText("Fish");
        int faint = app.getColor(R.color.colorBlueTransparent), found = app.getColor(R.color.colorBlueFound);
        assertEquals(2, editor.getText().getSpans(0, editor.length(), BackgroundColorSpan.class).length);
        assertEquals(faint, mark(editor, 4));
        assertEquals(faint, mark(editor, 15));
        // previous from the first match wraps to the last; next walks on and wraps to the first
        tap(activity.findViewById(R.id.ivMoveAtPreviousFoundWord));
        assertEquals(found, mark(editor, 15));
        // The query is retyped in lower case, and next still finds the same two matches, walking
        // 4, 15, then wrapping back to 4.
        query.setText("fish");
        View next = activity.findViewById(R.id.ivMoveAtNextFoundWord);
        tap(next);
        assertEquals(found, mark(editor, 4));
        tap(next);
        assertEquals(found, mark(editor, 15));
        assertEquals(faint, mark(editor, 4));
        tap(next);
        assertEquals(found, mark(editor, 4));
        assertEquals(faint, mark(editor, 15));
        tap(activity.findViewById(R.id.ivCloseSearchView));
        assertEquals(View.GONE, activity.findViewById(R.id.llSearchScreenToolBar).getVisibility());
        // Closing search hides its toolbar and removes every background span from the editor text.
        assertEquals(0, editor.getText().getSpans(0, editor.length(), BackgroundColorSpan.class).length);

        menu(R.id.tvShareText);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent, which carries the whole editor text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Red fish, blue Fish.", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void saveAndUpdate() throws Exception {
        // Writing into the app data folder needs this permission to be granted first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EditText editor = open(new Intent(app, TextToSpeechActivity.class));
        editor.setText("first draft");
        menu(R.id.tvSave);
        SavedFileEntity row = dao().getAllSavedTextFiles().get(0);
        File folder = new File(StorageConstants.getAppDataFolder(), "Text Files");
        File file = new File(folder, row.fileName);
        // Saved name follows Text_<something>.txt and is stored in the Text Files folder; the
        // row's content and the file on disk must match the editor text.
        assertTrue(row.fileName, row.fileName.matches("Text_.+\\.txt"));
        assertEquals(folder.getPath(), row.filePath);
        assertEquals("first draft", row.fileContent);
        assertEquals("first draft", read(file));

        // Registered receivers are counted before the second reader opens; after that reader is
        // destroyed the count must be back, so it unregisters all it registered.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        // The same extras My files sends: the saved row id, its name, and the flag marking that
        // another screen opened the reader.
        editor = open(new Intent(app, TextToSpeechActivity.class).putExtra("OPEN_FILED_URI", row.fileId)
                .putExtra("FILE_NAME_FROM_SAVED_FILE", row.fileName)
                .putExtra(StorageConstants.comeFromKey, StorageConstants.otherActivityKey));
        assertEquals("first draft", editor.getText().toString());
        editor.setText("second draft");
        menu(R.id.tvUpdate);
        assertEquals("second draft", read(file));
        assertEquals("second draft", dao().getSavedTextFileById(row.fileId).fileContent);
        // Update rewrites the existing file and row instead of adding a second one, then finishes
        // the reader.
        assertEquals(1, dao().getAllSavedTextFiles().size());
        assertTrue(activity.isFinishing());
        reader.pause().stop().destroy();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void exportAudio() {
        // Google's engine, the phone's default of three, speaks English (United Kingdom), the language
        // stored in voice settings for the system-default entry that follows the three engines
        TestSupport.installEngine("com.google.android.tts");
        TestSupport.installEngine("com.example.tts");
        TestSupport.installEngine("com.example.voices");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.google.android.tts");
        // Index 3 is past the three installed engines, the entry that follows the phone's default
        // engine, here Google's.
        AppPref.getInstance(app).setValue("SELECTED_SPEECH_ENGINES", 3);
        ShadowTextToSpeech.addLanguageAvailability(Locale.UK);
        Voice british = new Voice("en-gb-x", Locale.UK, 400, 200, false, null);
        ShadowTextToSpeech.addVoice(british);
        AppPref.getInstance(app).setValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
        AppPref.getInstance(app).setValue("SPEECH_RATE", 15);
        AppPref.getInstance(app).setValue("SPEECH_PITCH", 8);
        // a rule's words are plain text, not a pattern
        dao().insertRule(new CustomRule(":(", "sadly", 1L));
        open(new Intent(app, TextToSpeechActivity.class)).setText("Read me :(");
        File folder = new File(StorageConstants.getAppDataFolder(), "Audio Files");
        tap(activity.findViewById(R.id.ivOptionMenu));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The export row is opened before choosing MP3, both from the same sheet.
        tap(sheet.findViewById(R.id.ncvOption));
        tap(sheet.findViewById(R.id.tvMp3));
        // the first export asks for storage, and goes on once it is granted
        engineReady();
        assertEquals(1113, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PERMISSION_GRANTED; delivering it resumes the export, which creates a
        // new engine, hence the second engineReady().
        activity.onRequestPermissionsResult(1113, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{0});
        ShadowTextToSpeech engine = engineReady();
        AudioFile row = dao().getAllAudioFiles().get(0);
        assertTrue(row.fileName, row.fileName.matches("Audio_.+\\.mp3"));
        assertEquals(folder.getPath(), row.filePath);
        // Audio goes to Audio Files/Audio_<something>.mp3, the same path as the row, with the rule
        // applied, UK language, British voice, and rate 15 and pitch 8 scaled to 150 and 80.
        assertEquals(new File(folder, row.fileName), engine.getLastSynthesizeToFile());
        assertEquals("Read me sadly", engine.getLastSynthesizeToFileText());
        assertEquals(Locale.UK, engine.getCurrentLanguage());
        assertEquals(british, engine.getCurrentVoice());
        Bundle params = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        assertEquals(150, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        assertEquals(80, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));

        tap(activity.findViewById(R.id.ivOptionMenu));
        sheet = ShadowDialog.getLatestDialog();
        tap(sheet.findViewById(R.id.ncvOption));
        tap(sheet.findViewById(R.id.tvWav));
        engine = engineReady();
        // Choosing WAV stores 1 as the last export type; the newest row is at index 0, now a .wav.
        assertEquals(1, AppPref.getInstance(app).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1));
        row = dao().getAllAudioFiles().get(0);
        assertTrue(row.fileName, row.fileName.matches("Audio_.+\\.wav"));
        assertEquals(new File(folder, row.fileName), engine.getLastSynthesizeToFile());
        assertTrue(engine.getLastSynthesizeToFile().exists());

        // the choice is now the sheet's one-tap type
        tap(activity.findViewById(R.id.ivOptionMenu));
        sheet = ShadowDialog.getLatestDialog();
        // The sheet then labels its one-tap export with the WAV extension, and that tap adds a
        // third row in WAV.
        assertEquals(app.getString(R.string.wav_file_extension), ((TextView) sheet.findViewById(R.id.tvDefaultExportType)).getText().toString());
        tap(sheet.findViewById(R.id.ivExportAudioFile));
        engineReady();
        assertTrue(dao().getAllAudioFiles().get(0).fileName.endsWith(".wav"));
        assertEquals(3, dao().getAllAudioFiles().size());
    }

    @Test
    public void longTextShowsUnableDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Builds a 4000-character text of 'a' by replacing the NUL characters of a new char array.
        open(new Intent(app, TextToSpeechActivity.class)).setText(new String(new char[4000]).replace('\0', 'a'));
        menu(R.id.ivExportAudioFile);
        ShadowTextToSpeech engine = engineReady();
        // Text this long is refused: nothing is synthesized, no row is stored, and a dialog with
        // an OK button is shown.
        assertNull(engine.getLastSynthesizeToFileText());
        assertEquals(0, dao().getAllAudioFiles().size());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tvOk));
    }

    /** The speech engine reports that it is ready. */
    private ShadowTextToSpeech engineReady() {
        // Always the newest engine, since the export may create a new one for each attempt.
        ShadowTextToSpeech engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        engine.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // settle() runs the work queued after init, such as the synthesis task and its row insert.
        settle();
        return engine;
    }

    @Test
    public void importFiles() throws Exception {
        EditText editor = open(new Intent(app, TextToSpeechActivity.class));
        File txt = new File(app.getCacheDir(), "notes.txt");
        Files.write(txt.toPath(), "a\nb\n".getBytes(StandardCharsets.UTF_8));
        pick(txt);
        // A text file is loaded verbatim, trailing newline included.
        assertEquals("a\nb\n", editor.getText().toString());

        editor.setText("");
        pick(pdf(25));
        // The loading dialog is captured before settle() runs the page-reading task, so its final
        // state can be checked after.
        Dialog loading = ShadowDialog.getLatestDialog();
        settle();
        assertEquals(pages(1, 25), editor.getText().toString());
        // progress is the page number over the last page
        assertEquals("100.00%", ((TextView) loading.findViewById(R.id.tvPercentage)).getText().toString());
        assertFalse(loading.isShowing());

        editor.setText("");
        pick(pdf(30));
        // Thirty pages bring up a page-range dialog instead of importing at once; 25 pages did
        // not.
        Dialog range = ShadowDialog.getLatestDialog();
        settle();
        Spinner from = range.findViewById(R.id.spStartingIndex), to = range.findViewById(R.id.spEndingIndex);
        assertEquals("1", label(from, 0));
        // Position 3 of the start spinner is page 4; the end list is then rebuilt from page 4, so
        // its position 10 is page 4 + 10 = 14.
        from.setSelection(3);
        settle();
        to.setSelection(10);
        settle();
        assertEquals("4", label(from, 3));
        assertEquals("14", label(to, 10));
        tap(range.findViewById(R.id.tvAllow));
        assertEquals(pages(4, 14), editor.getText().toString());

        // the next import reads its own pages, not the range
        editor.setText("");
        pick(pdf(2));
        settle();
        assertEquals(pages(1, 2), editor.getText().toString());
    }

    /** The text the editor shows for pages from to to: [from]\n...[to]\n */
    private static String pages(int from, int to) {
        StringBuilder text = new StringBuilder();
        // Example: pages(4, 6) gives "[4]\n[5]\n[6]\n", matching how each PDF page's text reaches
        // the editor.
        for (int n = from; n <= to; n++) text.append('[').append(n).append("]\n");
        return text.toString();
    }

    private static String label(Spinner spinner, int position) {
        // Renders the adapter's row at position and reads its tvSpinnerItem text, the label the
        // user would see.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner).findViewById(R.id.tvSpinnerItem)).getText().toString();
    }

    @Test
    public void closeAndSkipEndTheImport() throws Exception {
        EditText editor = open(new Intent(app, TextToSpeechActivity.class));
        editor.setText("Now");
        pick(pdf(3));
        Dialog loading = ShadowDialog.getLatestDialog();
        // Closing the loading dialog ends the import; the editor still holds "Now", as read back
        // through play.
        tap(loading.findViewById(R.id.tvClose));
        assertFalse(loading.isShowing());
        assertEquals("Now", played());

        pick(pdf(30));
        // For 30 pages the loading dialog is second to last, under the range dialog; skipping the
        // range must dismiss both.
        loading = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        Dialog range = ShadowDialog.getLatestDialog();
        tap(range.findViewById(R.id.tvSkip));
        assertFalse(range.isShowing());
        assertFalse(loading.isShowing());
        assertEquals("Now", played());
    }

    @Test
    public void failedAndWorkerThreadPdfImports() throws Exception {
        EditText editor = open(new Intent(app, TextToSpeechActivity.class));
        editor.setText("Now");
        File broken = new File(app.getCacheDir(), "broken.pdf");
        Files.write(broken.toPath(), "not a pdf".getBytes(StandardCharsets.UTF_8));
        // A file that is not a PDF ends the import with the loading dialog dismissed and the
        // editor unchanged.
        pick(broken);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Now", played());

        // as on a device, the pages are read on a worker thread
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread worker = new Thread(task);
            worker.start();
            try {
                worker.join();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        editor.setText("");
        pick(pdf(3));
        settle();
        assertEquals(pages(1, 3), editor.getText().toString());
    }

    /** Taps play: the text the reader hands to the reading service. */
    private String played() {
        // The play tap starts the reading service; the text extra shows what the editor held.
        tap(activity.findViewById(R.id.ivPlay));
        return shadowOf(app).getNextStartedService().getStringExtra("EXTRA_PROCESS_TEXT");
    }

    /** The user picks the file in the document picker that the bottom sheet's Import opens. */
    private void pick(File file) {
        menu(R.id.tvImportFile);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // Returns the picker's result as a file Uri, as a document picker would for the chosen
        // file.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A PDF whose pages show [1], [2], ... */
    private File pdf(int pages) throws Exception {
        // PDFBox on Android needs its resource loader set up before a document with a standard
        // font can be written.
        PDFBoxResourceLoader.init(app);
        // Named by page count, so building the same count again overwrites the earlier file.
        File file = new File(app.getCacheDir(), pages + ".pdf");
        try (PDDocument doc = new PDDocument()) {
            for (int n = 1; n <= pages; n++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream text = new PDPageContentStream(doc, page)) {
                    text.beginText();
                    text.setFont(PDType1Font.HELVETICA, 12);
                    // Each page shows "[n]" once, near the top left, in 12-point Helvetica.
                    text.newLineAtOffset(72, 700);
                    text.showText("[" + n + "]");
                    text.endText();
                }
            }
            doc.save(file);
        }
        return file;
    }

    @Test
    public void recentBookkeeping() {
        open(new Intent(app, TextToSpeechActivity.class)).setText("First text");
        // Leaving the reader with text stores a recent row whose name starts "Text File  | " and
        // whose data is the text.
        tap(activity.findViewById(R.id.ivOpenOptions));
        RecentFile row = dao().getAllResentFiles().get(0);
        assertEquals("First text", row.fileData);
        assertTrue(row.fileName, row.fileName.startsWith("Text File  | "));

        fromRecent(row).setText("Edited text");
        // Leaving a reader opened from a recent row updates that row in place, keeping its id and
        // name.
        tap(activity.findViewById(R.id.ivOpenOptions));
        RecentFile updated = dao().getAllResentFiles().get(0);
        assertEquals(1, dao().getAllResentFiles().size());
        assertEquals(row.fileId, updated.fileId);
        assertEquals(row.fileName, updated.fileName);
        assertEquals("Edited text", updated.fileData);

        fromRecent(updated).setText("");
        // Leaving with empty text deletes the recent row instead of storing it.
        tap(activity.findViewById(R.id.ivOpenOptions));
        assertEquals(0, dao().getAllResentFiles().size());
    }

    /** Opens the reader as Recent files opens it for row. */
    private EditText fromRecent(RecentFile row) {
        // The editor is filled from SampleText.text, which Recent files sets before opening the
        // reader.
        SampleText.text = row.fileData;
        EditText editor = open(new Intent(app, TextToSpeechActivity.class).putExtra("ID_FOR_PASS_RESENT_FILE_IN_INTENT", row.fileId)
                .putExtra("RESENT_FILE_NAME", row.fileName)
                .putExtra(StorageConstants.comeFromKey, StorageConstants.otherActivityKey));
        assertEquals(row.fileData, editor.getText().toString());
        return editor;
    }

    @Test
    public void leavingASavedFileKeepsOtherRecentRows() {
        // The older recent row is given id 5, the same id as the saved file opened below.
        RecentFile older = new RecentFile("Older", "alpha", 1L);
        older.fileId = 5;
        dao().insertResentFile(older);
        dao().insertResentFile(new RecentFile("Latest", "beta", 2L));
        SavedFileEntity saved = new SavedFileEntity("Text_1.txt", "beta", "3", "");
        saved.fileId = 5;
        dao().insertSavedTextFile(saved);
        open(new Intent(app, TextToSpeechActivity.class).putExtra("OPEN_FILED_URI", 5)
                .putExtra("FILE_NAME_FROM_SAVED_FILE", "Text_1.txt")
                .putExtra(StorageConstants.comeFromKey, StorageConstants.otherActivityKey));
        // Leaving the saved file must not overwrite the recent row that only shares its id: that
        // row keeps the name Older and the data alpha.
        tap(activity.findViewById(R.id.ivOpenOptions));
        RecentFile row = dao().getAllResentFiles().get(0);
        assertEquals("Older", row.fileName);
        assertEquals("alpha", row.fileData);
    }

    private AppDao dao() {
        // Always the singleton database's DAO, the same one the reader writes through.
        return AppDatabase.getInstance(app).getAppDao();
    }

    private static String read(File file) throws Exception {
        // Read back as UTF-8, the encoding the expected strings are compared in.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
