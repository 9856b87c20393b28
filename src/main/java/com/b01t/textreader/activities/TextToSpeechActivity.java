/*
 * Drives a screen where text is edited, read aloud, searched, imported from PDF or text files,
 * saved and exported as audio. Reading runs in TextToSpeakService and AutoSpeakService, which this
 * activity starts, stops or signals by broadcast; receivers registered in init take their
 * broadcasts back to recolour the spoken span, reset the play icon and lock or unlock the editor,
 * until unregisterReceivers removes them on back or destroy. The AppPref flag IS_TTS_IS_PAUSE is
 * set true when reading starts; while it is true the icon shows pause, a running service gets
 * PAUSE_TTS from the play button, and undo and redo are ignored. Storage actions record exportType
 * before asking for permission so the permission and settings callbacks resume the right one, and
 * a non-null loadingDialog marks a PDF load that playback waits for. On back the editor text goes
 * into the recent-file table.
 */
package com.b01t.textreader.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.b01t.textreader.service.AutoSpeakService;
import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.text.PDFTextStripper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soup.neumorphism.NeumorphCardView;

import callbacks.CompletionCallback;
import app.db.entity.AudioFile;
import app.db.entity.CustomRule;
import app.db.entity.RecentFile;
import app.db.entity.SavedFileEntity;
import models.AutoSpeakWord;
import models.SampleText;
import undo.UndoRedoManager;
import app.ui.dialog.AdHelper;
import app.ui.dialog.AppDialogs;
import app.ui.dialog.AppUtils;
import app.ui.dialog.PermissionDialog;
import app.ui.dialog.StorageConstants;
import app.ui.dialog.UriHelper;

/**
 * Acts as its own click listener for the ButterKnife-bound buttons and as the CompletionCallback
 * returned from getCompletionCallback; onComplete is empty, so completion notifications have no
 * effect here.
 */
public class TextToSpeechActivity extends BaseActivity implements CompletionCallback, View.OnClickListener {
    /**
     * Request code shared by every runtime storage permission prompt in this class;
     * onRequestPermissionsResult reacts to this code alone and uses exportType to decide which
     * save or export to resume.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1113;
    /**
     * Request code for the app details settings screen opened after a refusal; when that screen
     * returns, onActivityResult retries the action named by exportType, which checks the
     * permission again.
     */
    private static final int REQUEST_SETTINGS_PERMISSION_CODE = 1114;

    /**
     * Created over the editor in initUndoManager. While the search toolbar is visible,
     * setupTextWatcher sets its ignoreChanges flag before each change and clears it after, so text
     * replaced to paint search highlights happens with the flag set.
     */
    UndoRedoManager undoManager;
    @BindView(R.id.edtTextToSpeech)
    AppCompatEditText edtTextToSpeech;
    @BindView(R.id.pbLoadingDocument)
    public ProgressBar pbLoadingDocument;
    @BindView(R.id.ivPlay)
    AppCompatImageView ivPlay;
    @BindView(R.id.ivUndo)
    AppCompatImageView ivUndo;
    @BindView(R.id.ivRedo)
    AppCompatImageView ivRedo;
    @BindView(R.id.ivRepeatMode)
    AppCompatImageView ivRepeatMode;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.llSearchScreenToolBar)
    LinearLayout llSearchScreenToolBar;
    @BindView(R.id.edtSearchText)
    AppCompatEditText edtSearchText;
    @BindView(R.id.ivMoveAtNextFoundWord)
    AppCompatImageView ivMoveAtNextFoundWord;
    @BindView(R.id.ivMoveAtPreviousFoundWord)
    AppCompatImageView ivMoveAtPreviousFoundWord;
    @BindView(R.id.ivCloseSearchView)
    AppCompatImageView ivCloseSearchView;
    @BindView(R.id.llNormalScreenToolBar)
    LinearLayout llNormalScreenToolBar;
    @BindView(R.id.swAutoSpeak)
    SwitchCompat swAutoSpeak;
    /**
     * Every completed word typed while AutoSpeakService runs is appended here, and the whole list
     * is handed to the service each time; nothing in this class removes entries, so the list keeps
     * growing while the screen lives.
     */
    private final ArrayList<AutoSpeakWord> autoSpeakWords = new ArrayList<>();
    /**
     * Start offsets of search matches in the normalized editor text, in ascending order, rebuilt
     * by each searchText call. searchText adds the first indexOf result before testing it, so a
     * failed search leaves a single -1 here together with searchFound false.
     */
    private final ArrayList<Integer> searchMatchPositions = new ArrayList<>();
    /**
     * Page range read by PdfTextLoadTask, counted from 1; endPage is inclusive.
     */
    public int startPage = 1;
    /**
     * Both range fields are public, so the range can be set from outside before startTextLoad
     * runs; onFilePicked itself sets 1 to the page count for documents of 25 pages or fewer.
     */
    public int endPage = 25;
    /**
     * Name and folder of the audio file being exported, set by prepareAudioFile and written to the
     * audio table by AudioExportTask; audioFilePath is the two joined.
     */
    String audioFileName = "";
    String audioFolderPath = "";
    /**
     * Opened by onFilePicked and read page by page by PdfTextLoadTask, which closes it when its
     * loop ends; it stays null until a PDF is picked.
     */
    private PDDocument pdDocument = null;
    /**
     * 0 is an audio export, 1 a text save and 2 an update. It tells the permission callbacks which
     * action to resume.
     */
    private int exportType = 0;
    /**
     * True when the screen was opened from a recent-file entry; onBackPressed then updates or
     * deletes that entry by resentFileId instead of inserting a new one.
     */
    private Boolean fromSavedFile = false;
    /**
     * Length of the editor text after the previous change; afterTextChanged compares it with
     * currentTextLength to tell deletions from additions, and auto speak is checked only when the
     * length grew or stayed the same.
     */
    private int previousTextLength = 0;
    private int currentTextLength = 0;
    /**
     * Index into searchMatchPositions of the match drawn in the darker colour; each new search
     * resets it to 0 and the previous and next buttons move it with wrap-around.
     */
    private int currentMatchIndex = 0;
    private String audioFilePath = "";
    /**
     * Set when a saved file was opened by id; showExportOptions shows the Update entries only
     * while it is true.
     */
    private boolean hasOpenedFile = false;
    /**
     * One debounce timestamp shared by most buttons: an action that checks it is dropped when less
     * than 1500 ms of elapsedRealtime have passed since any accepted action. For example, opening
     * the options sheet at 10000 ms and tapping Save at 11000 ms gives 1000 < 1500, so the save is
     * ignored and the sheet stays open.
     */
    private Long lastClickTime = (long) 0;
    /**
     * Recent-file id from ID_FOR_PASS_RESENT_FILE_IN_INTENT, or -1 when the screen was not opened
     * from a recent entry.
     */
    private int resentFileId;
    /**
     * Name given to the recent-file row on back; it comes from the intent, or is generated from
     * the current time when none was passed and the text is not from a recent entry.
     */
    private String fileName;
    /**
     * Kept so onDestroy can cancel an export still running.
     */
    private AsyncTask<Void, Void, Void> audioExportTask;
    /**
     * Engine used for audio export; each export creates a new instance here, replacing the
     * previous reference, and its init callback carries the export on.
     */
    private TextToSpeech tts;
    /**
     * Non-null while a PDF is loading. togglePlayback and the auto speak switch refuse to act
     * while it is set, and the load task reads its percentage label.
     */
    public Dialog loadingDialog;
    /**
     * Kept so onDestroy and cancelTextLoad can cancel a PDF load in progress.
     */
    private AsyncTask<Void, Void, String> textLoadTask;
    public PDFTextStripper pdfTextStripper;
    /**
     * The six receivers are registered in init and removed by unregisterReceivers, which nulls
     * each field so a second call skips it.
     */
    private BroadcastReceiver pauseIconReceiver;
    private BroadcastReceiver highlightReceiver;
    private BroadcastReceiver removeSpamReceiver;
    private BroadcastReceiver autoSpeakHighlightReceiver;
    private BroadcastReceiver autoSpeakOffReceiver;
    private BroadcastReceiver editableToggleReceiver;

    /**
     * Exports with the last chosen type: a stored 1 gives WAV, while 0 or the default -1 give MP3.
     * No type is stored here, so the sheet's default label stays as it was.
     */
    private void onExportAudioFromOptionsClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        startAudioExport(AppPref.getInstance(this).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1) == 1);
    }

    /**
     * Icon counterpart of onExportAudioFromOptionsClicked, with the same debounce and the same
     * type choice.
     */
    private void onExportAudioClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        startAudioExport(AppPref.getInstance(this).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1) == 1);
    }

    /**
     * Runs stripLinksAndNumbers before applyReplaceRules, so custom rules see text the filters
     * already changed. With punctuation removal on, a rule for "e.g." cannot match, because the
     * text already reads "eg" when the rules run.
     */
    public String processTextForSpeech(String text) {
        return applyReplaceRules(stripLinksAndNumbers(text));
    }

    /**
     * Called from onResume on every resume; setting the listener again replaces the previous one,
     * so there is one listener at a time.
     */
    public void setAutoSpeakListener() {
        swAutoSpeak.setOnCheckedChangeListener((buttonView, isChecked) -> onAutoSpeakToggled(buttonView, isChecked));
    }

    /**
     * On REMOVE_SPAM the editor text is replaced by CURRENT_STRING coloured entirely in the normal
     * text colour, which drops any highlight spans, and the cursor returns to the start.
     */
    public void registerRemoveSpamReceiver() {
        IntentFilter intentFilter = new IntentFilter("REMOVE_SPAM");
        removeSpamReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String currentString = intent.getStringExtra("CURRENT_STRING");
                Spannable spannableString = new SpannableString(currentString);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0, currentString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                if (edtTextToSpeech != null) {
                    edtTextToSpeech.setText(spannableString);
                    edtTextToSpeech.setSelection(0);
                }
            }
        };
        registerReceiver(removeSpamReceiver, intentFilter);
    }

    /**
     * Loads every rule from the database on the calling thread each time, so rule edits made
     * elsewhere take effect on the next call. With "a" to "b" followed by "b" to "c", the input
     * "a" ends as "c".
     */
    private String applyReplaceRules(String input) {
        List<CustomRule> rules = AppDatabase.getInstance(this).getAppDao().getAllRules();
        for (int i = 0; i < rules.size(); i++) {
            CustomRule rule = rules.get(i);
            // Both words are taken literally, as in the services, so "(" or "$" in a rule is just
            // that character. Rules apply in list order, each one to the previous result.
            input = input.replace(rule.originalWord, rule.replacementWord);
        }
        return input;
    }

    /**
     * Applies the editability sent by setEditTextEditable, with a missing extra counting as
     * editable. Without focusable-in-touch-mode the editor cannot be focused by touch, and
     * clearFocus releases any focus it already had.
     */
    private void registerEditableToggleReceiver() {
        editableToggleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (edtTextToSpeech != null) {
                    edtTextToSpeech.setFocusableInTouchMode(intent.getBooleanExtra("IS_EDITTEXT_IS_EDITABLE", true));
                    edtTextToSpeech.clearFocus();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("ENABLE_DISABLE_EDITTEXT_RECEIVER");
        registerReceiver(editableToggleReceiver, intentFilter);
    }

    /**
     * Up to three passes run in order, each switched on by its own preference: links, then ASCII
     * punctuation, then numbers. Links go first so the punctuation pass cannot strip the colon and
     * slashes the link pattern needs. Each removal calls trim, which removes whitespace at the
     * ends of the text but not spaces left in the middle.
     */
    private String stripLinksAndNumbers(String input) {
        if (AppPref.getInstance(this).getValue("NO_READ_WEB_LINKS_RULE_IS_ON", false)) {
            // Matched without regard to case: one of the listed schemes, a colon, one or more "//"
            // pairs or single backslashes, then a run of characters from the bracket class.
            String url_regex = "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
            Pattern p = Pattern.compile(url_regex, Pattern.CASE_INSENSITIVE);
            // The matcher scans the text as it was before any removal, while input is rewritten
            // after each find, so each match is looked up again in the current text.
            Matcher m = p.matcher(input);
            while (m.find()) {
                String group = m.group();
                // Only this match goes, so a link inside a longer one does not leave pieces.
                input = input.replaceFirst(Pattern.quote(group), "").trim();
            }
        }
        if (AppPref.getInstance(this).getValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", false)) {
            // \p{Punct} without the UNICODE_CHARACTER_CLASS flag covers ASCII punctuation only, so
            // marks such as "¿" or curly quotes stay in the text.
            input = input.replaceAll("\\p{Punct}", "");
        }
        if (AppPref.getInstance(this).getValue("NO_READ_NUMBER_RULE_IS_ON", false)) {
            // Digits with an optional decimal part, so "3.5" is one match. A comma is not part of
            // the pattern: "1,000" gives "1" and "000" and the comma stays, but with punctuation
            // removal also on the comma is already gone and "1000" goes as one match.
            String pattern = "\\d+(?:\\.\\d+)?";
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(input);
            // Example: "Call 3.5 or 12" loses "3.5" to give "Call  or 12", then "12" and the trim
            // give "Call  or", with the double space kept.
            while (m.find()) {
                String group = m.group();
                // Only this match goes, as for links, so a "1" is not also cut out of "12".
                input = input.replaceFirst(Pattern.quote(group), "").trim();
            }
        }
        return input;
    }

    /**
     * A comeFromKey equal to otherActivityKey turns off the interstitial shown on back, and
     * FROM_SERVICE true makes back open MainActivity and finish instead of the default back
     * handling. The hasExtra test comes first so getStringExtra is not dereferenced when the key
     * is absent.
     */
    private void readLaunchFlags() {
        final Intent intent = getIntent();
        if (intent.hasExtra(StorageConstants.comeFromKey) && intent.getStringExtra(StorageConstants.comeFromKey).equals(StorageConstants.otherActivityKey)) {
            cleanupOnExit = false;
        }
        if (intent.hasExtra("FROM_SERVICE") && intent.getBooleanExtra("FROM_SERVICE", false)) {
            openedFromService = true;
        }
    }

    /**
     * Needs an initialized tts, since it calls isLanguageAvailable and getEngines; it runs from
     * startAudioSynthesis inside the engine's init callback. Results below LANG_COUNTRY_AVAILABLE,
     * such as LANG_AVAILABLE, leave the locale out of both lists.
     */
    private Locale getSpeechLocale() {
        try {
            // The locale lists are shared and filled only while either is empty. localeDisplayNames and
            // supportedLocales are filled together, so one index names the same language in both;
            // that index is what the language preferences store.
            if (StorageConstants.localeDisplayNames.size() == 0 || StorageConstants.supportedLocales.size() == 0) {
                Locale[] available_locales = Locale.getAvailableLocales();
                StorageConstants.localeDisplayNames.clear();
                StorageConstants.supportedLocales.clear();
                for (Locale currentLocale : available_locales) {
                    try {
                        final int result = tts.isLanguageAvailable(currentLocale);
                        if (result == TextToSpeech.LANG_COUNTRY_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                            StorageConstants.localeDisplayNames.add(currentLocale.getDisplayName());
                            StorageConstants.supportedLocales.add(currentLocale);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The engine preference after the engines is the device default engine; any other
            // value indexes getEngines(). Samsung and Google language choices are stored under
            // separate keys. -1 gives English, and so does an index outside supportedLocales,
            // through the catch blocks.
            if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                if (tts.getDefaultEngine().equals("com.samsung.SMT")) {
                    int selectedSpeechLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1);
                    if (selectedSpeechLanguage == -1)
                        return Locale.ENGLISH;
                    else
                        return StorageConstants.supportedLocales.get(selectedSpeechLanguage);
                } else {
                    int selectedSpeechLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1);
                    if (selectedSpeechLanguage == -1)
                        return Locale.ENGLISH;
                    else {
                        try {
                            return StorageConstants.supportedLocales.get(selectedSpeechLanguage);
                        } catch (Exception e) {
                            return Locale.ENGLISH;
                        }
                    }
                }
            } else {
                // A stored engine index above getEngines().size() reaches this get and throws, and
                // the outer catch returns English.
                if (tts.getEngines().get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                    int selectedSpeechLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1);
                    if (selectedSpeechLanguage == -1)
                        return Locale.ENGLISH;
                    else {
                        try {
                            return StorageConstants.supportedLocales.get(selectedSpeechLanguage);
                        } catch (Exception e) {
                            return Locale.ENGLISH;
                        }
                    }
                } else {
                    int selectedSpeechLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1);
                    if (selectedSpeechLanguage == -1)
                        return Locale.ENGLISH;
                    else {
                        try {
                            return StorageConstants.supportedLocales.get(selectedSpeechLanguage);
                        } catch (Exception e) {
                            return Locale.ENGLISH;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return Locale.ENGLISH;
        }
    }

    /**
     * Sets the engine language from the stored index, then keeps only voices whose locale display
     * name equals localeDisplayNames at that index. selectedLanguage stays 0 when the lists are empty or
     * the engine is neither Google nor Samsung. A stored -1 makes get throw before
     * selectedLanguage is set, which also leaves 0.
     */
    private Voice getSpeechVoice() {
        try {
            // getVoices returns a set; copying it into a list lets voices be removed while
            // filtering and then picked by position, in whatever order the set's iteration gave.
            List<Voice> voices = new ArrayList<>(tts.getVoices());
            int selectedLanguage = 0;
            // With no supported locales this block is skipped, and filtering then compares against
            // localeDisplayNames index 0, whose get throws when that list is empty; the per-voice
            // catch keeps the voice in that case.
            if (StorageConstants.supportedLocales.size() != 0) {
                try {
                    if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                        if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0)));
                            selectedLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                        } else if (Objects.equals(tts.getDefaultEngine(), "com.samsung.SMT")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));
                            selectedLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        }
                    } else {
                        if (tts.getEngines().get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));
                            selectedLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        } else if (tts.getEngines().get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0)));
                            selectedLanguage = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // keep only the voices of the selected language
            Iterator<Voice> iterator = voices.iterator();
            while (iterator.hasNext()) {
                Voice voice = iterator.next();
                try {
                    // The comparison is by display name, ignoring case, because localeDisplayNames holds
                    // display names rather than Locale objects.
                    if (!voice.getLocale().getDisplayName().equalsIgnoreCase(StorageConstants.localeDisplayNames.get(selectedLanguage))) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // SELECTED_SPEECH_VOICE indexes the filtered list, and -1 takes the first voice. An
            // empty list or an index past the end throws, and the outer catch returns null, which
            // startAudioSynthesis treats as leaving the engine's voice unchanged.
            int selectedSpeechVoice = AppPref.getInstance(this).getValue("SELECTED_SPEECH_VOICE", -1);
            if (selectedSpeechVoice == -1) {
                return voices.get(0);
            } else {
                return voices.get(selectedSpeechVoice);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Runs from init so an interstitial can be loaded before onBackPressed asks AdHelper to show
     * one.
     */
    private void initAdHelper() {
        AdHelper.loadInterstitialAd(this);
    }

    /**
     * While the reading service runs, the editor shows the service's text. A service started only
     * to test a rule has none, and the editor keeps its own.
     */
    private void syncTextWithService() {
        // TextToSpeakService.instance is read only after isServiceRunning reports the service as
        // running.
        if (AppUtils.isServiceRunning(this, TextToSpeakService.class) && TextToSpeakService.instance.text != null) {
            edtTextToSpeech.setText(TextToSpeakService.instance.text);
        }
    }

    /**
     * On each auto speak broadcast the whole editor text is recoloured and the word between
     * WORD_START_POSITION and WORD_END_POSITION is drawn in blue, then the cursor goes to the end
     * so typing continues there.
     */
    private void registerAutoSpeakHighlightReceiver() {
        IntentFilter intentFilter = new IntentFilter("HIGHLIGHT_TEXT_FROM_AUTO_SPEAK_SERVICE");
        autoSpeakHighlightReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (edtTextToSpeech == null) {
                    edtTextToSpeech = findViewById(R.id.edtTextToSpeech);
                }
                String text = AppUtils.getTextOrEmpty(edtTextToSpeech);
                int startPosition = intent.getIntExtra("WORD_START_POSITION", 0);
                int endPosition = intent.getIntExtra("WORD_END_POSITION", 0);
                Spannable spannableString = new SpannableString(text);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // setSpan throws when the positions fall outside the text, for example an end of
                // 12 on a 10-character text; the service's word start positions are then cleared
                // and the text is shown without the blue span.
                try {
                    spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                    AutoSpeakService.instance.wordStartPositions.clear();
                }

                edtTextToSpeech.setText(spannableString);
                edtTextToSpeech.setSelection((text.length()));
            }
        };
        registerReceiver(autoSpeakHighlightReceiver, intentFilter);
    }

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started; registering later, for example inside a click handler,
     * throws.
     */
    final ActivityResultLauncher<Intent> filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> onFilePicked(result)
    );

    private void launchFilePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        String[] mimeTypes = {"application/pdf", "application/doc", "text/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        filePickerLauncher.launch(intent);
    }

    /**
     * Full opacity means repeat is on and half opacity off, the same mapping toggleRepeatMode
     * applies.
     */
    private void updateRepeatIcon() {
        if (AppPref.getInstance(this).getValue("REPEAT_MODE", false)) {
            ivRepeatMode.setAlpha(1f);
        } else {
            ivRepeatMode.setAlpha(0.5f);
        }
    }

    /**
     * While a PDF is loading the switch is forced back off with a notice. Otherwise on starts
     * AutoSpeakService when it is not running and off stops it when it is, so a toggle that
     * matches the service's current state does nothing.
     */
    private void onAutoSpeakToggled(CompoundButton buttonView, boolean isChecked) {
        if (loadingDialog != null) {
            showShortToast(getString(R.string.text_is_loading_please_wait), true);
            swAutoSpeak.setChecked(false);
        } else {
            if (isChecked) {
                if (!AppUtils.isServiceRunning(this, AutoSpeakService.class)) {
                    Intent serviceIntent = new Intent(this, AutoSpeakService.class);
                    // From API level O a service started this way must be a foreground service,
                    // and the platform requires the service to call startForeground soon after
                    // starting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(serviceIntent);
                    } else {
                        startService(serviceIntent);
                    }
                }
            } else {
                if (AppUtils.isServiceRunning(TextToSpeechActivity.this, AutoSpeakService.class)) {
                    Intent serviceIntent = new Intent(this, AutoSpeakService.class);
                    stopService(serviceIntent);
                }
            }
        }
    }

    /**
     * Unchecking the switch fires onAutoSpeakToggled with false, which stops AutoSpeakService if
     * it is still running; when the switch is already off, setChecked changes nothing and the
     * listener does not run.
     */
    private void registerAutoSpeakOffReceiver() {
        IntentFilter intentFilter = new IntentFilter("TURN_OFF_AUTO_SPEAK_SERVICE");
        autoSpeakOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (swAutoSpeak != null)
                    swAutoSpeak.setChecked(false);
            }
        };
        registerReceiver(autoSpeakOffReceiver, intentFilter);
    }

    /**
     * Stores 0 so the sheet's default label, the one-tap export and an export resumed after a
     * permission grant all use MP3 from now on.
     */
    private void onExportMp3Clicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        AppPref.getInstance(this).setValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", 0);
        startAudioExport(false);
    }

    /**
     * Each keystroke in the search field reruns searchText over the whole editor text, replacing
     * its highlights.
     */
    private void setupSearchWatcher() {
        edtSearchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchText(AppUtils.getTextOrEmpty(edtSearchText));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    /**
     * Stores 1, making WAV the default for the label, the one-tap export and exports resumed after
     * a permission grant.
     */
    private void onExportWavClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        AppPref.getInstance(this).setValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", 1);
        dialog.cancel();
        startAudioExport(true);
    }

    /**
     * Prompts when any permission in StorageConstants.getRequiredPermissions is missing; when all
     * are held no prompt appears, so onRequestPermissionsResult is not reached from here.
     */
    private void requestStoragePermission() {
        if (!PermissionDialog.hasPermissions(this, StorageConstants.getRequiredPermissions())) {
            PermissionDialog.requestPermissions(this, StorageConstants.getRequiredPermissions(), MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Shares before dismissing the sheet; onShareTextFromMenu does the same in the opposite order.
     */
    private void onShareTextClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        shareText();
        dialog.dismiss();
    }

    private void initUndoManager() {
        undoManager = new UndoRedoManager(edtTextToSpeech);
    }

    private void onShareTextFromMenu(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.dismiss();
        shareText();
    }

    /**
     * Sends the raw editor text, before any reading filters or rules, through a chooser. The
     * result under request code 158 is not handled in onActivityResult beyond clearing
     * pendingAdRefresh.
     */
    private void shareText() {
        Intent shareTextIntent = new Intent(Intent.ACTION_SEND);
        shareTextIntent.setType("text/plain");
        shareTextIntent.putExtra(Intent.EXTRA_TEXT, AppUtils.getTextOrEmpty(edtTextToSpeech));
        startActivityForResult(Intent.createChooser(shareTextIntent, getString(R.string.share_text)), 158);
    }

    /**
     * The emptiness test comes before the debounce, so a tap on empty text shows the notice
     * without using up the 1500 ms window.
     */
    private void onFindInTextClicked(BottomSheetDialog dialog, View contentView) {
        if (edtTextToSpeech != null && edtTextToSpeech.getText().length() == 0) {
            prepareSilentToast(getString(R.string.text_is_empty));
            return;
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        showSearchView();
    }

    /**
     * Text-label counterpart of onFindInTextClicked, with the same order of checks.
     */
    private void onFindFromOptionsClicked(BottomSheetDialog dialog, View contentView) {
        if (edtTextToSpeech != null && edtTextToSpeech.getText().length() == 0) {
            prepareSilentToast(getString(R.string.text_is_empty));
            return;
        }
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        showSearchView();
    }

    /**
     * Debounced like the other toolbar actions; the settings screen is started without waiting for
     * a result.
     */
    private void openTextSettings() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        startActivity(new Intent(TextToSpeechActivity.this, TextSettingScreenActivity.class));
    }

    /**
     * Closes the sheet before opening the system picker; the picked file comes back through
     * filePickerLauncher to onFilePicked.
     */
    private void onImportClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        launchFilePicker();
    }

    /**
     * Removes the receivers registered in init. Called from onBackPressed and onDestroy; each
     * receiver is removed once.
     */
    private void unregisterReceivers() {
        try {
            if (pauseIconReceiver != null) {
                unregisterReceiver(pauseIconReceiver);
                pauseIconReceiver = null;
            }
            if (highlightReceiver != null) {
                unregisterReceiver(highlightReceiver);
                highlightReceiver = null;
            }
            if (removeSpamReceiver != null) {
                unregisterReceiver(removeSpamReceiver);
                removeSpamReceiver = null;
            }
            if (autoSpeakHighlightReceiver != null) {
                unregisterReceiver(autoSpeakHighlightReceiver);
                autoSpeakHighlightReceiver = null;
            }
            if (autoSpeakOffReceiver != null) {
                unregisterReceiver(autoSpeakOffReceiver);
                autoSpeakOffReceiver = null;
            }
            if (editableToggleReceiver != null) {
                unregisterReceiver(editableToggleReceiver);
                editableToggleReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Icon counterpart of onImportClicked; both open the same picker.
     */
    private void onImportFromOptionsClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        launchFilePicker();
    }

    /**
     * Flips the export sub-options between visible and gone and turns the arrow to 90 degrees when
     * open and 270 when closed; null views are skipped.
     */
    private static void toggleExportOptions(LinearLayout llOptionForExport, AppCompatImageView ivOpenOptions,View dialogView) {
        if (llOptionForExport != null) {
            if (llOptionForExport.getVisibility() == View.VISIBLE) {
                llOptionForExport.setVisibility(View.GONE);
                if (ivOpenOptions != null) {
                    ivOpenOptions.setRotation(270);
                }
            } else {
                llOptionForExport.setVisibility(View.VISIBLE);
                if (ivOpenOptions != null) {
                    ivOpenOptions.setRotation(90);
                }
            }
        }
    }

    /**
     * A new bottom sheet is inflated on each call, so its labels reflect the current export type
     * and opened file. Each view lookup is null-checked before a listener or value is set, and
     * every handler receives the sheet so it can close it.
     */
    private void showExportOptions() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        LayoutInflater layoutInflater = getLayoutInflater();
        View contentView = layoutInflater.inflate(R.layout.layout_bottom_menu_dialog, null);
        BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.setContentView(contentView);

        NeumorphCardView ncvOption = dialog.findViewById(R.id.ncvOption);
        AppCompatTextView tvMp3 = dialog.findViewById(R.id.tvMp3);
        AppCompatTextView tvWav = dialog.findViewById(R.id.tvWav);
        AppCompatImageView ivOpenOptions = dialog.findViewById(R.id.ivOpenOptions);
        LinearLayout llOptionForExport = dialog.findViewById(R.id.llOptionForExport);
        AppCompatImageView ivSave = dialog.findViewById(R.id.ivSave);
        AppCompatTextView tvSave = dialog.findViewById(R.id.tvSave);
        AppCompatImageView ivUpdate = dialog.findViewById(R.id.ivUpdate);
        AppCompatTextView tvUpdate = dialog.findViewById(R.id.tvUpdate);
        View viewLineUpdate = dialog.findViewById(R.id.viewLineUpdate);
        AppCompatImageView ivExportAudioFile = dialog.findViewById(R.id.ivExportAudioFile);
        AppCompatTextView tvExportAudioFile = dialog.findViewById(R.id.tvExportAudioFile);
        AppCompatImageView ivShareText = dialog.findViewById(R.id.ivShareText);
        AppCompatTextView tvShareText = dialog.findViewById(R.id.tvShareText);
        AppCompatImageView ivFind = dialog.findViewById(R.id.ivFind);
        AppCompatTextView tvFind = dialog.findViewById(R.id.tvFind);
        AppCompatTextView tvDefaultExportType = dialog.findViewById(R.id.tvDefaultExportType);
        AppCompatTextView tvImportFile = dialog.findViewById(R.id.tvImportFile);
        AppCompatImageView ivImportFile = dialog.findViewById(R.id.ivImportFile);

        // Only a stored 1 shows the WAV extension; 0 and -1, the value before any choice, show
        // MP3, matching what the one-tap export produces.
        if (tvDefaultExportType != null) {
            int lastSelectedExportType = AppPref.getInstance(this).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1);
            if (lastSelectedExportType == 1) {
                tvDefaultExportType.setText(getResources().getString(R.string.wav_file_extension));
            } else {
                tvDefaultExportType.setText(getResources().getString(R.string.mp3_file_extension));
            }
        }

        // The Update row and its divider appear only when a saved file was opened, since updating
        // writes back to that file.
        if (ivUpdate != null && tvUpdate != null && viewLineUpdate != null) {
            if (hasOpenedFile) {
                ivUpdate.setVisibility(View.VISIBLE);
                tvUpdate.setVisibility(View.VISIBLE);
                viewLineUpdate.setVisibility(View.VISIBLE);
            } else {
                ivUpdate.setVisibility(View.GONE);
                tvUpdate.setVisibility(View.GONE);
                viewLineUpdate.setVisibility(View.GONE);
            }
        }

        // Tapping the card expands or collapses llOptionForExport and turns the arrow with it.
        if (ncvOption != null) {
            ncvOption.setOnClickListener(v -> {
                toggleExportOptions(llOptionForExport, ivOpenOptions,v);
            });
        }

        // Icons and their text labels are wired to parallel handlers with the same checks and
        // actions; the share pair differs only in whether the sheet closes before or after the
        // chooser opens.
        if (ivSave != null) ivSave.setOnClickListener(v -> onSaveClicked(dialog, v));
        if (tvSave != null) tvSave.setOnClickListener(v -> onSaveFromOptionsClicked(dialog, v));
        if (ivUpdate != null)
            ivUpdate.setOnClickListener(v -> onUpdateClicked(dialog, v));
        if (tvUpdate != null)
            tvUpdate.setOnClickListener(v -> onUpdateFromOptionsClicked(dialog, v));
        if (ivExportAudioFile != null)
            ivExportAudioFile.setOnClickListener(v -> onExportAudioClicked(dialog, v));
        if (tvExportAudioFile != null)
            tvExportAudioFile.setOnClickListener(v -> onExportAudioFromOptionsClicked(dialog, v));
        if (tvMp3 != null) {
            tvMp3.setOnClickListener(v -> onExportMp3Clicked(dialog, v));
        }
        if (tvWav != null) {
            tvWav.setOnClickListener(v -> onExportWavClicked(dialog, v));
        }
        if (ivShareText != null)
            ivShareText.setOnClickListener(v -> onShareTextClicked(dialog, v));
        if (tvShareText != null)
            tvShareText.setOnClickListener(v -> onShareTextFromMenu(dialog, v));
        if (ivFind != null)
            ivFind.setOnClickListener(v -> onFindInTextClicked(dialog, v));
        if (tvFind != null)
            tvFind.setOnClickListener(v -> onFindFromOptionsClicked(dialog, v));
        if (tvImportFile != null)
            tvImportFile.setOnClickListener(v -> onImportClicked(dialog, v));
        if (ivImportFile != null)
            ivImportFile.setOnClickListener(v -> onImportFromOptionsClicked(dialog, v));

        dialog.show();
    }

    /**
     * Clearing the query fires the search watcher, which runs searchText with an empty query and
     * sets the text again; clearHighlight runs last so those spans are replaced by plain text. The
     * focus listener from showSearchView is removed, so later focus changes no longer clear
     * highlights. Within 1500 ms of another action this returns early, and onBackPressed still
     * returns after calling it, so that back press does nothing.
     */
    private void closeSearchView() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        edtSearchText.setText("");
        AppUtils.hideKeyboardFor(this, edtSearchText);
        llNormalScreenToolBar.setVisibility(View.VISIBLE);
        llSearchScreenToolBar.setVisibility(View.GONE);
        edtTextToSpeech.setOnFocusChangeListener(null);
        clearHighlight();
    }

    /**
     * Three cases: with no running service, TextToSpeakService starts with the editor text and
     * IS_TTS_IS_PAUSE becomes true; a running service with the flag false gets PLAY_TTS and the
     * current editor text; a running service with the flag true gets PAUSE_TTS and the highlights
     * are cleared. Empty text re-enables editing with a notice, and a PDF still loading blocks all
     * three.
     */
    private void togglePlayback() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
            showCenteredToast(getString(R.string.text_is_empty), true);
            setEditTextEditable(true);
        } else {
            if (loadingDialog != null) {
                showShortToast(getString(R.string.text_is_loading_please_wait), true);
            } else {
                if (AppUtils.isServiceRunning(this, TextToSpeakService.class)) {
                    // service running, read AppPref to tell whether tts is paused or not
                    if (!AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
                        // send broadcast should play text
                        sendBroadcast(new Intent("PLAY_TTS"));
                        AppUtils.hideKeyboard(this);
                        TextToSpeakService.instance.setText(AppUtils.getTextOrEmpty(edtTextToSpeech));
                        ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                        setEditTextEditable(false);
                    } else {
                        // send broadcast should pause text
                        sendBroadcast(new Intent("PAUSE_TTS"));
                        ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
                        setEditTextEditable(true);
                        clearHighlight();
                    }
                } else {
                    // service not running, set AppPref to true and start the text reading service
                    AppUtils.hideKeyboard(this);
                    // The flag is set before the service starts, so updatePlayIcon shows pause and
                    // undo and redo stay disabled from this point.
                    AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", true);
                    ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                    setEditTextEditable(false);
                    Intent intent = new Intent(this, TextToSpeakService.class);
                    // The text is sent unprocessed; in this class processTextForSpeech is applied
                    // to audio export.
                    intent.putExtra("EXTRA_PROCESS_TEXT", AppUtils.getTextOrEmpty(edtTextToSpeech));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                }
            }
        }
    }

    /**
     * OPEN_FILED_URI carries a saved-file database id, not a URI, with -1 meaning none. Running
     * after readIntentExtras in init, this content replaces the editor text set there when both
     * extras are present.
     */
    private void loadOpenedFile() {
        if (getIntent() == null) return;
        openedFileId = getIntent().getIntExtra("OPEN_FILED_URI", -1);
        if (openedFileId != -1) {
            hasOpenedFile = true;
            // The returned entity is dereferenced directly, so the id has to exist in the
            // saved-file table.
            SavedFileEntity savedFileEntity = AppDatabase.getInstance(this).getAppDao().getSavedTextFileById(openedFileId);
            edtTextToSpeech.setText(savedFileEntity.fileContent);
        }
    }

    /**
     * Reads line by line with the platform default charset, UTF-8 on Android. Since readLine drops
     * the terminator, "\r\n" endings become "\n" and a final line without a line break gains one.
     */
    private String readTextFromUri(Uri uri) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(getContentResolver().openInputStream(uri)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line gets a line break after it. On an IOException, the text read so far is
                // returned.
                stringBuilder.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * A recent entry id marks the text as coming from a saved file, which makes back update or
     * delete that entry; RESENT_FILE_NAME then replaces the saved file name.
     */
    private void readIntentExtras() {
        try {
            resentFileId = getIntent().getIntExtra("ID_FOR_PASS_RESENT_FILE_IN_INTENT", -1);
            fileName = getIntent().getStringExtra("FILE_NAME_FROM_SAVED_FILE");
            if (resentFileId != -1) {
                fileName = getIntent().getStringExtra("RESENT_FILE_NAME");
                fromSavedFile = true;
                // The editor text comes from the static SampleText.text rather than from an extra
                // of this intent.
                edtTextToSpeech.setText(SampleText.text);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes to the Text Files folder under the app data folder, named with the txt prefix string
     * and a timestamp of day, abbreviated month and 12-hour time to the second with an AM/PM
     * marker, in the default locale. The saved-file row is inserted after the write and the
     * success notice; an IOException skips both.
     */
    private void saveTextFile(String text) {
        @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("dd_MMM_hh_mm_ss_a").format(new Date());
        String fileName = getString(R.string.txt_file_starting_name) + timeStamp + ".txt";

        String savedFileLocation = StorageConstants.getAppDataFolder() + File.separator + "Text Files";
        File root = new File(savedFileLocation);
        if (!root.exists()) {
            root.mkdirs();
        }
        File filepath = new File(savedFileLocation, fileName);
        try {
            Writer output = new FileWriter(filepath);
            output.append(text);
            output.flush();
            output.close();
            showShortToast(getString(R.string.text_save_successfully), true);
            AppDatabase.getInstance(this).getAppDao().insertSavedTextFile(new SavedFileEntity(fileName, text, String.valueOf(System.currentTimeMillis()), savedFileLocation));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * exportType is set to 1 before the permission request, so a grant in
     * onRequestPermissionsResult or a return from settings resumes the text save. Empty text stops
     * here with a notice and leaves exportType unchanged.
     */
    private void checkAndSaveTextFile() {
        if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
            showCenteredToast(getString(R.string.text_is_empty), true);
        } else {
            exportType = 1;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                saveTextFile(AppUtils.getTextOrEmpty(edtTextToSpeech));
            }
        }
    }

    /**
     * Engine binding finishes asynchronously; the permission check, file preparation and synthesis
     * continue in onTtsInitForExport once the engine calls back.
     */
    private void startAudioExport(boolean isWav) {
        tts = new TextToSpeech(this, status -> onTtsInitForExport(isWav, status));
    }

    /**
     * Configures the engine from preferences, then starts synthesis in the background. Pitch and
     * rate are stored in tenths: 10 gives 1.0, the normal value, and 15 gives 1.5. The length
     * limit is measured on the raw editor text, so 3999 characters proceed and 4000 open the
     * dialog, even if the filters would shorten the text.
     */
    private void startAudioSynthesis(TextToSpeech tts) {
        if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
            showCenteredToast(getString(R.string.no_text_available), true);
        } else {
            if (tts != null) {
                Locale locale = getSpeechLocale();
                tts.setLanguage(locale);
            }
            // A null voice, which getSpeechVoice returns on any failure, leaves the engine's voice
            // as set by the language.
            Voice voice = getSpeechVoice();
            if (voice != null)
                tts.setVoice(voice);
            tts.setPitch((AppPref.getInstance(this).getValue("SPEECH_PITCH", 10) / 10F));
            tts.setSpeechRate((AppPref.getInstance(this).getValue("SPEECH_RATE", 10) / 10F));
            if (AppUtils.getTextOrEmpty(edtTextToSpeech).length() >= 4000) {
                AppDialogs.showUnableToCreateAudioDialog(TextToSpeechActivity.this);
            } else {
                audioExportTask = new AudioExportTask().execute();
            }
        }
    }

    /**
     * Used after a permission grant; its init callback prepares the file and synthesizes without
     * checking the permission again.
     */
    private void startDefaultAudioExport() {
        tts = new TextToSpeech(this, status -> onTtsInitForAudio(status));
    }

    /**
     * Swaps the normal toolbar for the search bar. The focus listener clears highlights when the
     * editor regains focus, so search colours go away as soon as editing resumes.
     */
    private void showSearchView() {
        llNormalScreenToolBar.setVisibility(View.GONE);
        llSearchScreenToolBar.setVisibility(View.VISIBLE);
        edtTextToSpeech.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(view, hasFocus));
        edtSearchText.requestFocus();
    }

    /**
     * Background part of the export: the editor text is filtered and rewritten by
     * processTextForSpeech, then synthesizeToFile queues the utterance for audioFilePath and
     * returns, and the audio row is inserted right after that call returns.
     */
    class AudioExportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (AppUtils.getTextOrEmpty(edtTextToSpeech).length() != 0) {
                String text = processTextForSpeech(AppUtils.getTextOrEmpty(edtTextToSpeech));
                File file = new File(audioFilePath);
                tts.synthesizeToFile(text, null, file, "UTTERANCE_ID_FOR_EXPORTING");
                if (audioFileName.equals("")) {
                    @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("dd_MMM_hh_mm_ss_a").format(new Date());
                    audioFileName = getString(R.string.audio_file) + timeStamp + ".mp3";
                }
                AppDatabase.getInstance(TextToSpeechActivity.this).getAppDao().insertAudioFile(new AudioFile(audioFileName, System.currentTimeMillis(), audioFolderPath));
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (isFinishing()) {
                return;
            }
            showShortToast(getString(R.string.save_audio_file_successfully_msg), true);
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    }

    /**
     * With no positions a notice appears. At the first match going back, or the last going
     * forward, navigateSearchMatch runs and the index is then forced to the opposite end, so
     * moving wraps around the list.
     */
    private void moveToSearchMatch(boolean next) {
        if (searchMatchPositions.size() == 0) {
            showToast(getString(R.string.no_match_found), true);
            return;
        }
        if (currentMatchIndex == 0 && !next) {
            navigateSearchMatch(false);
            currentMatchIndex = searchMatchPositions.size() - 1;
        } else if (searchMatchPositions.size() - 1 == currentMatchIndex && next) {
            navigateSearchMatch(true);
            currentMatchIndex = 0;
        } else {
            navigateSearchMatch(next);
        }
    }

    /**
     * Called on resume so the icon and the editor lock match IS_TTS_IS_PAUSE, which togglePlayback
     * and the services' broadcasts can change while the screen is hidden.
     */
    private void updatePlayIcon() {
        if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
            ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
            setEditTextEditable(false);
        } else {
            ivPlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
            setEditTextEditable(true);
        }
    }

    /**
     * Flips the stored REPEAT_MODE and the icon opacity together, so updateRepeatIcon shows the
     * same state when the screen is created again.
     */
    private void toggleRepeatMode() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (AppPref.getInstance(this).getValue("REPEAT_MODE", false)) {
            AppPref.getInstance(this).setValue("REPEAT_MODE", false);
            ivRepeatMode.setAlpha(0.5f);
        } else {
            AppPref.getInstance(this).setValue("REPEAT_MODE", true);
            ivRepeatMode.setAlpha(1f);
        }
    }

    /**
     * The broadcast goes out only while IS_TTS_IS_PAUSE is true; otherwise the tap still uses up
     * the debounce window and does nothing.
     */
    private void moveToNextParagraph() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
            Intent intent = new Intent();
            intent.setAction("MOVE_NEXT_PARAGRAPH");
            sendBroadcast(intent);
        }
    }

    /**
     * Mirror of moveToNextParagraph with MOVE_PREVIOUS_PARAGRAPH.
     */
    private void moveToPreviousParagraph() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
            Intent intent = new Intent();
            intent.setAction("MOVE_PREVIOUS_PARAGRAPH");
            sendBroadcast(intent);
        }
    }

    /**
     * Cancel callbacks for the permission dialogs; all four do nothing, so cancelling leaves
     * exportType as it was and the action waits until the user tries again.
     */
    private static void onTextRationaleCancel(View v) {
        // no need to implement functionalities here
    }

    private static void onAudioRationaleCancel(View v) {
        // no need to implement functionalities here
    }

    private static void onTextSettingsCancel(View v) {
        // no need to implement functionalities here
    }

    private static void onAudioSettingsCancel(View v) {
        // no need to implement functionalities here
    }

    /**
     * Retry from the rationale dialog: a new prompt whose result returns to
     * onRequestPermissionsResult with the same exportType.
     */
    private void onStoragePermissionRetryAudio(View view) {
        requestStoragePermission();
    }

    /**
     * Opens this app's details in system settings under REQUEST_SETTINGS_PERMISSION_CODE; on
     * return onActivityResult retries the audio export with the stored type.
     */
    private void openAppSettingsForAudio(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.b01t.textreader"));
        startActivityForResult(intent, REQUEST_SETTINGS_PERMISSION_CODE);
    }

    private void onTextStoragePermissionRetry(View view) {
        requestStoragePermission();
    }

    /**
     * Same as openAppSettingsForAudio; on return onActivityResult resumes a text save or update
     * according to exportType.
     */
    private void openAppSettingsForText(View view) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.b01t.textreader"));
        startActivityForResult(intent, REQUEST_SETTINGS_PERMISSION_CODE);
    }

    /**
     * Set only while the search bar is shown: when the editor gains focus, the search highlights
     * are removed.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            clearHighlight();
        }
    }

    /**
     * mkdir creates only the last folder, so the app data folder has to exist already for Audio
     * Files to be made. The timestamp pattern matches saveTextFile's, and the type picks the
     * extension.
     */
    private void prepareAudioFile(boolean isWav) {
        File root = new File(StorageConstants.getAppDataFolder() + File.separator + "Audio Files");
        if (!root.exists()) {
            root.mkdir();
        }
        @SuppressLint("SimpleDateFormat") String timeStamp;
        timeStamp = new SimpleDateFormat("dd_MMM_hh_mm_ss_a").format(new Date());
        if (isWav) {
            audioFileName = getString(R.string.audio_file) + timeStamp + ".wav";
            audioFolderPath = root.getAbsolutePath();
            audioFilePath = root.getAbsolutePath() + "/" + audioFileName;
        } else {
            audioFileName = getString(R.string.audio_file) + timeStamp + ".mp3";
            audioFolderPath = root.getAbsolutePath();
            audioFilePath = root.getAbsolutePath() + "/" + audioFileName;
        }
    }

    /**
     * Returned to BaseActivity as this screen's layout.
     */
    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_text_to_speach;
    }

    /**
     * Editability changes through a broadcast to editableToggleReceiver rather than directly, so
     * it takes effect when that receiver runs, and not at all before init registers it or after
     * unregisterReceivers.
     */
    public void setEditTextEditable(final boolean isEditable) {
        Intent intent = new Intent();
        intent.setAction("ENABLE_DISABLE_EDITTEXT_RECEIVER");
        intent.putExtra("IS_EDITTEXT_IS_EDITABLE", isEditable);
        sendBroadcast(intent);
    }

    /**
     * Result of the last searchText; false makes navigateSearchMatch show a notice instead of
     * moving.
     */
    private boolean searchFound;

    /**
     * Works on a copy of the editor text that keeps its existing spans, so new colours are layered
     * over earlier ones: the darker one on the match at currentMatchIndex and the light one on a
     * neighbouring match, each spanning its position plus the query length. The cursor is then
     * moved to a match.
     */
    public void navigateSearchMatch(boolean isNext) {
        SpannableString spannableString = new SpannableString(edtTextToSpeech.getText());
        if (edtSearchText.getText() == null)
            return;

        if (edtTextToSpeech != null && edtTextToSpeech.getText() != null && edtTextToSpeech.getText().toString().equals(""))
            return;

        if (searchFound) {
            // next button
            if (isNext) {
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueFound)), searchMatchPositions.get(currentMatchIndex), searchMatchPositions.get(currentMatchIndex) + edtSearchText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (currentMatchIndex == 0) {
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), searchMatchPositions.get((searchMatchPositions.size() - 1)), searchMatchPositions.get((searchMatchPositions.size() - 1)) + edtSearchText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentMatchIndex++;
                } else if (currentMatchIndex == searchMatchPositions.size() - 1) {
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), searchMatchPositions.get((currentMatchIndex - 1)), searchMatchPositions.get((currentMatchIndex - 1)) + edtSearchText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentMatchIndex = 0;
                } else {
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), searchMatchPositions.get((currentMatchIndex - 1)), searchMatchPositions.get((currentMatchIndex - 1)) + edtSearchText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentMatchIndex++;
                }

            }
            // previous button
            else {
                if (currentMatchIndex == 0) {
                    currentMatchIndex = searchMatchPositions.size() - 1;
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueFound)), searchMatchPositions.get(currentMatchIndex), searchMatchPositions.get(currentMatchIndex) + edtSearchText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), searchMatchPositions.get(0), searchMatchPositions.get(0) + edtSearchText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    currentMatchIndex--;
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueFound)), searchMatchPositions.get(currentMatchIndex), searchMatchPositions.get(currentMatchIndex) + edtSearchText.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), searchMatchPositions.get((currentMatchIndex + 1)), searchMatchPositions.get((currentMatchIndex + 1)) + edtSearchText.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        } else {
            prepareSilentToast(getString(R.string.no_search_found));
            return;
        }

        edtTextToSpeech.setText(spannableString);
        // With one match the cursor goes to it; otherwise it goes to the entry at the updated
        // currentMatchIndex.
        if (searchMatchPositions.size() == 1)
            edtTextToSpeech.setSelection(searchMatchPositions.get(0));
        else
            edtTextToSpeech.setSelection(searchMatchPositions.get(currentMatchIndex));
    }

    /**
     * Saved-file id read from OPEN_FILED_URI; -1 means no saved file, and updateOpenedFile then
     * falls back to saving a new file.
     */
    private int openedFileId = -1;

    /**
     * Cleared when the screen was opened with otherActivityKey; onBackPressed shows the
     * interstitial only while it is true.
     */
    private boolean cleanupOnExit = true;
    /**
     * Set from FROM_SERVICE; back then opens MainActivity and finishes this screen instead of the
     * default back handling.
     */
    private boolean openedFromService = false;

    /**
     * Loads PDF pages from startPage to endPage, one page at a time. Each page is appended
     * to the editor on the UI thread, so text appears as it is read. Expects onFilePicked to have
     * set loadingDialog and pdDocument first. The document is closed when the loop ends, so a
     * later load needs a fresh PDDocument.
     */
    @SuppressLint("SetTextI18n")
    class PdfTextLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Looked up once from the dialog before the loop and updated from the UI thread as
            // pages arrive.
            AppCompatTextView tvPercentage = loadingDialog.findViewById(R.id.tvPercentage);
            // The editor gets each page later, on the UI thread, so the result is built here from
            // the text before the first page and the pages as they are read.
            StringBuilder loadedText = new StringBuilder(edtTextToSpeech.getText());
            try {
                for (int i = startPage; i <= endPage; i++) {
                    if (isCancelled())
                        break;
                    // A new stripper for each page, limited to that single page, so each getText
                    // returns one page's text.
                    pdfTextStripper = new PDFTextStripper();
                    pdfTextStripper.setStartPage(i);
                    pdfTextStripper.setEndPage(i);
                    String pageText = pdfTextStripper.getText(pdDocument);
                    loadedText.append(pageText);
                    // Copied into a local so the lambda gets a value that does not change as the
                    // loop goes on.
                    int index = i;
                    runOnUiThread(() -> {
                        if (isFinishing()) {
                            return;
                        }
                        edtTextToSpeech.append(pageText);
                        // Progress is the page number over endPage: page 12 with endPage 25 shows
                        // 48.00%, and the last page 100%. String.format uses the default locale,
                        // so the decimal separator can be a comma.
                        float percent = ((Float.parseFloat(String.valueOf(index)) / endPage) * 100);
                        String output = String.format("%.2f", percent);
                        tvPercentage.setText(output + "%");
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closing sits in finally, so the document is closed after a cancellation or an
                // IOException too. A close failure dismisses and clears the loading dialog.
                try {
                    if (pdDocument != null)
                        pdDocument.close();
                } catch (IOException e) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    e.printStackTrace();
                }
            }
            // The result holds the editor text from before the load plus every page read, and
            // onPostExecute sets it in one go, replacing the text appended page by page.
            return loadedText.toString();
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        @Override
        protected void onPostExecute(String s) {
            // The finishing check comes first so nothing is set on a closing screen. After cancel,
            // AsyncTask calls onCancelled instead of this method, so a cancelled load ends without
            // reaching it.
            if (isFinishing()) {
                return;
            }
            super.onPostExecute(s);
            try {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                edtTextToSpeech.setText(s);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears earlier matches, then finds non-overlapping matches left to right, each search
     * starting at the previous match's end: "aaaa" searched for "aa" gives 0 and 2. Offsets come
     * from the normalized copy and are clamped to the editor text's length, since NFD can make the
     * copy longer, for example by splitting "é" into two characters.
     */
    public void searchText(String query) {
        searchMatchPositions.clear();
        currentMatchIndex = 0;
        // Matching runs on NFD-decomposed, lower-cased copies of the editor text and the query.
        String normalizeText = Normalizer.normalize(AppUtils.getTextOrEmpty(edtTextToSpeech), Normalizer.Form.NFD);
        String lowerText = normalizeText.toLowerCase();
        query = Normalizer.normalize(query, Normalizer.Form.NFD).toLowerCase();
        int index = lowerText.indexOf(query);
        searchMatchPositions.add(index);
        try {
            // With no match the index is -1, setSelection throws and the catch absorbs it.
            edtTextToSpeech.setSelection(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Without a match the text is set again without spans, which removes the previous search
        // highlights.
        if (index < 0) {
            edtTextToSpeech.setText(AppUtils.getTextOrEmpty(edtTextToSpeech));
            searchFound = false;
        } else {
            searchFound = true;
            Spannable spannableString = new SpannableString(AppUtils.getTextOrEmpty(edtTextToSpeech));
            do {
                int startPosition = Math.min(index, AppUtils.getTextOrEmpty(edtTextToSpeech).length());
                int endPosition = Math.min((index + query.length()), AppUtils.getTextOrEmpty(edtTextToSpeech).length());
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.colorBlueTransparent)), startPosition, endPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                index = lowerText.indexOf(query, endPosition);
                // A 0 can come only from an empty query, whose first match is at 0 with an empty
                // span; stopping there ends what would otherwise repeat forever. -1 means no
                // further match.
                if (index == 0 || index == -1)
                    break;
                searchMatchPositions.add(index);
            } while (true);
            edtTextToSpeech.setText(spannableString);
        }
    }

    /**
     * CURRENT_STRING carries the whole text from the service, which replaces the editor text with
     * the span between START_POSITION and END_POSITION in blue. The second setSelection leaves the
     * cursor at the span's end.
     */
    public void registerHighlightReceiver() {
        IntentFilter intentFilter = new IntentFilter("HIGHLIGHT_TEXT");
        highlightReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String currentString = intent.getStringExtra("CURRENT_STRING");
                int startPosition = intent.getIntExtra("START_POSITION", 0);
                int endPosition = intent.getIntExtra("END_POSITION", 0);
                Spannable spannableString = new SpannableString(currentString);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0, currentString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), startPosition, endPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                if (edtTextToSpeech == null) {
                    edtTextToSpeech = findViewById(R.id.edtTextToSpeech);
                }
                edtTextToSpeech.setText(spannableString);
                edtTextToSpeech.setSelection(startPosition);
                edtTextToSpeech.setSelection(endPosition);
            }
        };
        registerReceiver(highlightReceiver, intentFilter);
    }

    /**
     * Rebuilds the text with one span in the normal text colour, which drops search and reading
     * highlights, and puts the cursor at the start. Empty text returns early.
     */
    public void clearHighlight() {
        if (AppUtils.getTextOrEmpty(edtTextToSpeech).length() == 0)
            return;
        String text = edtTextToSpeech.getText().toString();
        Spannable spannableString = new SpannableString(text);
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        if (edtTextToSpeech != null) {
            edtTextToSpeech.setText(spannableString);
            edtTextToSpeech.setSelection(0);
        }
    }

    /**
     * On this broadcast the play icon comes back and editing is enabled again through
     * setEditTextEditable.
     */
    public void registerPauseIconReceiver() {
        IntentFilter intentFilter = new IntentFilter("SET_PAUSE_ICON_TTS_SERVICE_IS_STOP");
        pauseIconReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ivPlay == null) {
                    ivPlay = findViewById(R.id.ivPlay);
                }
                ivPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play));
                setEditTextEditable(true);
            }
        };
        registerReceiver(pauseIconReceiver, intentFilter);
    }

    /**
     * The launch flags and extras are read before the receivers are registered, and the undo
     * manager is created after the intent's text is set. The text watcher is added last, so
     * setting that initial text does not reach its reading or auto speak logic.
     */
    public void init() {
        readLaunchFlags();
        initAdHelper();
        readIntentExtras();
        loadOpenedFile();
        registerPauseIconReceiver();
        registerHighlightReceiver();
        registerAutoSpeakHighlightReceiver();
        registerRemoveSpamReceiver();
        initUndoManager();
        updateRepeatIcon();
        setupSearchWatcher();
        registerAutoSpeakOffReceiver();
        registerEditableToggleReceiver();
        setupTextWatcher();
    }

    /**
     * Runs on every editor change, including text set by the highlight receivers. While the
     * reading service runs with IS_TTS_IS_PAUSE false, each change is handed to startReading. When
     * the length grew or stayed the same and auto speak runs, a space just before the cursor
     * completes a word.
     */
    private void setupTextWatcher() {
        edtTextToSpeech.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (llSearchScreenToolBar.getVisibility() == View.VISIBLE) {
                    undoManager.ignoreChanges = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AppUtils.isServiceRunning(TextToSpeechActivity.this, TextToSpeakService.class)) {
                    if (!AppPref.getInstance(TextToSpeechActivity.this).getValue("IS_TTS_IS_PAUSE", false)) {
                        TextToSpeakService.instance.startReading(AppUtils.getTextOrEmpty(edtTextToSpeech));
                    }
                }
                StringBuilder characterBuilder = new StringBuilder();
                currentTextLength = AppUtils.getTextOrEmpty(edtTextToSpeech).length();
                // A shrink only records the new length, so deleting characters never produces an
                // auto speak word.
                if (previousTextLength > currentTextLength) {
                    // characters erased from screen
                    previousTextLength = currentTextLength;
                    return;
                } else {
                    previousTextLength = currentTextLength;
                    if (AppUtils.isServiceRunning(TextToSpeechActivity.this, AutoSpeakService.class)
                            && !AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")
                            && edtTextToSpeech.getSelectionEnd() != 0) {
                        // a typed space completes a word, which is handed to the auto speak service
                        if (AppUtils.getTextOrEmpty(edtTextToSpeech).subSequence(edtTextToSpeech.getSelectionEnd() - 1, edtTextToSpeech.getSelectionEnd()).toString().equals(" ")) {
                            AutoSpeakWord autoSpeakWord = new AutoSpeakWord();
                            autoSpeakWord.setEndPosition(edtTextToSpeech.getSelectionEnd() - 1);
                            autoSpeakWord.setFullText(AppUtils.getTextOrEmpty(edtTextToSpeech));
                            // Scans left from the character before the space until another space.
                            // For "hi there " with the cursor at 9 it collects "ereht", stops at
                            // the space at index 2 and stores 2 as the position, and the reverse
                            // gives "there". For the first word no space is found, so the position
                            // is not set. Two spaces in a row give an empty word, which is not
                            // added.
                            for (int i = edtTextToSpeech.getSelectionEnd() - 2; i >= 0; i--) {
                                if (AppUtils.getTextOrEmpty(edtTextToSpeech).charAt(i) != ' ') {
                                    characterBuilder.append(AppUtils.getTextOrEmpty(edtTextToSpeech).charAt(i));
                                } else {
                                    autoSpeakWord.setPosition(i);
                                    break;
                                }
                            }
                            characterBuilder.reverse();
                            autoSpeakWord.setText(characterBuilder.toString());
                            if (characterBuilder.length() != 0) {
                                autoSpeakWords.add(autoSpeakWord);
                                if (AppUtils.isServiceRunning(TextToSpeechActivity.this, AutoSpeakService.class)) {
                                    AutoSpeakService.instance.speakItems(autoSpeakWords);
                                }
                            }
                        }
                    }
                }
                if (llSearchScreenToolBar.getVisibility() == View.VISIBLE) {
                    undoManager.ignoreChanges = false;
                }
            }
        });
    }

    /**
     * init uses the bound views at once, so super.onCreate has to have set the layout and bound
     * them before it runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLightStatusBar(getWindow().getDecorView(), this);
        init();
    }

    /**
     * Returning from the settings screen retries the action exportType names; each retry checks
     * the permission again and asks once more if it is still missing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseActivity.pendingAdRefresh = false;
        if (requestCode == REQUEST_SETTINGS_PERMISSION_CODE) {
            if (exportType == 0) {
                // it is audio export
                boolean isWavSelected = AppPref.getInstance(this).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1) == 1;
                startAudioExport(isWavSelected);
            } else if (exportType == 2) {
                checkAndUpdateFile();
            } else {
                // it is text save
                checkAndSaveTextFile();
            }
        }
    }

    /**
     * Null result data, as after backing out of the picker, shows a notice. The type is chosen by
     * the file's display name: PDFs are opened here on the main thread and their text extracted by
     * PdfTextLoadTask, text files are read and set directly, and other endings do nothing.
     */
    private void onFilePicked(ActivityResult result) {
        BaseActivity.pendingAdRefresh = false;
        if (result.getData() != null) {
            if (UriHelper.getFileName(this, result.getData().getData()).endsWith(getString(R.string.extension_pdf))) {
                Uri uri = result.getData().getData();
                loadingDialog = AppDialogs.showLoadingFileDialog(this, view -> cancelTextLoad(view));
                // PDFBox-Android needs its resource loader initialized with a context before a
                // document is loaded.
                PDFBoxResourceLoader.init(getApplicationContext());
                try {
                    pdDocument = PDDocument.load(getContentResolver().openInputStream(uri));
                    pdfTextStripper = new PDFTextStripper();
                    // More than 25 pages opens the page range dialog instead of loading directly.
                    // Otherwise every page is read.
                    if (pdDocument.getPages().getCount() > 25) {
                        runOnUiThread(() -> {
                            showPageLimitDialog();
                        });
                    } else {
                        startPage = 1;
                        // Short documents are read in full: 10 pages give startPage 1 and endPage
                        // 10, so progress reaches 100% on the last page.
                        endPage = pdDocument.getPages().getCount();
                        pdfTextStripper.setStartPage(startPage);
                        pdfTextStripper.setEndPage(pdDocument.getPages().getCount());
                        startTextLoad();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // No load starts, so the dialog goes and playback is no longer blocked.
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            } else if (UriHelper.getFileName(this, result.getData().getData()).endsWith(getString(R.string.extension_txt))) {
                String text = readTextFromUri(result.getData().getData());
                edtTextToSpeech.setText(text);
            }
        } else {
            showShortToast(getString(R.string.no_file_selected), true);
        }
    }

    public void startTextLoad() {
        // executeOnExecutor with the thread pool runs the load in parallel instead of queuing it
        // behind other AsyncTasks on the default serial executor, such as a running audio export.
        textLoadTask = new PdfTextLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * An open search bar is closed and nothing else happens. Otherwise the services are stopped,
     * receivers removed and the text recorded before the screen leaves, and the interstitial comes
     * last.
     */
    @Override
    public void onBackPressed() {
        if (llSearchScreenToolBar.getVisibility() == View.VISIBLE) {
            closeSearchView();
            return;
        }
        if (AppUtils.isServiceRunning(this, TextToSpeakService.class)) {
            // The reading service is stopped only when it is not speaking, so reading in progress
            // carries on after the screen closes.
            if (!TextToSpeakService.instance.isSpeaking)
                stopService(new Intent(TextToSpeechActivity.this, TextToSpeakService.class));
        }
        if (AppUtils.isServiceRunning(TextToSpeechActivity.this, AutoSpeakService.class)) {
            Intent serviceIntent = new Intent(this, AutoSpeakService.class);
            stopService(serviceIntent);
        }
        unregisterReceivers();
        if (fromSavedFile) {
            // Emptied text deletes the recent entry; anything else overwrites it with the current
            // text, its file name and a new modify date.
            if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
                RecentFile recentFile = new RecentFile("", "", System.currentTimeMillis());
                recentFile.fileId = resentFileId;
                AppDatabase.getInstance(this).getAppDao().deleteResentFile(recentFile);
            } else {
                RecentFile recentFile = new RecentFile(fileName, AppUtils.getTextOrEmpty(edtTextToSpeech), System.currentTimeMillis());
                recentFile.fileId = resentFileId;
                recentFile.modifyDate = System.currentTimeMillis();
                AppDatabase.getInstance(this).getAppDao().updateResentFile(recentFile);
            }
        } else {
            if (!AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
                // A generated name is "Text File " followed by the time formatted with a pattern
                // that starts with " | ", then day, month abbreviation, year and 12-hour time with
                // AM/PM.
                if (fileName == null) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat(" | dd MMM yyyy hh:mm:ss a");
                    fileName = dateFormat.format(System.currentTimeMillis());
                    fileName = "Text File " + fileName;
                }
                if (AppDatabase.getInstance(this).getAppDao().getLatestResentFileData() == null) {
                    AppDatabase.getInstance(this).getAppDao().insertResentFile(new RecentFile(fileName, AppUtils.getTextOrEmpty(edtTextToSpeech), System.currentTimeMillis()));
                } else {
                    // Text equal to the last recent entry refreshes that entry (the last of the
                    // oldest-first list); different text adds a new entry.
                    if (Objects.equals(AppDatabase.getInstance(this).getAppDao().getLatestResentFileData(), edtTextToSpeech.getText().toString())) {
                        RecentFile recentFile = new RecentFile(fileName, AppUtils.getTextOrEmpty(edtTextToSpeech), System.currentTimeMillis());
                        List<RecentFile> recentFiles = AppDatabase.getInstance(this).getAppDao().getAllResentFiles();
                        recentFile.fileId = recentFiles.get(recentFiles.size() - 1).fileId;
                        recentFile.fileName = fileName;
                        recentFile.modifyDate = System.currentTimeMillis();
                        AppDatabase.getInstance(this).getAppDao().updateResentFile(recentFile);
                    } else {
                        AppDatabase.getInstance(this).getAppDao().insertResentFile(new RecentFile(fileName, AppUtils.getTextOrEmpty(edtTextToSpeech), System.currentTimeMillis()));
                    }
                }
            }
        }
        if (openedFromService) {
            Intent mainActivityIntent = new Intent(this, MainActivity.class);
            startActivity(mainActivityIntent);
            finish();
        } else {
            super.onBackPressed();
        }
        if (cleanupOnExit) {
            AdHelper.showInterstitialAd(this);
        }
    }

    /**
     * Passes the total page count to the range dialog; onFilePicked reaches it through
     * runOnUiThread.
     */
    private void showPageLimitDialog() {
        AppDialogs.showSelectRangeDialog(this, pdDocument.getPages().getCount());
    }

    /**
     * Single dispatch for the bound toolbar views. Undo and redo are ignored while IS_TTS_IS_PAUSE
     * is true, ivOpenOptions acts as back, and tapping the auto speak row focuses the editor.
     */
    @Override
    @OnClick({R.id.ivOpenOptions, R.id.ivOptionMenu, R.id.ivPlay, R.id.ivCloseSearchView, R.id.ivForward, R.id.ivBackward, R.id.ivRepeatMode, R.id.ivTextSetting, R.id.ivMoveAtNextFoundWord, R.id.ivMoveAtPreviousFoundWord, R.id.ivUndo, R.id.ivRedo, R.id.rlAutoSpeak})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivMoveAtNextFoundWord:
                moveToSearchMatch(true);
                break;
            case R.id.ivCloseSearchView:
                closeSearchView();
                break;
            case R.id.ivForward:
                moveToNextParagraph();
                break;
            case R.id.ivBackward:
                moveToPreviousParagraph();
                break;
            case R.id.ivRepeatMode:
                toggleRepeatMode();
                break;
            case R.id.ivMoveAtPreviousFoundWord:
                moveToSearchMatch(false);
                break;
            case R.id.ivOptionMenu:
                showExportOptions();
                break;
            case R.id.ivPlay:
                togglePlayback();
                break;
            case R.id.ivTextSetting:
                AppUtils.hideKeyboardFor(this, ivPlay);
                openTextSettings();
                break;
            case R.id.ivUndo:
                if (!AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
                    undoManager.undo();
                }
                break;
            case R.id.ivRedo:
                if (!AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
                    undoManager.redo();
                }
                break;
            case R.id.ivOpenOptions:
                onBackPressed();
                break;
            case R.id.rlAutoSpeak:
                edtTextToSpeech.requestFocus();
                break;
        }
    }


    /**
     * A refusal shows a dialog worded by exportType, audio for 0 and text file for save and
     * update. While allShouldShowRationale holds, its action prompts again; otherwise it opens app
     * settings, whose return retries through onActivityResult. A grant resumes the pending action:
     * audio export with the stored type, or an update or save of the non-empty editor text.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (!PermissionDialog.hasPermissions(this, StorageConstants.getRequiredPermissions())) {
                if (PermissionDialog.allShouldShowRationale(this, StorageConstants.getRequiredPermissions())) {
                    if (exportType == 0) {
                        AppDialogs.showExternalPermissionDialog(this,
                                getString(R.string.required_storage_permission),
                                getString(R.string.required_storage_permission_message_for_audio_file),
                                this::onStoragePermissionRetryAudio, TextToSpeechActivity::onAudioRationaleCancel);
                    } else {
                        AppDialogs.showExternalPermissionDialog(this,
                                getString(R.string.required_storage_permission),
                                getString(R.string.required_storage_permission_message_for_text_file),
                                this::onTextStoragePermissionRetry,
                                TextToSpeechActivity::onTextRationaleCancel);
                    }
                } else {
                    if (exportType == 0) {
                        AppDialogs.showExternalPermissionDialog(this,
                                getString(R.string.required_storage_permission),
                                getString(R.string.required_storage_permission_message_for_audio_file),
                                this::openAppSettingsForAudio,
                                TextToSpeechActivity::onAudioSettingsCancel);
                    } else {
                        AppDialogs.showExternalPermissionDialog(this,
                                getString(R.string.required_storage_permission),
                                getString(R.string.required_storage_permission_message_for_text_file),
                                this::openAppSettingsForText,
                                TextToSpeechActivity::onTextSettingsCancel);
                    }
                }
            } else if (exportType == 0) {
                // After a grant, audio export goes through startDefaultAudioExport, which prepares
                // the type LAST_SELECTED_EXPORT_AUDIO_TYPE holds.
                startDefaultAudioExport();
            } else {
                if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
                    showCenteredToast(getString(R.string.text_is_empty), true);
                } else if (exportType == 2) {
                    updateOpenedFile(AppUtils.getTextOrEmpty(edtTextToSpeech));
                } else {
                    saveTextFile(AppUtils.getTextOrEmpty(edtTextToSpeech));
                }
            }
        }
    }

    /**
     * Each resume re-attaches the auto speak listener, syncs the play icon and editor lock with
     * IS_TTS_IS_PAUSE, and pulls the service's text into the editor when reading is running.
     */
    @Override
    public void onResume() {
        super.onResume();
        setAutoSpeakListener();
        updatePlayIcon();
        syncTextWithService();
    }

    /**
     * cancel(true) interrupts the background thread; the PDF loop also checks isCancelled between
     * pages. The receivers go too, however the screen was finished.
     */
    @Override
    protected void onDestroy() {
        if (audioExportTask != null)
            audioExportTask.cancel(true);
        if (textLoadTask != null) {
            textLoadTask.cancel(true);
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * Returns this activity, whose onComplete is empty.
     */
    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
    }

    /**
     * Runs as the engine's init callback, so exportType becomes 0 only after the engine has bound.
     * When permission is missing, a grant later goes through startDefaultAudioExport, which
     * creates and uses a new engine instead of this one.
     */
    private void onTtsInitForExport(boolean isWavSelected, int status) {
        exportType = 0;
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
        } else {
            prepareAudioFile(isWavSelected);
            startAudioSynthesis(tts);
        }
    }

    /**
     * Prepares a WAV file only for a stored 1, like the one-tap export.
     */
    private void onTtsInitForAudio(int status) {
        boolean isWavSelected = AppPref.getInstance(this).getValue("LAST_SELECTED_EXPORT_AUDIO_TYPE", -1) == 1;
        prepareAudioFile(isWavSelected);
        startAudioSynthesis(tts);
    }

    /**
     * Called from the loading dialog. Pages appended before cancellation stay in the editor, and
     * clearing loadingDialog re-enables playback and the auto speak switch.
     */
    private void cancelTextLoad(View dialogView) {
        if (textLoadTask != null) {
            textLoadTask.cancel(true);
        }
        loadingDialog = null;
    }

    /**
     * Icon and label handlers for Update both close the sheet and go through checkAndUpdateFile.
     */
    private void onUpdateClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        checkAndUpdateFile();
    }

    private void onUpdateFromOptionsClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        checkAndUpdateFile();
    }

    /**
     * Sets exportType to 2 before any permission prompt so both permission callbacks resume the
     * update; empty text stops with a notice.
     */
    private void checkAndUpdateFile() {
        if (AppUtils.getTextOrEmpty(edtTextToSpeech).equals("")) {
            showCenteredToast(getString(R.string.text_is_empty), true);
        } else {
            exportType = 2;
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            } else {
                updateOpenedFile(AppUtils.getTextOrEmpty(edtTextToSpeech));
            }
        }
    }

    /**
     * Overwrites the file in Text Files under the saved entry's name and updates that row's
     * content, then finishes the screen. finish() bypasses onBackPressed, so this exit writes no
     * recent-file entry and shows no interstitial. Without an opened file it falls back to
     * checkAndSaveTextFile, which sets exportType to 1.
     */
    private void updateOpenedFile(String text) {
        if (openedFileId != -1) {
            SavedFileEntity savedFileEntity = AppDatabase.getInstance(this).getAppDao().getSavedTextFileById(openedFileId);
            String fileStoragePath = StorageConstants.getAppDataFolder() + File.separator + "Text Files";
            try {
                File filepath = new File(fileStoragePath, savedFileEntity.fileName);
                Writer output = new FileWriter(filepath);
                output.append(text);
                output.flush();
                output.close();
                showShortToast(getString(R.string.file_update_successfully), true);
                AppDatabase.getInstance(this).getAppDao().updateSavedTextFileContent(text, openedFileId);
                finish();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            checkAndSaveTextFile();
        }
    }

    /**
     * Icon and label handlers for Save both close the sheet and go through checkAndSaveTextFile,
     * which handles empty text and the permission.
     */
    private void onSaveClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        checkAndSaveTextFile();
    }

    private void onSaveFromOptionsClicked(BottomSheetDialog dialog, View contentView) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        dialog.cancel();
        checkAndSaveTextFile();
    }

}
