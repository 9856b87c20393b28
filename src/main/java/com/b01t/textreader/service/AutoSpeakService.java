/*
 * Runs as an Android service that reads incoming text aloud with the platform TextToSpeech engine
 * and keeps a notification showing the text being spoken. Callers hand a list to speakItems, which
 * takes only its last entry, strips links, punctuation or numbers when those preferences are on,
 * applies the stored replacement rules, and queues the result. The engine is created on the first
 * speak call; its ready callback installs the progress listener, picks language and voice from
 * preferences and speaks that first text. spokenTexts with spokenIndex feeds the notification on
 * each utterance start, and wordStartPositions feeds highlight broadcasts. onStartCommand must run
 * startForegroundNotification before showNotification, because the latter uses the manager and
 * open-app intent the former sets.
 */
package com.b01t.textreader.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import androidx.core.app.NotificationCompat;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import models.AutoSpeakWord;

import app.db.entity.CustomRule;

import app.ui.dialog.StorageConstants;
import app.ui.dialog.AppUtils;

public class AutoSpeakService extends Service implements TextToSpeech.OnInitListener {
    /**
     * Static handle to the running service, set in onCreate and again in onStartCommand, so other
     * code can call speakItems on it.
     */
    public static AutoSpeakService instance = null;

    /**
     * Set in startForegroundNotification and used as the tap action of the notifications built in
     * showNotification; it is null until the service has been started.
     */
    PendingIntent openAppPendingIntent;
    Intent openAppIntent;
    NotificationManager notificationManager;
    NotificationCompat.Builder foregroundNotificationBuilder;

    /**
     * The list most recently passed to speakItems; only its last entry is spoken.
     */
    public ArrayList<AutoSpeakWord> items = new ArrayList<>();
    private TextToSpeech tts;
    /**
     * Every text handed to the engine, in queue order. Because all texts are queued with
     * QUEUE_ADD, the n-th utterance start matches the n-th entry here.
     */
    public ArrayList<String> spokenTexts = new ArrayList<>();
    /**
     * Index of the next entry of spokenTexts to show; onStart advances it once per utterance.
     */
    public int spokenIndex = 0;
    /**
     * Start offsets consumed front-first by onRangeStart, one per range callback, to build
     * highlight broadcasts.
     */
    public ArrayList<Integer> wordStartPositions = new ArrayList<>();

    // Function to apply replace rules
    private String applyReplaceRules(String text) {
        // All rules are read from the database on each call, on whatever thread calls processText.
        List<CustomRule> rules = AppDatabase.getInstance(AutoSpeakService.this).getAppDao().getAllRules();

        // Rules apply in list order on the running result, so a later rule also sees earlier
        // replacements: with "a"->"b" then "b"->"c", the text "a" ends as "c".
        for (int i = 0; i < rules.size(); i++) {
            CustomRule rule = rules.get(i);
            String originalWord = rule.originalWord;
            String replacement = rule.replacementWord;

            // Both words are taken literally, so "(" or "$" in a stored rule is just that
            // character.
            text = text.replace(originalWord, replacement);
        }

        return text;
    }

    // Function to apply no read rules
    private String applyNoReadRules(String text) {
        // Handling Weblink no read rule
        if (AppPref.getInstance(AutoSpeakService.this).getValue("NO_READ_WEB_LINKS_RULE_IS_ON", false)) {
            String regex = "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";

            Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(text);
            // The matcher keeps scanning the original string, so reassigning text does not disturb
            // the loop. Each replace removes the first copy of the matched string, which is this
            // match, as every earlier match is gone already.
            while (matcher.find()) {
                try {
                    // Pattern.quote makes the matched link a literal pattern, so dots or question
                    // marks in it are not read as regex symbols.
                    text = text.replaceFirst(Pattern.quote(Objects.requireNonNull(matcher.group())), "").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Handling no read punctuations rule
        if (AppPref.getInstance(AutoSpeakService.this).getValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", false)) {
            // Removing punctuations
            text = text.replaceAll("\\p{Punct}", "");
        }

        // Handling no read number rule
        if (AppPref.getInstance(AutoSpeakService.this).getValue("NO_READ_NUMBER_RULE_IS_ON", false)) {
            // Matches whole numbers and decimals such as "7" or "3.14". When the punctuation rule
            // is on it has already run, so "3.14" reaches this step as "314" and goes as one
            // number.
            String regex = "\\d+(?:\\.\\d+)?";

            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(text);
            while (matcher.find()) {
                try {
                    // Only this match goes: "5-15" loses "5" and then "15", not every "5" in it.
                    text = text.replaceFirst(Pattern.quote(Objects.requireNonNull(matcher.group())), "").trim();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return text;
    }

    /**
     * No-read rules run before replace rules, so a replacement word containing digits, punctuation
     * or a link is still spoken.
     */
    public String processText(String text) {
        text = applyNoReadRules(text);
        text = applyReplaceRules(text);
        return text;
    }

    /**
     * With a live engine the text is queued at once; otherwise the engine is built and the text
     * waits in the ready callback.
     */
    public void speak(String text) {
        if (tts != null) {
            // Only the language part of the chosen locale is used, so a locale such as en_US is
            // set as plain English.
            tts.setLanguage(new Locale(getSpeechLocale().getLanguage()));
            // getSpeechVoice is evaluated twice here; each call filters the voice list again and
            // may call setLanguage again.
            if (getSpeechVoice() != null) {
                tts.setVoice(getSpeechVoice());
            }
            // Pitch and rate are stored as tenths: the default 10 gives 1.0f, a stored 15 gives
            // 1.5f.
            tts.setPitch(AppPref.getInstance(AutoSpeakService.this).getValue("SPEECH_PITCH", 10) / (float) 10);
            tts.setSpeechRate(AppPref.getInstance(AutoSpeakService.this).getValue("SPEECH_RATE", 10) / (float) 10);
            // QUEUE_ADD appends after anything still playing; every utterance uses the same id, so
            // callbacks cannot tell utterances apart by id.
            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "UTTERANCE_ID");
            spokenTexts.add(text);
        } else {
            // On this path the text is added to spokenTexts only if initialisation succeeds; with
            // an ERROR status it is dropped.
            tts = new TextToSpeech(AutoSpeakService.this, status -> speakWhenReady(text, status), getEngineName());
        }
    }

    public void speakItems(ArrayList<AutoSpeakWord> sentenceList) {
        items = sentenceList;
        if (items.size() != 0) {
            // Only the last entry of the list is processed and spoken, not the whole list.
            String textToSpeak = processText(items.get(items.size() - 1).getText());

            // The stored start is position + 1. Example: an entry at position 20 adds 21. When the
            // entry's position is 0, the head of the list is replaced by 0 instead; from an empty
            // list, 1 is added and then swapped for 0.
            int position = items.get(items.size() - 1).getPosition();
            wordStartPositions.add(position + 1);
            if (items.get(items.size() - 1).getPosition() == 0) {
                wordStartPositions.remove(0);
                wordStartPositions.add(0, 0);
            }
            speak(textToSpeak);
        }
    }

    private BroadcastReceiver stopReceiver;

    public void showNotification(String text) {
        // Each call registers a new stop receiver, so the one from the previous call goes first.
        unregisterStopReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent pendingIntent;
            Intent stopIntent;
            // The fixed request code with FLAG_UPDATE_CURRENT makes each call reuse and refresh
            // the same pending broadcast.
            int stopRequestCode = 1112;

            stopIntent = new Intent();
            // Limiting the stop intent to this app's package keeps the broadcast from going to
            // other apps.
            stopIntent.setAction("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION").setPackage(getPackageName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, stopRequestCode, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // Before Android S the stop intent is one-shot, so it can be fired only once.
                pendingIntent = PendingIntent.getBroadcast(this, stopRequestCode, stopIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            NotificationCompat.Builder foregroundNotifyBuilder = new NotificationCompat.Builder(this, getString(R.string.auto_speak_notification_id));

            foregroundNotifyBuilder.setContentTitle(getString(R.string.notification_title))
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setOnlyAlertOnce(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.empty))) // To set notification text
                    .setContentIntent(openAppPendingIntent)
                    .setOngoing(true)
                    .addAction(R.drawable.ic_close, getString(R.string.stop_auto_speak), pendingIntent);
            Notification notification = foregroundNotifyBuilder.build();
            // Id 112 is the id passed to startForeground, so this replaces the text of the
            // foreground notification instead of adding a second one.
            notificationManager.notify(112, notification);

            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // The receiver is registered with a filter for this single action, so
                    // getAction is set here.
                    if (action.equals("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION")) {
                        stopSelf();
                    }
                }
            };
        } else {
            int stopRequestCode = 1112;

            Intent stopIntent;
            stopIntent = new Intent();
            stopIntent.setAction("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION").setPackage(getPackageName());

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntent = PendingIntent.getBroadcast(this, stopRequestCode, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pendingIntent = PendingIntent.getBroadcast(this, stopRequestCode, stopIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            }

            // Initialise Notification Builder instance on every update
            NotificationCompat.Builder oldNotifyBuilder = new NotificationCompat.Builder(this);
            Notification notification = oldNotifyBuilder
                    .setContentTitle(getString(R.string.notification_title))
                    .setContentText(text)
                    .setSmallIcon(R.mipmap.ic_launcher) // Small Icon
                    .addAction(R.drawable.ic_close, getString(R.string.stop_auto_speak), pendingIntent)
                    .build();

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // On this path the service never called startForeground, so this is a plain
            // notification with its own id, 111.
            manager.notify(111, notification);
            stopReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION")) {
                        stopSelf();
                        // A plain notification is not removed when the service stops, so it is
                        // cancelled here by its id.
                        manager.cancel(111);
                    }
                }
            };
        }
        // Registered after the branch so both paths share one registration; the next call to
        // showNotification or onDestroy removes it.
        registerReceiver(stopReceiver, new IntentFilter("STOP_AUTO_SPEAK_SERVICE_FROM_NOTIFICATION"));
    }

    /**
     * Only on Android O and later does this put the service in the foreground; on older versions
     * the service starts without a foreground notification.
     */
    private void startForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Tapping the notification opens TextToSpeechActivity.
            openAppIntent = new Intent(this, TextToSpeechActivity.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                openAppPendingIntent = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                openAppPendingIntent = PendingIntent.getActivity(this, 0, openAppIntent, PendingIntent.FLAG_IMMUTABLE);
            }

            // decodeResource returns null when the resource can't be decoded as a bitmap, which
            // the check before setLargeIcon covers.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

            // Initialise Notification Manager instance
            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            // Create Notification Channel for notifications from this app
            NotificationChannel notificationChannel = new NotificationChannel(
                    getString(R.string.auto_speak_notification_id),
                    getString(R.string.auto_speak_service),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC); // To show notification on lock screen as well
            // Creating a channel with an id that already exists is allowed, so repeated starts do
            // not fail here.
            notificationManager.createNotificationChannel(notificationChannel);

            // Initialise Notification Builder instance
            foregroundNotificationBuilder = new NotificationCompat.Builder(this, getString(R.string.auto_speak_notification_id));

            foregroundNotificationBuilder.setContentTitle(getString(R.string.notification_title))
                    .setContentText("")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)

                    .setOnlyAlertOnce(true)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText("")) // To set notification text
                    .setContentIntent(openAppPendingIntent)
                    .setOngoing(true);

            if (bitmap != null) {
                foregroundNotificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(bitmap, 128, 128, false));
            }

            foregroundNotificationBuilder.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary));

            Notification notification = foregroundNotificationBuilder.build();

            // Promotes the service with id 112; showNotification later posts its updates under
            // this same id.
            startForeground(112, notification);
        }
    }

    private void stopTextToSpeakService() {
        // Stops TextToSpeakService before this service comes forward, when AppUtils reports it as
        // running.
        if (AppUtils.isServiceRunning(this, TextToSpeakService.class)) {//Check if service is running
            stopService(new Intent(AutoSpeakService.this, TextToSpeakService.class));
        }
    }

    @Override
    public void onCreate() {
        // Lists are reset per created instance, so offsets and items from an earlier run are not
        // reused.
        instance = this;

        items.clear();
        wordStartPositions.clear();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //To stop text to speak service if running
        stopTextToSpeakService();

        // Must come before showNotification, which on Android O and later uses notificationManager
        // and openAppPendingIntent set here; without it notificationManager would still be null.
        startForegroundNotification();

        instance = this; // Setting instance
        // Shows the waiting message until the first utterance starts and onStart replaces it with
        // spoken text.
        showNotification(getString(R.string.waiting_for_text));

        // Returns the default result of Service for restart handling.
        return super.onStartCommand(intent, flags, startId);
    }

    private void speakWhenReady(String text, int status) {
        // On ERROR nothing is spoken and no listener is installed.
        if (status != TextToSpeech.ERROR) {
            // The progress listener is installed only here, so it exists only once the engine has
            // reported ready.
            setUtteranceListener();
            // The engine was built with this lambda, so its own onInit, which sets the language and
            // the chosen voice, is run from here.
            onInit(status);
            // onInit sets language and voice but not pitch or rate, so they are applied here from
            // the stored tenths.
            tts.setPitch(AppPref.getInstance(AutoSpeakService.this).getValue("SPEECH_PITCH", 10) / (float) 10);
            tts.setSpeechRate(AppPref.getInstance(AutoSpeakService.this).getValue("SPEECH_RATE", 10) / (float) 10);

            tts.speak(text, TextToSpeech.QUEUE_ADD, null, "UTTERANCE_ID");
            spokenTexts.add(text);
        }
    }

    /**
     * Package name of the engine to create, as chosen by AppUtils; speak passes it as the third
     * constructor argument.
     */
    private String getEngineName() {
        // There is no engine yet when this is asked.
        return AppUtils.selectedEnginePackage(AutoSpeakService.this, null);
    }

    private void setUtteranceListener() {
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                // Each range callback uses and removes the head offset. Example: head 21 and end 4
                // give a highlight from 21 to 25. With the list empty no broadcast is sent.
                if (!wordStartPositions.isEmpty()) {
                    wordStartPositions.get(0);

                    Intent intent = new Intent("HIGHLIGHT_TEXT_FROM_AUTO_SPEAK_SERVICE");
                    intent.putExtra("WORD_START_POSITION", wordStartPositions.get(0));
                    intent.putExtra("WORD_END_POSITION", wordStartPositions.get(0) + end);
                    sendBroadcast(intent);

                    wordStartPositions.remove(0);
                }
            }

            @Override
            public void onStart(String utteranceId) {
                // Shows the text of the utterance now starting; spokenIndex moves one step per
                // started utterance.
                showNotification(spokenTexts.get(spokenIndex++));
            }

            @Override
            public void onDone(String utteranceId) {

            }

            @Override
            public void onError(String utteranceId) {

            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Stops any queued speech and releases the engine; clearing the field makes a later speak
        // build a new engine.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }

        // Removes the notification stop receiver so it is not left registered after the service
        // ends.
        unregisterStopReceiver();

        // Announces to any receiver of this action that the service has stopped.
        sendBroadcast(new Intent("TURN_OFF_AUTO_SPEAK_SERVICE"));
    }

    /**
     * If unregistering throws, the error is printed and stopReceiver keeps its old value.
     */
    private void unregisterStopReceiver() {
        try {
            if (stopReceiver != null) {
                unregisterReceiver(stopReceiver);
                stopReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception anywhere, including a bad stored index, yields Locale.ENGLISH.
     */
    private Locale getSpeechLocale() {
        try {
            // The two static lists are shared app-wide and are filled together, once, from
            // whichever engine is live when either is found empty.
            if (StorageConstants.localeDisplayNames.size() == 0 || StorageConstants.supportedLocales.size() == 0) {
                // Text to speech local
                Locale[] locales = Locale.getAvailableLocales();
                StorageConstants.localeDisplayNames.clear();
                StorageConstants.supportedLocales.clear();
                for (Locale locale : locales) {
                    try {
                        int supportedState = tts.isLanguageAvailable(locale);
                        // Only locales the engine supports down to country level are kept: en_US
                        // may stay, while plain "en" reports language-only support and is dropped.
                        if (supportedState == TextToSpeech.LANG_COUNTRY_AVAILABLE || supportedState == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                            StorageConstants.localeDisplayNames.add(locale.getDisplayName());
                            StorageConstants.supportedLocales.add(locale);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // A stored engine value after the engines means "phone default", and the language pref
            // is picked by the default engine. Any other value is used as an index into getEngines().
            if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                // Phone default
                if (tts.getDefaultEngine().equals("com.samsung.SMT")) {
                    if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1) == -1) {
                        // -1 means no language has been chosen, so English is used.
                        return Locale.ENGLISH;
                    } else {
                        // The stored value indexes supportedLocales; an out-of-range index throws
                        // and the outer catch returns English.
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1));
                    }
                } else {
                    if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1) == -1) {
                        return Locale.ENGLISH;
                    } else {
                        try {
                            return StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1));
                        } catch (Exception e) {
                            return Locale.ENGLISH;
                        }
                    }
                }
            } else if (tts.getEngines()
                    .get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1) == -1) {
                    return Locale.ENGLISH;
                } else {
                    try {
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1));
                    } catch (Exception e) {
                        return Locale.ENGLISH;
                    }
                }
            } else {
                // Every engine other than Samsung's uses the Google language index.
                if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1) == -1) {
                    return Locale.ENGLISH;
                } else {
                    try {
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1));
                    } catch (Exception e) {
                        return Locale.ENGLISH;
                    }
                }
            }
        } catch (Exception e) {
            return Locale.ENGLISH;
        }
    }

    private Voice getSpeechVoice() {
        try {
            // Copied into a list because the engine returns a set and voices are removed below; a
            // null set throws and the method returns null.
            List<Voice> voices = new ArrayList<Voice>(tts.getVoices());
            // Stays 0 when no supported locales exist or when the default engine is neither of the
            // two named ones.
            int position = 0;
            if (StorageConstants.supportedLocales.size() != 0) {
                // A failure while selecting the language falls back to the first locale
                try {
                    if (AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                        if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                            // The Google key defaults to -1; with no choice stored, get(-1) throws
                            // before position is assigned, the catch below swallows it, and
                            // position stays 0.
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1)));

                            position = AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1);
                        } else if (Objects.equals(tts.getDefaultEngine(), "com.samsung.SMT")) {
                            // The Samsung key defaults to 0, so the first supported locale is used
                            // when none is stored.
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));

                            position = AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        }
                    } else if (tts.getEngines()
                            .get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                        tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));

                        position = AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                    } else if (tts.getEngines()
                            .get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                        tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1)));

                        position = AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Filter voices based on selected locale
            Iterator<Voice> iterator = voices.iterator();
            while (iterator.hasNext()) {
                Voice voice = iterator.next();
                try {
                    // Voices are kept only when their locale's display name equals the name at the
                    // chosen language index. localeDisplayNames and supportedLocales are filled together,
                    // so the same index refers to the same language in both.
                    if (!voice.getLocale().getDisplayName().equalsIgnoreCase(StorageConstants.localeDisplayNames.get(position))) {
                        iterator.remove();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Change position according to pref.
            position = AppPref.getInstance(AutoSpeakService.this).getValue("SELECTED_SPEECH_VOICE", -1);

            if (position == -1) {
                // With no voice chosen the first matching voice is used; an empty list throws and
                // the method returns null.
                return voices.get(0);
            } else {
                // A stored index past the end of the filtered list also ends in null, and callers
                // then leave the engine's voice unchanged.
                return voices.get(position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    @Override
    public void onInit(int status) {
        // Skipped when no engine exists; getSpeechVoice then hits the missing engine inside its
        // try and returns null, so setVoice is not reached.
        if (tts != null) {
            tts.setLanguage(new Locale(getSpeechLocale().getLanguage()));
        }

        if (getSpeechVoice() != null) {
            tts.setVoice(getSpeechVoice());
        }
    }
}
