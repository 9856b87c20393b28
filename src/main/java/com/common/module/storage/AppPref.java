/*
 * A process-wide wrapper around two private SharedPreferences files: one for general settings,
 * keyed by the constants below, and one for boolean hint flags. getInstance builds the single
 * instance from the first Context it receives. The typed getValue and setValue overloads map to
 * the matching SharedPreferences getters and editor putters. Every write calls commit, which
 * writes to storage synchronously on the calling thread before returning. clear empties only the
 * general file.
 */
package com.common.module.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class AppPref {
    /**
     * The string values are the keys actually stored, so changing one loses access to data already
     * saved under it, while the Java names can change freely. Some names differ from their values:
     * AUTO_SLEEP is stored as "SLEEP_TIME", COPY_TO_SPEAK as "COPY_TO_TEXT" and IS_TTS_IS_PLAYING
     * as "IS_TTS_IS_PAUSE".
     */
    public static final String AD_CODE_DATA = "AD_CODE_DATA";
    public static final String AUTO_SLEEP = "SLEEP_TIME";
    public static final String COPY_TO_SPEAK = "COPY_TO_TEXT";
    public static final String DARK_MODE_IS_ACTIVE = "DARK_MODE_IS_ACTIVE";
    /**
     * These are the file names of the two preference stores. Renaming either one leaves existing
     * saved values unreachable.
     */
    private static final String PREF_HINT_NAME = "app_hint_data";
    private static final String PREF_NAME = "user_data";
    public static final String EEA_USER_KEY = "EEA_USER";
    public static final String NATIVE_ADS_CODE = "NATIVE_ADS_CODE";
    public static final String IS_APP_OPEN = "IS_APP_OPEN";
    public static final String IS_APP_IN_BG = "IS_APP_IN_BG";
    public static final String REPEAT_MODE = "REPEAT_MODE";
    public static final String REMOVE_ADS_KEY = "REMOVE_ADS_KEY";
    public static final String IS_FROM_PLAY_STORE = "IS_FROM_PLAY_STORE";
    public static final String IS_STATUS_CHANGED = "isStatusChanged";
    public static final String LAST_SELECTED_EXPORT_AUDIO_TYPE = "LAST_SELECTED_EXPORT_AUDIO_TYPE";
    public static final String NO_READ_PUNCTUATIONS_RULE_IS_ON = "NO_READ_PUNCTUATIONS_RULE_IS_ON";
    public static final String NO_READ_NUMBER_RULE_IS_ON = "NO_READ_NUMBER_RULE_IS_ON";
    public static final String NO_READ_WEB_LINKS_RULE_IS_ON = "NO_READ_WEB_LINKS_RULE_IS_ON";
    public static final String IS_REGULAR_EXPRESSION_IS_CHECKED = "IS_REGULAR_EXPRESSION_IS_CHECKED";
    public static final String IS_MATCH_CASE_IS_CHECKED = "IS_MATCH_CASE_IS_CHECKED";
    public static final String LAST_PAUSE_PARAGRAPH_NO = "LAST_PAUSE_PARAGRAPH_NO";
    public static final String LAST_PAUSE_PARAGRAPH_ABOVE_TEXT = "LAST_PAUSE_PARAGRAPH_ABOVE_TEXT";
    public static final String IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST = "IS_SELECTED_VIEW_TYPE_FOR_TEXT_FILES_IS_LIST";
    public static final String IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST = "IS_SELECTED_VIEW_TYPE_FOR_AUDIO_IS_LIST";
    public static final String IS_SELECTED_VIEW_TYPE_IS_LIST = "IS_SELECTED_VIEW_TYPE_IS_LIST";
    public static final String SELECTED_GRID_STYLE_POSITION = "SELECTED_GRID_STYLE_POSITION";
    public static final String SELECTED_SPEECH_ENGINES = "SELECTED_SPEECH_ENGINES";
    public static final String SHOW_FLOATING_CONTROL_WINDOW = "SHOW_FLOATING_CONTROL_WINDOW";
    public static final String IS_OVERLAY_WINDOW_VISIBLE = "IS_OVERLAY_WINDOW_VISIBLE";
    public static final String IS_TTS_IS_PLAYING = "IS_TTS_IS_PAUSE";
    public static final String SHOW_SPEAKING_TEXT = "SHOW_SPEAKING_TEXT";
    public static final String IS_PURCHASE_PENDING = "IS_PURCHASE_PENDING";
    public static final String SELECTED_SPEECH_LANGUAGE_GOOGLE = "SELECTED_SPEECH_LANGUAGE_GOOGLE";
    public static final String SELECTED_SPEECH_LANGUAGE_SAMSUNG = "SELECTED_SPEECH_LANGUAGE_SAMSUNG";
    public static final String SELECTED_SPEECH_LANGUAGE = "SELECTED_SPEECH_LANGUAGE";
    public static final String SELECTED_SPEECH_VOICE = "SELECTED_SPEECH_VOICE";
    public static final String SPEECH_PITCH = "SPEECH_PITCH";
    public static final String SPEECH_RATE = "SPEECH_RATE";
    public static final String SELECTED_SLEEP_TIME = "SELECTED_SLEEP_TIME";
    public static final String TOTAL_COUNT_OF_SPEECH_ENGINE_AVAILABLE = "TOTAL_COUNT_OF_SPEECH_ENGINE_AVAILABLE";
    private static AppPref instance;
    /**
     * These are static but are assigned in the constructor, which getInstance runs only once, when
     * instance is still null.
     */
    private static SharedPreferences sharedPreferences;
    private static SharedPreferences sharedPreferencesHint;
    /**
     * Each editor is created once and reused for every write. Because every put is followed by
     * commit, no change stays pending between calls.
     */
    private SharedPreferences.Editor edit;
    private SharedPreferences.Editor editHint;

    private AppPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        this.edit = sharedPreferences.edit();
        sharedPreferencesHint = context.getSharedPreferences(PREF_HINT_NAME, Context.MODE_PRIVATE);
        this.editHint = sharedPreferencesHint.edit();
    }

    /**
     * synchronized prevents two threads from both seeing null and building two instances. The
     * Context is used only inside the constructor and is not stored; later calls ignore their
     * argument.
     */
    public static synchronized AppPref getInstance(Context context) {
        if (instance == null) {
            instance = new AppPref(context);
        }
        return instance;
    }

    public void clear() {
        // Removes every key in the general file, dark mode and speech settings included, but
        // leaves the hint file untouched.
        this.edit.clear().commit();
    }

    public boolean getHintValue(String key, boolean defaultValue) {
        return sharedPreferencesHint.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValues) {
        return sharedPreferences.getStringSet(key, defaultValues);
    }

    public String getValue(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Hint flags go to the separate hint file, so clear does not reset them.
     */
    public void setHintValue(String key, boolean value) {
        this.editHint.putBoolean(key, value).commit();
    }

    public void setStringSet(String key, Set<String> values) {
        this.edit.putStringSet(key, values).commit();
    }

    public void setValue(String key, String value) {
        this.edit.putString(key, value).commit();
    }

    /**
     * The overload is chosen by the default's static type: getValue(key, 0) calls getInt and
     * getValue(key, 0L) calls getLong. Reading a key with a different type from the one stored
     * makes SharedPreferences throw ClassCastException.
     */
    public int getValue(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public void setValue(String key, int value) {
        this.edit.putInt(key, value).commit();
    }

    public long getValue(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public void setValue(String key, long value) {
        this.edit.putLong(key, value).commit();
    }

    public boolean getValue(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setValue(String key, boolean value) {
        this.edit.putBoolean(key, value).commit();
    }

    public float getValue(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public void setValue(String key, float value) {
        this.edit.putFloat(key, value).commit();
    }
}
