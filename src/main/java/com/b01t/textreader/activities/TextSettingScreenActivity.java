/*
 * Lets the user pick a text-to-speech engine, language and voice, and set speech rate and pitch,
 * storing each choice in AppPref by key. init() builds a TextToSpeech instance and wires up the
 * spinners and seek bars. When the engine reports ready, onInit rebuilds the language list and
 * then the voice list. Languages live in two parallel static lists on StorageConstants, display
 * names and Locale objects at matching indexes, and selectedLanguageIndex points into both.
 * Choosing another engine replaces tts with a new instance built with this activity as listener,
 * so its onInit repeats the language and voice refresh for the new engine.
 */
package com.b01t.textreader.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.b01t.textreader.R;
import com.b01t.textreader.view.CustomSpinner;
import com.common.module.storage.AppPref;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.ui.RuleSpinnerAdapter;
import app.ui.VoiceSpinnerAdapter;

import callbacks.AdCompleteListener;
import callbacks.CompletionCallback;

import soup.neumorphism.NeumorphCardView;

import app.spinner.RuleOption;
import app.spinner.VoiceData;

import app.ui.dialog.AdHelper;
import app.ui.dialog.StorageConstants;

/**
 * Acts as the engine's init listener, as the event listener for its three custom spinners, and as
 * the CompletionCallback returned by getCompletionCallback. The stored engine position has one
 * extra value, equal to the engine count, which stands for the appended system-default entry. Each
 * branch that looks up a language key checks for that value first.
 */
public class TextSettingScreenActivity extends BaseActivity implements CompletionCallback, TextToSpeech.OnInitListener, AdCompleteListener {

    @BindView(R.id.ncvChangeSpeechEngine)
    NeumorphCardView ncvChangeSpeechEngine;

    @BindView(R.id.ncvLanguageVoice)
    NeumorphCardView ncvLanguageVoice;

    @BindView(R.id.ncvManageVoiceData)
    NeumorphCardView ncvManageVoiceData;

    @BindView(R.id.spSelectSpeechEngine)
    CustomSpinner spSelectSpeechEngine;

    @BindView(R.id.spSelectLanguage)
    CustomSpinner spSelectLanguage;

    @BindView(R.id.spSelectVoice)
    CustomSpinner spSelectVoice;

    @BindView(R.id.ivOpenOptions)
    AppCompatImageView ivOpenOptions;

    @BindView(R.id.ivLanguageDropdownIcon)
    AppCompatImageView ivLanguageDropdownIcon;

    @BindView(R.id.ivVoice)
    AppCompatImageView ivVoice;


    @BindView(R.id.tvAddRule)
    AppCompatTextView tvAddRule;

    @BindView(R.id.tvMoreOption)
    AppCompatTextView tvMoreOption;

    @BindView(R.id.seekBarRate)
    SeekBar seekBarRate;

    @BindView(R.id.seekBarPitch)
    SeekBar seekBarPitch;

    @BindView(R.id.cvLoader)
    RelativeLayout cvLoader;


    @BindView(R.id.tbMain)
    Toolbar tbMain;

    @BindView(R.id.tvVoiceTitle)
    AppCompatTextView tvVoiceTitle;

    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    /**
     * Index into both StorageConstants locale lists. loadVoices sets it from the stored language
     * position of a Google or Samsung engine; for any other engine it keeps its earlier value.
     */
    int selectedLanguageIndex = 0;

    private TextToSpeech tts;

    /**
     * Every voice the current engine reports. It is replaced on each loadVoices call and filtered
     * by locale display name into the voice spinner.
     */
    private List<Voice> voices = new ArrayList<>();


    /**
     * Created on the first refreshLanguages call and refilled in place afterwards, so the language
     * spinner keeps one adapter.
     */
    private RuleSpinnerAdapter languageAdapter;
    private VoiceSpinnerAdapter voiceAdapter;

    /**
     * Construction starts the engine asynchronously, and onInit runs later; that is when languages
     * and voices are filled in. Pitch, rate and language are set on the new instance right away.
     */
    private void initTextToSpeech() {
        tts = new TextToSpeech(this, this);
        setUtteranceListener();
        tts.setPitch(10);
        tts.setSpeechRate(10);
        Locale locale = Locale.getDefault();
        tts.setLanguage(locale);
    }

    /**
     * Seeds the shared lists with every locale the runtime knows, without asking the engine and
     * without clearing them first. refreshLanguages later clears both and keeps only the locales
     * the engine supports. Adding the name and the locale in the same pass keeps index i pointing
     * at the same language in both lists.
     */
    private void loadAvailableLocales() {
        Locale[] locales = Locale.getAvailableLocales();
        for (Locale locale : locales) {
            StorageConstants.localeDisplayNames.add(locale.getDisplayName());
            StorageConstants.supportedLocales.add(locale);
        }
    }

    private void loadAds() {
        AdHelper.showBannerAd(this, rlAds);
    }

    private void openVoiceDataInstall() {
        // With nothing stored this reads 2, where the other reads use 0. So with a single engine
        // and no stored choice, no package is set and the intent is resolved by its action alone.
        int engine = AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 2);

        Intent intent = new Intent();

        // With one engine the spinner has no system-default entry, so only position 0 selects a
        // package; any other value leaves the intent without one.
        if (tts.getEngines().size() == 1) {
            if (engine == 0) {
                intent.setPackage(tts.getEngines().get(0).name);
            }
        } else {
            // A position names the engine at that place in getEngines(). The appended
            // system-default entry follows whichever engine is currently the default.
            if (engine < tts.getEngines().size()) {
                // Example: engines [A, B] give spinner positions 0, 1 and 2. A stored 1 targets B,
                // while a stored 2 fails the size check and falls through to the default engine
                // below.
                intent.setPackage(tts.getEngines().get(engine).name);
            } else {
                intent.setPackage(tts.getDefaultEngine());
            }
        }

        // The install action asks the target engine to open its voice-data install screen. If no
        // activity handles it, the exception is caught and only logged.
        try {
            intent.setAction("android.speech.tts.engine.INSTALL_TTS_DATA");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The voice card and its title are hidden when the filtered list is empty, for instance when
     * no voice matches the chosen language, and shown otherwise.
     */
    private void updateVoiceVisibility(ArrayList<VoiceData> voiceData) {
        if (voiceData.size() == 0) {
            ncvLanguageVoice.setVisibility(View.GONE);
            tvVoiceTitle.setVisibility(View.GONE);
        } else {
            ncvLanguageVoice.setVisibility(View.VISIBLE);
            tvVoiceTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registers a progress listener whose start, done and error callbacks do nothing.
     */
    private void setUtteranceListener() {
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
            }

            @Override
            public void onError(String utteranceId) {
            }
        });
    }

    /**
     * Saves the chosen position and rebinds tts to the engine at that position; the new instance's
     * onInit then refreshes languages and voices for that engine.
     */
    private void setupEngineSpinner() {
        spSelectSpeechEngine.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_ENGINES", i);
                // Re-selects the value just stored, so the spinner shows what AppPref holds.
                spSelectSpeechEngine.setSelection(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0));
                // The previous engine is released; its engine list and default stay readable.
                tts.shutdown();
                try {
                    tts = new TextToSpeech(TextSettingScreenActivity.this, TextSettingScreenActivity.this
                            , tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name);
                } catch (Exception e) {
                    // The extra "system default" entry has no engine at its index
                    tts = new TextToSpeech(TextSettingScreenActivity.this, TextSettingScreenActivity.this
                            , tts.getDefaultEngine());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void setupLanguageSpinner() {
        spSelectLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry after the engines is the system default, and the choice is filed under
                // whichever engine is the default. Only the _GOOGLE and _SAMSUNG keys store a
                // language position. For any other engine nothing is saved, but voices are still
                // refreshed.
                if (AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                    if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                        AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", i);
                        spSelectLanguage.setSelection(i);
                    } else if (Objects.equals(tts.getDefaultEngine(), "com.samsung.SMT")) {
                        AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", i);
                        spSelectLanguage.setSelection(i);
                    }
                } else {
                    if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                        AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", i);
                        spSelectLanguage.setSelection(i);
                    } else if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                        AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", i);
                        spSelectLanguage.setSelection(i);
                    }
                }
                // refreshVoices reads the stored position back through loadVoices. The position
                // therefore has to be saved before this call for the voice list to follow the new
                // language.
                refreshVoices();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Builds one spinner entry per installed engine, in getEngines order, so entry i matches
     * engine i; the stored engine position relies on that.
     */
    private void populateEngineSpinner() {
        ArrayList<RuleOption> arr = new ArrayList<>();
        for (TextToSpeech.EngineInfo engineInfo : tts.getEngines()) {
            RuleOption model = new RuleOption();
            model.setValue(engineInfo.label);
            model.setIcon(engineInfo.icon);
            arr.add(model);
        }

        // A system-default entry is appended only when there are two or more engines, which places
        // it at position getEngines().size(). With no engine installed, the spinner is disabled
        // and shows a single notice entry instead.
        if (tts.getEngines().size() >= 2) {
            RuleOption model = new RuleOption();
            model.setValue(getString(R.string.system_default_speech_engine));
            model.setIcon(R.drawable.ic_sun);
            arr.add(model);
        } else if (tts.getEngines().size() == 0) {
            spSelectSpeechEngine.setEnabled(false);
            RuleOption model = new RuleOption();
            model.setValue(getString(R.string.no_text_to_speech_engine_available));
            arr.add(model);
        }

        RuleSpinnerAdapter adapter = new RuleSpinnerAdapter(TextSettingScreenActivity.this, arr);
        spSelectSpeechEngine.setAdapter(adapter);

        // Both branches select the stored position, and 0 is also what an unset key reads.
        if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == 0) {
            spSelectSpeechEngine.setSelection(0);
        } else {
            spSelectSpeechEngine.setSelection(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0));
        }
    }

    /**
     * The thumb is redrawn with the current number on every move. The value is written to
     * SPEECH_PITCH only when the drag ends, and reads as 10 when unset.
     */
    private void setupPitchSeekBar() {
        seekBarPitch.setProgress(AppPref.getInstance(this).getValue("SPEECH_PITCH", 10));
        seekBarPitch.setThumb(createSeekBarThumb(AppPref.getInstance(this).getValue("SPEECH_PITCH", 10)));
        seekBarPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBarPitch.setThumb(createSeekBarThumb(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppPref.getInstance(TextSettingScreenActivity.this).setValue("SPEECH_PITCH", seekBar.getProgress());
            }
        });
    }

    /**
     * Follows the same pattern as the pitch bar, stored under SPEECH_RATE with 10 when unset.
     */
    private void setupRateSeekBar() {
        seekBarRate.setProgress(AppPref.getInstance(this).getValue("SPEECH_RATE", 10));
        seekBarRate.setThumb(createSeekBarThumb(AppPref.getInstance(this).getValue("SPEECH_RATE", 10)));
        seekBarRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                seekBarRate.setThumb(createSeekBarThumb(i));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                AppPref.getInstance(TextSettingScreenActivity.this).setValue("SPEECH_RATE", seekBar.getProgress());
            }
        });
    }

    /**
     * Builds the voice spinner for the current engine and language. It first applies the stored
     * language of a Google or Samsung engine to tts. It then keeps the voices whose locale display
     * name equals, ignoring case, the name at selectedLanguageIndex.
     */
    private void loadVoices() {
        voices.clear();
        // getVoices() returns null when the engine cannot supply voices; voices then stays empty
        // and the voice spinner is left as it was.
        if (tts.getVoices() == null) {
            return;
        }
        ArrayList<VoiceData> voiceOption = new ArrayList<>();

        // Skipped when the locale lists are empty. Example: the lists hold 5 locales and the
        // Google key holds 7. get(7) throws and is logged, selectedLanguageIndex stays 7, each
        // voice comparison below throws and is logged, and the voice card is hidden.
        if (StorageConstants.supportedLocales.size() != 0) {
            try {
                if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                    if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                        selectedLanguageIndex = AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                        tts.setLanguage(StorageConstants.supportedLocales.get(selectedLanguageIndex));
                    } else if (Objects.equals(tts.getDefaultEngine(), "com.samsung.SMT")) {
                        selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        tts.setLanguage(StorageConstants.supportedLocales.get(selectedLanguageIndex));
                    }
                } else {
                    if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                        selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        tts.setLanguage(StorageConstants.supportedLocales.get(selectedLanguageIndex));
                    } else if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                        selectedLanguageIndex = AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                        tts.setLanguage(StorageConstants.supportedLocales.get(selectedLanguageIndex));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        voices = new ArrayList<>(tts.getVoices());

        for (Voice v : voices) {
            try {
                // Matching compares display names, not Locale objects, so a voice counts only when
                // its locale renders to exactly the same name as the chosen list entry.
                if (v.getLocale().getDisplayName().equalsIgnoreCase(StorageConstants.localeDisplayNames.get(selectedLanguageIndex))) {
                    voiceOption.add(new VoiceData(v));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A new adapter and listener are attached on every call, replacing whatever the voice
        // spinner held.
        voiceAdapter = new VoiceSpinnerAdapter(this, voiceOption);
        spSelectVoice.setAdapter(voiceAdapter);
        setupVoiceSpinner();
        updateVoiceVisibility(voiceOption);
    }

    /**
     * Only the position within the current filtered list is stored, so the same number can name a
     * different voice after the language or engine changes.
     */
    private void setupVoiceSpinner() {
        spSelectVoice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppPref.getInstance(TextSettingScreenActivity.this).setValue("SELECTED_SPEECH_VOICE", i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Fills the engine spinner and restores its stored position, then attaches the listener that
     * rebinds tts on selection.
     */
    private void initEngineSection() {
        spSelectSpeechEngine.setSpinnerEventsListener(this);
        populateEngineSpinner();
        setupEngineSpinner();
    }

    /**
     * Routes open and close events of the language and voice spinners here and attaches the
     * language listener; their contents arrive later from onInit.
     */
    private void initLanguageSection() {
        spSelectLanguage.setSpinnerEventsListener(this);
        spSelectVoice.setSpinnerEventsListener(this);

        setupLanguageSpinner();
    }

    /**
     * Rebuilds the shared locale lists from the locales the current engine supports at country or
     * country-variant level, so a locale supported only at language level is left out. It then
     * selects the stored language position for that engine, or the engine's default language when
     * 0 is stored.
     */
    private void refreshLanguages() {
        // change languages
        Locale[] locales = Locale.getAvailableLocales();
        // Both lists are cleared and appended together to keep their indexes aligned.
        StorageConstants.localeDisplayNames.clear();
        StorageConstants.supportedLocales.clear();
        for (Locale locale : locales) {
            try {
                int res = tts.isLanguageAvailable(locale);
                if (res == TextToSpeech.LANG_COUNTRY_AVAILABLE || res == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                    StorageConstants.localeDisplayNames.add(locale.getDisplayName());
                    StorageConstants.supportedLocales.add(locale);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ArrayList<RuleOption> arr = new ArrayList<>();
        for (String strLoc : StorageConstants.localeDisplayNames) {
            RuleOption model = new RuleOption();
            model.setValue(strLoc);
            arr.add(model);
        }

        // After the first call the adapter is refilled rather than replaced, so the spinner keeps
        // it across engine changes.
        if (languageAdapter != null) {
            languageAdapter.setItems(arr);
            languageAdapter.notifyDataSetChanged();
        } else {
            languageAdapter = new RuleSpinnerAdapter(this, arr);
            spSelectLanguage.setAdapter(languageAdapter);
        }
        // Under the system-default entry, any default engine other than Google reads the Samsung
        // key.
        if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
            if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                // A stored 0 is read as no choice, so the position of the engine's default
                // language in supportedLocales is used instead; indexOf gives -1 when that locale
                // was filtered out.
                if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0) == 0) {
                    try {
                        spSelectLanguage.setSelection(StorageConstants.supportedLocales.indexOf(tts.getDefaultLanguage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    spSelectLanguage.setSelection(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0));
                }
            } else {
                if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0) == 0) {
                    try {
                        spSelectLanguage.setSelection(StorageConstants.supportedLocales.indexOf(tts.getDefaultLanguage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    spSelectLanguage.setSelection(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0));
                }
            }
        } else {
            // For an explicitly chosen engine, only Samsung and Google restore a position; for any
            // other engine the selection is left as it is.
            if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0) == 0) {
                    try {
                        spSelectLanguage.setSelection(StorageConstants.supportedLocales.indexOf(tts.getDefaultLanguage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    spSelectLanguage.setSelection(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0));
                }
            } else if (tts.getEngines().get(AppPref.getInstance(TextSettingScreenActivity.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0) == 0) {
                    try {
                        spSelectLanguage.setSelection(StorageConstants.supportedLocales.indexOf(tts.getDefaultLanguage()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    spSelectLanguage.setSelection(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0));
                }
            }
        }
    }

    /**
     * Runs loadVoices, which also re-applies the stored language. It then filters the voices again
     * by selectedLanguageIndex, restores the stored voice position and hides the loader that init
     * showed.
     */
    private void refreshVoices() {
        loadVoices();
        ArrayList<VoiceData> voiceOption = new ArrayList<>();

        for (Voice v : voices) {
            try {
                if (v.getLocale().getDisplayName().equalsIgnoreCase(StorageConstants.localeDisplayNames.get(selectedLanguageIndex))) {
                    voiceOption.add(new VoiceData(v));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // voiceAdapter is still null here only if loadVoices returned early before any adapter
        // existed; in that case one is created.
        if (voiceAdapter != null) {
            voiceAdapter.setVoices(voiceOption);
        } else {
            voiceAdapter = new VoiceSpinnerAdapter(this, voiceOption);
            spSelectVoice.setAdapter(voiceAdapter);
        }
        spSelectVoice.setSelection(AppPref.getInstance(this).getValue("SELECTED_SPEECH_VOICE", 0));

        cvLoader.setVisibility(View.GONE);
        updateVoiceVisibility(voiceOption);
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_text_setting_screen;
    }

    /**
     * Turns the arrow beside whichever of the three spinners opened to 90 degrees; onSpinnerClosed
     * turns it back to 270.
     */
    @Override
    public void onSpinnerOpened(Spinner spinner) {
        if (spinner.getId() == R.id.spSelectSpeechEngine) {
            ivOpenOptions.setRotation(90);
        } else if (spinner.getId() == R.id.spSelectLanguage) {
            ivLanguageDropdownIcon.setRotation(90);
        } else if (spinner.getId() == R.id.spSelectVoice) {
            ivVoice.setRotation(90);
        }
    }

    /**
     * Renders the thumb layout with the progress number into a bitmap. The view is measured with
     * no size limits, laid out at its measured size and drawn through a canvas onto the bitmap.
     */
    public Drawable createSeekBarThumb(int progress) {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_seekbar_thumb, null, false);
        TextView textView = view.findViewById(R.id.tvProgress);

        textView.setText(String.valueOf(progress));

        view.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        final Bitmap b;
        // Bitmap.createBitmap rejects zero sizes, so a 24 by 24 bitmap is used when the view
        // measures zero in both directions.
        if (view.getMeasuredWidth() == 0 && view.getMeasuredHeight() == 0)
            b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        else
            b = Bitmap
                    .createBitmap(view.getMeasuredWidth(),
                            view.getMeasuredHeight(),
                            Bitmap.Config.ARGB_8888);

        final Canvas c = new Canvas(b);
        view.layout(0, 0, view.getMeasuredWidth(),
                view.getMeasuredHeight());
        view.draw(c);
        return new BitmapDrawable(getResources(), b);
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {

        if (spinner.getId() == R.id.spSelectSpeechEngine) {
            ivOpenOptions.setRotation(270);
        } else if (spinner.getId() == R.id.spSelectLanguage) {
            ivLanguageDropdownIcon.setRotation(270);
        } else if (spinner.getId() == R.id.spSelectVoice) {
            ivVoice.setRotation(270);
        }
    }

    /**
     * Shows the loader and requests the banner, then creates tts before the seek bars, locales and
     * spinners. The engine spinner reads tts.getEngines(), so initTextToSpeech has to run first.
     */
    public void init() {
        cvLoader.setVisibility(View.VISIBLE);
        loadAds();
        setWindowFullScreen(tbMain);
        initTextToSpeech();
        setupRateSeekBar();
        setupPitchSeekBar();
        loadAvailableLocales();
        initEngineSection();
        initLanguageSection();
    }

    /**
     * Reloads the banner when the completion callback fires, unless the activity is finishing.
     */
    @Override
    public void onComplete() {
        if (isFinishing()) {
            return;
        }
        loadAds();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Stops speech and releases the current engine; earlier instances were already shut down by
     * the engine listener as it replaced them.
     */
    @Override
    public void onDestroy() {
        // Shutdown TTS when
        // activity is destroyed
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    /**
     * The status argument is not checked. Languages are rebuilt before voices because the voice
     * filter reads localeDisplayNames at selectedLanguageIndex.
     */
    @Override
    public void onInit(int status) {
        refreshLanguages();
        refreshVoices();
    }

    @Override
    public void onResume() {
        // The BaseActivity flag is cleared before super.onResume() runs.
        BaseActivity.pendingAdRefresh = false;
        super.onResume();
    }


    /**
     * Clicks on back, the rule editor, voice-data install and more options are routed here by view
     * id.
     */
    @OnClick({R.id.ncvBack, 2131362242, R.id.tvAddRule, R.id.ivManageVoiceData, R.id.tvMoreOption})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ncvBack:
                onBackPressed();
                break;
            case R.id.tvAddRule:
                startActivity(new Intent(this, TextToSpeechRulesActivity.class));
                break;
            // The engine language is set to English before the install screen opens.
            case R.id.ivManageVoiceData:
                if (tts != null) {
                    tts.setLanguage(Locale.ENGLISH);
                }
                tts.getDefaultVoice();
                openVoiceDataInstall();
                break;
            case R.id.tvMoreOption:
                startActivity(new Intent(this, MoreOptionsActivity.class));
                break;
        }
    }
}
