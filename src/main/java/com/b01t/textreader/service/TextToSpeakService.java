/*
 * Runs a foreground service that reads a text aloud one paragraph at a time through a shared
 * static TextToSpeech engine. It also shows a draggable floating control window and an ongoing
 * notification with a stop action, and it listens for broadcast actions that play, pause, move,
 * exit and stop. A start intent brings the text, which is split on newlines into trimmed,
 * non-empty paragraphs; each paragraph passes through the rule switches and the stored replacement
 * rules and is then spoken. The utterance listener moves paragraphIndex forward when an utterance
 * ends and, while words are spoken, broadcasts HIGHLIGHT_TEXT offsets into the full text, updates
 * the overlay and notification, and saves each spoken range. Play state lives in the AppPref keys
 * IS_TTS_IS_PAUSE, which is true while reading runs, and LAST_PAUSE_PARAGRAPH_NO, from which every
 * paragraph reload takes its starting index.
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
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.b01t.textreader.R;
import com.b01t.textreader.activities.AddNewRuleActivity;
import com.b01t.textreader.activities.TextToSpeechActivity;
import com.b01t.textreader.roomdatabase.AppDatabase;
import com.common.module.storage.AppPref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import soup.neumorphism.NeumorphCardView;

import app.db.entity.CustomRule;

import app.ui.dialog.StorageConstants;
import app.ui.dialog.AppUtils;

/**
 * Serves as its own touch listener (dragging the overlay), click listener (the overlay buttons)
 * and engine init listener.
 */
public class TextToSpeakService extends Service implements View.OnTouchListener, View.OnClickListener,
        TextToSpeech.OnInitListener {

    // Notification and service state
    private NotificationManager notificationManager;
    /**
     * Kept after startForegroundNotification so that updateNotificationText can rebuild
     * notification 111 with new content text without setting up the channel, icons and actions
     * again.
     */
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Set in onCreate and again on every start command; each path that calls stopSelf clears it
     * first, and onDestroy clears it as well.
     */
    public static TextToSpeakService instance = null;
    /**
     * Becomes true once the foreground notification is posted, and the stop receiver sets it back
     * to false; updateNotificationText does nothing while it is false.
     */
    private boolean notificationShown = false;

    // TTS engine and state
    private static TextToSpeech tts;
    /**
     * Set true by the listener's onStart and onRangeStart, and false on error, at the end of the
     * reading and in both stop paths.
     */
    public Boolean isSpeaking = false;
    private Voice currentVoice;

    // Text content and paragraph tracking
    public String text;
    /**
     * The processed form of the current paragraph, that is, the string actually handed to the
     * engine.
     */
    private String speechText;
    /**
     * Rebuilt from text by reloadParagraphs; it holds trimmed lines with empty and lone
     * object-replacement lines left out.
     */
    public ArrayList<String> paragraphs = new ArrayList<>();
    /**
     * Index into paragraphs of the paragraph being spoken. onDone advances it, the next and
     * previous receivers move it, and reloads take it from LAST_PAUSE_PARAGRAPH_NO.
     */
    public int paragraphIndex = 0;

    // Services and utilities
    private AddNewRuleActivity ruleHelper;
    private WindowManager windowManager;
    /**
     * Released in the pause paths whenever it is held.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Cancelled before any new timer is started and again in onDestroy, so at most one countdown
     * runs at a time.
     */
    private CountDownTimer sleepTimer;

    // Overlay UI elements
    public RelativeLayout overlayView;
    /**
     * Position and flags of the overlay window; onTouch changes x and y and pushes the update to
     * the window manager.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * The window position and the raw touch point are both saved at ACTION_DOWN, and each move
     * adds the finger's raw displacement to the saved window position.
     */
    private float startWindowX;
    private float startWindowY;
    private float touchRawStartX;
    private float touchRawStartY;
    private AppCompatTextView speakingTextView;
    private ProgressBar progressBar;
    private AppCompatImageView playImage;
    /**
     * Content intent of the notification; tapping the notification opens the reading screen
     * through createTtsActivityIntent.
     */
    private PendingIntent pendingIntent;

    // Broadcast receivers
    private BroadcastReceiver stopReceiver;
    private BroadcastReceiver moveNextReceiver;
    private BroadcastReceiver movePreviousReceiver;
    private BroadcastReceiver pauseReceiver;
    private BroadcastReceiver playReceiver;
    private BroadcastReceiver exitReceiver;

    // Click debouncing
    private Long lastClickTime = 0L;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Registered in onCreate rather than per start command, so there is only one of each
        // receiver for the service's lifetime.
        registerExitReceiver();
        registerStopReceiver();
        registerMoveNextReceiver();
        registerMovePreviousReceiver();
        registerPauseReceiver();
        registerPlayReceiver();
        // The overlay is created only when SHOW_FLOATING_CONTROL_WINDOW is on; without it,
        // overlayView, playImage and speakingTextView stay null.
        showOverlayIfEnabled();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.ruleHelper = new AddNewRuleActivity();
        this.ruleHelper.setService(this);
        // Calls startForeground, which a started foreground service has to do soon after being
        // started.
        startForegroundNotification();
        // The countdown begins again on every start command, so sending new text also resets the
        // sleep time.
        startSleepTimer();
        registerInstance();
        handleIntent(intent);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and never bound.
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.startWindowX = this.layoutParams.x;
                this.startWindowY = this.layoutParams.y;
                this.touchRawStartX = event.getRawX();
                this.touchRawStartY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                // The tap length is measured from the gesture's down time, so a long press that
                // never moves does not click.
                if (event.getEventTime() - event.getDownTime() <= 200) {
                    v.performClick();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                this.layoutParams.x = (int) (this.startWindowX + (event.getRawX() - this.touchRawStartX));
                this.layoutParams.y = (int) (this.startWindowY + (event.getRawY() - this.touchRawStartY));
                // Each move re-lays out the live window with the changed params; the params object
                // itself is what stores the position between moves.
                this.windowManager.updateViewLayout(this.overlayView, this.layoutParams);
                return true;
            default:
                return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ncvOverlayPlay:
                if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                togglePause();
                return;
            case R.id.ivOverlayClose:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (instance != null) {
                    instance = null;
                }
                // All teardown of the engine, receivers, overlay and stored state happens in
                // onDestroy, which follows stopSelf.
                stopSelf();
                return;
            case R.id.ivOverlayHome:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                startActivity(new Intent(this, TextToSpeechActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("FROM_SERVICE", true));
                return;
            case R.id.ivOverlayNext:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Next and Previous only act while IS_TTS_IS_PAUSE is true, that is, while reading
                // runs. They send the same broadcast that this service's own receiver handles.
                if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
                    sendBroadcast(new Intent("MOVE_NEXT_PARAGRAPH"));
                    return;
                }
                return;
            case R.id.ivOverlayPrevious:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1500) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", false)) {
                    sendBroadcast(new Intent("MOVE_PREVIOUS_PARAGRAPH"));
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.wakeLock != null && !this.wakeLock.isHeld()) {
            this.wakeLock.release();
        }
        unregisterReceivers();
        sendPauseIconStopped();
        stopSpeaking();
        AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
        // With the stored paragraph number back at 0, the next reload of a new service starts from
        // the first paragraph.
        AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_NO", 0);
        shutdownTts();
        AppPref.getInstance(this).setValue("IS_OVERLAY_WINDOW_VISIBLE", false);
        try {
            // removeView throws when the view was never added, for example when overlay permission
            // was missing, so the call is wrapped and the exception only printed.
            this.windowManager.removeView(this.overlayView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.sleepTimer != null) {
            this.sleepTimer.cancel();
        }
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Only replaces the text; paragraphs stay as they are until the next reloadParagraphs.
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Flips between reading and paused according to IS_TTS_IS_PAUSE, which reads as true when
     * unset. Pausing stops the engine, dims the overlay to half alpha, shows the play icon and
     * stores both the paragraphs before the current one and the current index. Resuming speaks
     * from the stored index on a new engine and sets the flag back to true. Any exception, for
     * instance from playImage being null without an overlay, is printed and skips the remaining
     * steps.
     */
    public void togglePause() {
        try {
            if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", true)) {
                tts.stop();
                if (this.overlayView != null) {
                    this.overlayView.setAlpha(0.5f);
                }
                this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
                AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_ABOVE_TEXT",
                        joinParagraphsBefore(this.paragraphIndex));
                AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_NO", this.paragraphIndex);
                AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
                if (this.wakeLock != null && this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                    return;
                }
                return;
            }
            // speakCurrentParagraph reloads the paragraphs and takes the index from
            // LAST_PAUSE_PARAGRAPH_NO, so speech resumes at the paragraph saved when pausing.
            speakCurrentParagraph();
            if (this.overlayView != null) {
                this.overlayView.setAlpha(1.0f);
            }
            this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
            this.paragraphIndex = AppPref.getInstance(this).getValue("LAST_PAUSE_PARAGRAPH_NO", 0);
            AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves one paragraph forward and speaks it on a new engine. On the last paragraph the index
     * stays where it is, so that paragraph is spoken again: with 3 paragraphs and index 2,
     * paragraph 2 is repeated.
     */
    public void registerMoveNextReceiver() {
        IntentFilter intentFilter = new IntentFilter("MOVE_NEXT_PARAGRAPH");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An empty list with index 0 means nothing has been loaded, so the broadcast is
                // ignored.
                if (TextToSpeakService.this.paragraphs.size() == 0 && TextToSpeakService.this.paragraphIndex == 0) {
                    return;
                }
                if (TextToSpeakService.this.paragraphIndex < TextToSpeakService.this.paragraphs.size() - 1) {
                    TextToSpeakService.this.paragraphIndex++;
                }
                // The running utterance is stopped before the engine is replaced, so its speech
                // ends at once.
                if (TextToSpeakService.tts != null) {
                    TextToSpeakService.tts.stop();
                }
                TextToSpeakService.this.speakParagraphAt(TextToSpeakService.this.paragraphIndex);
                if (TextToSpeakService.this.speakingTextView != null) {
                    TextToSpeakService.this.speakingTextView.setText(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex));
                }
            }
        };
        this.moveNextReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Moves one paragraph back and speaks it on a new engine; at index 0 the first paragraph is
     * spoken again.
     */
    public void registerMovePreviousReceiver() {
        IntentFilter intentFilter = new IntentFilter("MOVE_PREVIOUS_PARAGRAPH");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextToSpeakService.this.paragraphIndex > 0) {
                    TextToSpeakService.this.paragraphIndex--;
                }
                if (TextToSpeakService.tts != null) {
                    TextToSpeakService.tts.stop();
                }
                TextToSpeakService.this.speakParagraphAt(TextToSpeakService.this.paragraphIndex);
                if (TextToSpeakService.this.speakingTextView != null) {
                    TextToSpeakService.this.speakingTextView.setText(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex));
                }
            }
        };
        this.movePreviousReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Brings the overlay's alpha and play icon, and the paragraph index, into line with
     * IS_TTS_IS_PAUSE without touching the engine. When the flag is false the overlay is dimmed
     * and the index is stored; when it is true, full alpha and the pause icon are shown and the
     * index is loaded from storage.
     */
    public void applyPauseState() {
        if (!AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", true)) {
            if (this.overlayView != null) {
                this.overlayView.setAlpha(0.5f);
            }
            this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
            AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_NO", this.paragraphIndex);
            AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
                return;
            }
            return;
        }
        if (this.overlayView != null) {
            this.overlayView.setAlpha(1.0f);
        }
        this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
        this.paragraphIndex = AppPref.getInstance(this).getValue("LAST_PAUSE_PARAGRAPH_NO", 0);
        AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", true);
    }

    /**
     * Inflates the floating control window, applies the display preferences, and adds it to the
     * window manager when overlay permission is granted. If an overlay already exists, its current
     * text and progress are carried over to the new one and applyPauseState runs first, any
     * exception there being ignored.
     */
    public void showOverlay() {
        String currentText = "";
        int progress = 0;

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Empty text and zero progress are not carried over, so in those cases the new overlay
        // keeps its layout defaults.
        if (overlayView != null) {
            AppCompatTextView tv = overlayView.findViewById(R.id.tvCurrentSpeakingTextNew);
            currentText = tv.getText().toString();
            ProgressBar pb = overlayView.findViewById(R.id.pbTextProgress);
            progress = pb.getProgress();
            try {
                applyPauseState();
            } catch (Exception e) {
            }
        }

        // The layout is inflated with no parent because it becomes the root of a separate window.
        overlayView = (RelativeLayout) inflater.inflate(R.layout.layout_overlay_popup_window, null);
        layoutParams = new WindowManager.LayoutParams();
        windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);

        speakingTextView = overlayView.findViewById(R.id.tvCurrentSpeakingTextNew);
        progressBar = overlayView.findViewById(R.id.pbTextProgress);

        // When SHOW_SPEAKING_TEXT is true the text view is set to GONE. Otherwise it is
        // VISIBLE.
        if (AppPref.getInstance(this).getValue("SHOW_SPEAKING_TEXT", false)) {
            if (this.speakingTextView != null) {
                this.speakingTextView.setVisibility(View.GONE);
            }
        } else if (this.speakingTextView != null) {
            this.speakingTextView.setVisibility(View.VISIBLE);
        }
        if (!currentText.equals("") && this.speakingTextView != null) {
            this.speakingTextView.setText(currentText);
        }
        if (progress != 0) {
            progressBar.setProgress(progress);
        }

        int layoutType;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // TYPE_PHONE before API 26. From API 26 on, only TYPE_APPLICATION_OVERLAY is allowed
            // for app overlay windows.
            layoutType = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_FOCUSABLE: the overlay never takes key focus from the app underneath.
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, layoutType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        // The drag offsets in onTouch are measured from the top.
        this.layoutParams.gravity = Gravity.TOP;

        CardView overlayMenuCV = overlayView.findViewById(R.id.cvOverlayMenu);
        AppCompatImageView home = overlayView.findViewById(R.id.ivOverlayHome);
        AppCompatImageView previous = overlayView.findViewById(R.id.ivOverlayPrevious);
        NeumorphCardView play = overlayView.findViewById(R.id.ncvOverlayPlay);
        AppCompatImageView next = overlayView.findViewById(R.id.ivOverlayNext);
        AppCompatImageView close = overlayView.findViewById(R.id.ivOverlayClose);
        playImage = overlayView.findViewById(R.id.ivPlay);
        progressBar = overlayView.findViewById(R.id.pbTextProgress);

        // Without overlay permission addView would throw, so the view is not attached. The
        // listeners below are still set, and the window can be shown by a later call.
        if (Settings.canDrawOverlays(this)) {
            this.windowManager.addView(overlayView, this.layoutParams);
        }

        // Only the menu card is draggable. The buttons take clicks, and a short tap on the card
        // itself also counts as a click through onTouch.
        overlayMenuCV.setOnTouchListener(this);
        home.setOnClickListener(this);
        previous.setOnClickListener(this);
        play.setOnClickListener(this);
        next.setOnClickListener(this);
        close.setOnClickListener(this);

        // While IS_APP_OPEN is true the overlay stays hidden behind the app; the exit receiver
        // makes it visible again once the app is left.
        if (AppPref.getInstance(this).getValue("IS_APP_OPEN", false)) {
            if (this.overlayView != null) {
                this.overlayView.setVisibility(View.GONE);
            }
        } else if (this.overlayView != null) {
            this.overlayView.setVisibility(View.VISIBLE);
            // Marked shown, so that a screen of the app coming to the front hides it.
            AppPref.getInstance(this).setValue("IS_OVERLAY_WINDOW_VISIBLE", true);
        }
    }

    /**
     * Loads new text and prepares the first paragraph's processed text, but calls no speak method.
     * With no paragraphs it sends the stopped-icon broadcast and toggles the pause state.
     */
    public void startReading(String cleanedUpText) {
        this.text = cleanedUpText;
        updateNotificationText(cleanedUpText);
        reloadParagraphs();
        if (this.paragraphs.size() <= 0) {
            sendPauseIconStopped();
            togglePause();
        } else {
            // The index is set to 0 after reloadParagraphs, which had taken it from the stored
            // pause number, so new text always starts at the first paragraph.
            this.paragraphIndex = 0;
            this.speechText = preprocessText(String.valueOf(this.paragraphs.get(this.paragraphIndex)));
        }
    }

    /**
     * Re-posts notification 111 from the saved builder with new content text. Because the builder
     * has setOnlyAlertOnce, these frequent updates do not sound or vibrate again. Failures are
     * printed and ignored.
     */
    public void updateNotificationText(String contentText) {
        if (this.notificationShown) {
            try {
                this.notificationBuilder.setContentTitle(getString(R.string.notification_title));
                this.notificationBuilder.setContentText(contentText);
                this.notificationManager.notify(111, this.notificationBuilder.build());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendPauseIconStopped() {
        sendBroadcast(new Intent("SET_PAUSE_ICON_TTS_SERVICE_IS_STOP"));
    }

    /**
     * Saves the substring of the full text between two offsets through the DAO. Example: offsets 6
     * and 11 in "Hello world" store "world". Offsets outside the text make substring throw.
     */
    public void saveSpokenSegment(int startIndex, int endIndex) {
        AppDatabase.getInstance(this).getAppDao().insertSpokenText(this.text.substring(startIndex, endIndex));
    }

    /**
     * Stops and shuts down the shared engine but keeps the reference, so later calls on tts reach
     * a shut-down engine rather than null.
     */
    public static void shutdownTts() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    /**
     * Stops reading at once and leaves a resumable state: the engine is released and set to null,
     * the flag is cleared, the overlay is dimmed with the play icon shown, and the current index
     * is stored so that PLAY_TTS continues from that paragraph.
     */
    public void stopSpeakingNow() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        this.isSpeaking = false;
        AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
        // The overlay changes, including the wake lock release, only happen when both the overlay
        // and its play icon exist.
        if (!(overlayView == null || playImage == null)) {
            this.overlayView.setAlpha(0.5f);
            this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
            if (this.wakeLock != null && this.wakeLock.isHeld()) {
                this.wakeLock.release();
            }
        }
        AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_NO", this.paragraphIndex);
        new SpannableString(this.text).setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0, this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Filters run before replacement rules, so rules see the already filtered text. With
     * punctuation removal on, a rule for "Dr." can never match, because the period is gone before
     * the rules run.
     */
    public String preprocessText(String text) {
        return applyReplacementRules(removeNonSpokenParts(text));
    }

    /**
     * Reloads the paragraphs from the current text and speaks the one at the loaded index on a new
     * engine. With no paragraphs, it sends the stopped-icon broadcast and flips IS_TTS_IS_PAUSE
     * the same way togglePause does, without speaking.
     */
    public void speakCurrentParagraph() {
        reloadParagraphs();
        if (this.paragraphs.size() <= 0) {
            sendPauseIconStopped();
            try {
                if (AppPref.getInstance(this).getValue("IS_TTS_IS_PAUSE", true)) {
                    tts.stop();
                    if (this.overlayView != null) {
                        this.overlayView.setAlpha(0.5f);
                    }
                    this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play));
                    AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_ABOVE_TEXT",
                            joinParagraphsBefore(this.paragraphIndex));
                    AppPref.getInstance(this).setValue("LAST_PAUSE_PARAGRAPH_NO", this.paragraphIndex);
                    AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
                    if (this.wakeLock != null && this.wakeLock.isHeld()) {
                        this.wakeLock.release();
                        return;
                    }
                    return;
                }
                if (this.overlayView != null) {
                    this.overlayView.setAlpha(1.0f);
                }
                this.playImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause));
                this.paragraphIndex = AppPref.getInstance(this).getValue("LAST_PAUSE_PARAGRAPH_NO", 0);
                AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", true);
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // reloadParagraphs checks the stored index against the old list before rebuilding it, so
        // the index can still be out of range for the new list. Example: stored 4, old list of 5,
        // new text of 2 paragraphs; get(4) throws here and reading falls back to paragraph 0.
        try {
            this.speechText = preprocessText(String.valueOf(this.paragraphs.get(this.paragraphIndex)));
        } catch (Exception e) {
            this.paragraphIndex = 0;
            this.speechText = preprocessText(String.valueOf(this.paragraphs.get(0)));
        }
        // Speech always begins on a freshly built engine; the text is spoken only in that engine's
        // init callback.
        initTtsAndSpeak(this.speechText);
    }

    @Override
    public void onInit(int status) {
        if (tts != null) {
            tts.setLanguage(new Locale(resolveSpeechLocale().getLanguage()));
        }
        currentVoice = chooseVoice();
        if (currentVoice != null) {
            tts.setVoice(currentVoice);
        }
    }

    /**
     * Handles the notification's Stop action: it stops notification updates, clears the instance,
     * stops the service and removes notification 111.
     */
    private void registerStopReceiver() {
        IntentFilter intentFilter = new IntentFilter("STOP_SERVICE_FROM_NOTIFICATION");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TextToSpeakService.this.notificationShown = false;
                if (TextToSpeakService.instance != null) {
                    TextToSpeakService.instance = null;
                }
                TextToSpeakService.this.stopSelf();
                TextToSpeakService.this.notificationManager.cancel(111);
            }
        };
        this.stopReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Runs once from onCreate; a service started with the preference off has no overlay.
     */
    private void showOverlayIfEnabled() {
        if (AppPref.getInstance(this).getValue("SHOW_FLOATING_CONTROL_WINDOW", false)) {
            showOverlay();
        }
    }

    /**
     * PAUSE_TTS stops immediately and stores the current paragraph for a later PLAY_TTS.
     */
    private void registerPauseReceiver() {
        IntentFilter intentFilter = new IntentFilter("PAUSE_TTS");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                TextToSpeakService.this.stopSpeakingNow();
            }
        };
        this.pauseReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Resumes at the stored paragraph. The flag must be true before speaking, because the
     * listener's onStart and onRangeStart shut the engine down whenever IS_TTS_IS_PAUSE is false.
     */
    private void registerPlayReceiver() {
        IntentFilter intentFilter = new IntentFilter("PLAY_TTS");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppPref.getInstance(TextToSpeakService.this).setValue("IS_TTS_IS_PAUSE", true);
                if (!(TextToSpeakService.this.overlayView == null || TextToSpeakService.this.playImage == null)) {
                    TextToSpeakService.this.overlayView.setAlpha(1.0f);
                    TextToSpeakService.this.playImage.setImageDrawable(ContextCompat.getDrawable(TextToSpeakService.this, R.drawable.ic_pause));
                }
                // speakCurrentParagraph reloads from the same stored number, so this assignment
                // and the reload agree on the starting paragraph.
                TextToSpeakService.this.paragraphIndex = AppPref.getInstance(TextToSpeakService.this).getValue("LAST_PAUSE_PARAGRAPH_NO", 0);
                TextToSpeakService.this.speakCurrentParagraph();
            }
        };
        this.playReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * EXIT_CLICK marks the app as no longer open and, if AppUtils reports this service running and
     * the overlay is not already marked visible, shows the overlay and marks it visible.
     */
    private void registerExitReceiver() {
        IntentFilter intentFilter = new IntentFilter("EXIT_CLICK");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppPref.getInstance(TextToSpeakService.this).setValue("IS_APP_OPEN", false);
                if (AppUtils.isServiceRunning(TextToSpeakService.this, TextToSpeakService.class) &&
                        !AppPref.getInstance(TextToSpeakService.this).getValue("IS_OVERLAY_WINDOW_VISIBLE", false)) {
                    if (TextToSpeakService.this.overlayView != null) {
                        TextToSpeakService.this.overlayView.setVisibility(View.VISIBLE);
                    }
                    AppPref.getInstance(TextToSpeakService.this).setValue("IS_OVERLAY_WINDOW_VISIBLE", true);
                }
            }
        };
        this.exitReceiver = receiver;
        registerReceiver(receiver, intentFilter);
    }

    /**
     * Resets reading to the start without touching the engine: the index goes to 0 and the flag is
     * cleared, and listeners receive REMOVE_SPAM with the full text plus the stopped-icon
     * broadcast. Nothing happens when no text has been set.
     */
    private void stopSpeaking() {
        if (this.text != null) {
            this.paragraphIndex = 0;
            this.isSpeaking = false;
            new SpannableString(this.text).setSpan(
                    new ForegroundColorSpan(getResources().getColor(R.color.textColor)), 0,
                    this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", false);
            Intent intent = new Intent("REMOVE_SPAM");
            intent.putExtra("CURRENT_STRING", this.text);
            sendBroadcast(intent);
            sendPauseIconStopped();
        }
    }

    /**
     * A single try covers all six calls, so an exception from one unregister leaves the receivers
     * after it registered, and it is only printed.
     */
    private void unregisterReceivers() {
        try {
            if (this.moveNextReceiver != null) {
                unregisterReceiver(this.moveNextReceiver);
            }
            if (this.movePreviousReceiver != null) {
                unregisterReceiver(this.movePreviousReceiver);
            }
            if (this.pauseReceiver != null) {
                unregisterReceiver(this.pauseReceiver);
            }
            if (this.playReceiver != null) {
                unregisterReceiver(this.playReceiver);
            }
            if (this.exitReceiver != null) {
                unregisterReceiver(this.exitReceiver);
            }
            if (this.stopReceiver != null) {
                unregisterReceiver(this.stopReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the three reading switches in a fixed order: web links, then punctuation, then
     * numbers. Example with punctuation and number removal both on: "3.5" loses its period first,
     * becoming "35", and the number rule then removes it entirely.
     */
    private String removeNonSpokenParts(String unformatedText) {
        if (AppPref.getInstance(this).getValue("NO_READ_WEB_LINKS_RULE_IS_ON", false)) {
            // Matches a scheme from the listed set followed by a colon, one or more "//" or
            // backslash separators, and then a run of URL characters; matching ignores case.
            String regex = "((https?|ftp|gopher|telnet|file|Unsure|http):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
            // The matcher scans the original string; each match is removed at its first copy,
            // which is this match as every earlier match is gone already, and the result is trimmed.
            Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(unformatedText);
            while (m.find()) {
                String group = m.group();
                Objects.requireNonNull(group);
                unformatedText = unformatedText.replaceFirst(Pattern.quote(group), "").trim();
            }
        }
        if (AppPref.getInstance(this).getValue("NO_READ_PUNCTUATIONS_RULE_IS_ON", false)) {
            // Java's \p{Punct} covers ASCII punctuation only, so "don't" becomes "dont" while
            // non-ASCII punctuation stays.
            unformatedText = unformatedText.replaceAll("\\p{Punct}", "");
        }
        if (AppPref.getInstance(this).getValue("NO_READ_NUMBER_RULE_IS_ON", false)) {
            // Removes numbers with their decimal point: "Call 555.1234 now." becomes "Call  now.".
            return unformatedText.replaceAll("\\d+(?:\\.\\d+)?", "");
        }
        return unformatedText;
    }

    // Start of the current paragraph in the full text, counting one separator per preceding paragraph
    private int paragraphStartOffset() {
        int offset = 0;
        for (int i = 0; i < this.paragraphIndex; i++) {
            offset += this.paragraphs.get(i).length();
        }
        // Example: paragraphs "ab", "cde", "f" and index 2 give 2 + 3 + 2 = 7, the start of "f" in
        // "ab\ncde\nf". Trimming and dropped blank lines only make this sum smaller than the true
        // start, so the callers' indexOf, searching forward from it, reaches the paragraph.
        return offset + this.paragraphIndex;
    }

    /**
     * Posts the foreground notification 111 on the channel named by
     * text_to_speech_notification_id. It carries a content intent that opens the reading screen
     * and a Stop action that broadcasts STOP_SERVICE_FROM_NOTIFICATION to this package.
     */
    private void startForegroundNotification() {
        Intent notificationIntent = createTtsActivityIntent(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            this.pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            this.pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        }
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
        if (this.notificationManager == null) {
            this.notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is allowed on every start.
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.text_to_speech_notification_id),
                    getString(R.string.text_to_speech_service), NotificationManager.IMPORTANCE_DEFAULT);
            // The reading notification shows its full content on the lock screen.
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            this.notificationManager.createNotificationChannel(channel);
        }
        this.notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.text_to_speech_notification_id));

        // setPackage limits the stop broadcast to this app, where the stop receiver registered in
        // onCreate handles it.
        Intent intent = new Intent("STOP_SERVICE_FROM_NOTIFICATION").setPackage(getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(this, 1110, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            PendingIntent.getActivity(this, 1110, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        }
        // The fixed request code with FLAG_CANCEL_CURRENT replaces any stop intent left from an
        // earlier start command.
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 1110, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // setOngoing keeps the notification from being swiped away while reading, and
        // setOnlyAlertOnce keeps later updates to id 111 silent.
        this.notificationBuilder.setContentTitle(getString(R.string.notification_title)).setContentText(getString(R.string.empty)).setSmallIcon(R.mipmap.ic_launcher).setPriority(NotificationCompat.PRIORITY_DEFAULT).setOnlyAlertOnce(true).setStyle(new NotificationCompat.BigTextStyle().bigText("")).setContentIntent(this.pendingIntent).setOngoing(true).addAction(R.drawable.ic_close, getString(R.string.stop), stopPendingIntent);
        this.notificationShown = true;
        if (icon != null) {
            // The launcher bitmap is scaled to 128 by 128 without filtering for the large icon; if
            // decoding fails, no large icon is set.
            this.notificationBuilder.setLargeIcon(Bitmap.createScaledBitmap(icon, 128, 128, false));
        }
        this.notificationBuilder.setColor(ContextCompat.getColor(this, R.color.colorPrimary));
        // The same id 111 is used by updateNotificationText and by the stop receiver's cancel.
        startForeground(111, this.notificationBuilder.build());
    }

    private String applyReplacementRules(String text) {
        // All rules are read from the database again each time a paragraph is processed, so edited
        // rules take effect from the next paragraph on.
        List<CustomRule> allCustomRules = AppDatabase.getInstance(this).getAppDao().getAllRules();
        for (int i = 0; i < allCustomRules.size(); i++) {
            CustomRule rule = allCustomRules.get(i);
            // Both words are taken literally, so "(" or "$" in a rule is just that character. Rules
            // apply in DAO order, each to the previous output: "a"→"b" then "b"→"c" turns "a" into
            // "c".
            text = text.replace(rule.originalWord, rule.replacementWord);
        }
        return text;
    }

    /**
     * Concatenates the paragraphs before the given index, each followed by "\n"; index 0 gives "".
     * The joined text is stored on pause under LAST_PAUSE_PARAGRAPH_ABOVE_TEXT.
     */
    private String joinParagraphsBefore(int paragraphNumber) {
        String text = "";
        for (int i = 0; i < paragraphNumber; i++) {
            text = text + this.paragraphs.get(i) + "\n";
        }
        return text;
    }

    /**
     * An intent with EXTRA_PROCESS_TEXT starts a reading of that text. Any other intent is treated
     * as a replacement test with a word, its replacement and a sample line. Exceptions from either
     * path are printed.
     */
    private void handleIntent(Intent intent) {
        try {
            if (intent.getCharSequenceExtra("EXTRA_PROCESS_TEXT") != null) {
                this.text = intent.getCharSequenceExtra("EXTRA_PROCESS_TEXT").toString();
                updateNotificationText(this.text);
                // The paragraph list is rebuilt from the new text; the start index comes from
                // LAST_PAUSE_PARAGRAPH_NO.
                speakCurrentParagraph();
            } else {
                speakTestReplacement(intent.getStringExtra("GET_ORIGINAL_WORD"),
                        intent.getStringExtra("GET_REPLACE_WORD"),
                        intent.getStringExtra("SINGLE_LINE_TEXT_FOR_TEST"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When SLEEP_TIME is on, counts down the duration found in the sleepTimeInMilliSeconds array
     * at index SELECTED_SLEEP_TIME and then stops the service if it is still running. Ticks come
     * every 1000 ms but do nothing.
     */
    private void startSleepTimer() {
        if (this.sleepTimer != null) {
            this.sleepTimer.cancel();
        }
        if (AppPref.getInstance(this).getValue("SLEEP_TIME", false)) {
            final long sleep = getResources().getIntArray(R.array.sleepTimeInMilliSeconds)[AppPref.getInstance(this).getValue("SELECTED_SLEEP_TIME", 0)];
            this.sleepTimer = new CountDownTimer(sleep, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    if (AppUtils.isServiceRunning(TextToSpeakService.this, TextToSpeakService.class)) {
                        if (TextToSpeakService.instance != null) {
                            TextToSpeakService.instance = null;
                        }
                        TextToSpeakService.this.stopSelf();
                    }
                }
            }.start();
        }
    }

    private void registerInstance() {
        instance = this;
    }

    /**
     * Runs from a new engine's init callback. It sets the full resolved locale and the chosen
     * voice, applies pitch and rate, and speaks with QUEUE_FLUSH, dropping anything queued. If
     * speak reports ERROR, initTtsAndSpeak builds another engine and tries again.
     */
    private void speakWhenReady(final String text, int status) {
        // A failed initialisation speaks nothing.
        if (status != TextToSpeech.ERROR) {
            if (tts != null) {
                tts.setLanguage(resolveSpeechLocale());
            }
            currentVoice = chooseVoice();
            if (currentVoice != null) {
                tts.setVoice(currentVoice);
            }
            if (tts != null) {
                // Pitch and rate are stored as tenths: the default 10 gives 1.0, normal speed, and
                // 15 gives 1.5.
                tts.setPitch(AppPref.getInstance(this).getValue("SPEECH_PITCH", 10) / 10.0f);
                tts.setSpeechRate(AppPref.getInstance(this).getValue("SPEECH_RATE", 10) / 10.0f);
                int result = tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "UTTERANCE_ID");
                if (result == TextToSpeech.ERROR) {
                    initTtsAndSpeak(text);
                }
            }
        }
    }

    /**
     * Loads the index from LAST_PAUSE_PARAGRAPH_NO, falling back to 0 when it is out of range for
     * the list as it stands before the rebuild. It then splits text on "\n", trims each line and
     * drops empty lines and lines holding only the object replacement character. Example: "Hi\n\n
     * there \n" gives ["Hi", "there"]. A null text throws here.
     */
    private void reloadParagraphs() {
        try {
            this.paragraphIndex = AppPref.getInstance(this).getValue("LAST_PAUSE_PARAGRAPH_NO", 0);
            this.paragraphs.get(this.paragraphIndex);
        } catch (Exception e) {
            this.paragraphIndex = 0;
        }
        this.paragraphs.clear();
        for (String paragraph : this.text.split("\n")) {
            this.paragraphs.add(paragraph.trim());
        }
        this.paragraphs.removeAll(Collections.singletonList(""));
        this.paragraphs.removeAll(Collections.singletonList("\ufffc"));
    }

    /**
     * Chooses the speaking locale from the saved language index of whichever engine is in effect,
     * either the selected one or the device default. The index is read from
     * SELECTED_SPEECH_LANGUAGE_SAMSUNG for the one package checked here and from
     * SELECTED_SPEECH_LANGUAGE_GOOGLE otherwise. An unset index (-1), an index out of range or any
     * other exception gives Locale.ENGLISH.
     */
    private Locale resolveSpeechLocale() {
        try {
            // localeDisplayNames and supportedLocales are static, parallel lists filled once per process.
            // A saved language index refers to the same position in both.
            if (StorageConstants.localeDisplayNames.size() == 0 || StorageConstants.supportedLocales.size() == 0) {
                Locale[] deviceLocales = Locale.getAvailableLocales();
                StorageConstants.localeDisplayNames.clear();
                StorageConstants.supportedLocales.clear();
                for (Locale locale : deviceLocales) {
                    try {
                        int availability = tts.isLanguageAvailable(locale);
                        // Locales that are available only by language are left out.
                        if (availability == TextToSpeech.LANG_COUNTRY_AVAILABLE || availability == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
                            StorageConstants.localeDisplayNames.add(locale.getDisplayName());
                            StorageConstants.supportedLocales.add(locale);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // An engine setting after the engines means follow the device's default engine. Other
            // values index into getEngines().
            if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                if (tts.getDefaultEngine().equals("com.samsung.SMT")) {
                    if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1) == -1) {
                        return Locale.ENGLISH;
                    }
                    // This lookup has no try of its own; an out-of-range index reaches the outer
                    // catch and gives English as well.
                    return StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1));
                } else if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1) == -1) {
                    return Locale.ENGLISH;
                } else {
                    try {
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1));
                    } catch (Exception e) {
                        return Locale.ENGLISH;
                    }
                }
            } else {
                List<TextToSpeech.EngineInfo> engines = tts.getEngines();
                if (engines.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                    if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1) == -1) {
                        return Locale.ENGLISH;
                    }
                    try {
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", -1));
                    } catch (Exception e) {
                        return Locale.ENGLISH;
                    }
                } else if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1) == -1) {
                    return Locale.ENGLISH;
                } else {
                    try {
                        return StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", -1));
                    } catch (Exception e) {
                        return Locale.ENGLISH;
                    }
                }
            }
        } catch (Exception e) {
            return Locale.ENGLISH;
        }
    }

    /**
     * Returns the saved voice among the engine's voices whose locale display name matches the
     * selected language, or the first such voice when none is saved. It also sets the engine's
     * language to that entry. Any failure, including no matching voice or a null engine, gives
     * null, and callers then keep the engine's current voice.
     */
    private Voice chooseVoice() {
        try {
            // Voices are matched by locale display name against the selected language's entry in
            // localeDisplayNames. Iterating over a copy lets non-matching voices be removed during the
            // loop.
            ArrayList<Voice> voices = new ArrayList<>(tts.getVoices());
            // Stays 0 when the locale lists are empty or the engine is neither checked package, so
            // the first entry of localeDisplayNames is then matched.
            int selectedLanguageIndex = 0;
            if (StorageConstants.supportedLocales.size() != 0) {
                try {
                    if (AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0) == tts.getEngines().size()) {
                        if (Objects.equals(tts.getDefaultEngine(), "com.google.android.tts")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0)));
                            selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                        } else if (Objects.equals(tts.getDefaultEngine(), "com.samsung.SMT")) {
                            tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));
                            selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                        }
                    } else if (tts.getEngines().get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.samsung.SMT")) {
                        tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0)));
                        selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_SAMSUNG", 0);
                    } else if (tts.getEngines().get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_ENGINES", 0)).name.equals("com.google.android.tts")) {
                        tts.setLanguage(StorageConstants.supportedLocales.get(AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0)));
                        selectedLanguageIndex = AppPref.getInstance(this).getValue("SELECTED_SPEECH_LANGUAGE_GOOGLE", 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (Voice voice : new ArrayList<>(voices)) {
                try {
                    if (!voice.getLocale().getDisplayName().equalsIgnoreCase(StorageConstants.localeDisplayNames.get(selectedLanguageIndex))) {
                        voices.remove(voice);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Example: three voices match and the saved position is 1, so the second is used. A
            // saved position of 3 throws and the method returns null.
            int voicePosition = AppPref.getInstance(this).getValue("SELECTED_SPEECH_VOICE", -1);
            if (voicePosition == -1) {
                return voices.get(0);
            }
            return voices.get(voicePosition);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The package decided by AppUtils is used for every new engine and for setEngineByPackageName.
     */
    private String chooseEnginePackage() {
        return AppUtils.selectedEnginePackage(this, tts);
    }

    /**
     * Installs the progress listener on the current engine; it is set again on each new engine and
     * on each speakParagraph call. Its callbacks do the reading's bookkeeping: highlighting, the
     * notification text, saving spoken ranges and moving to the next paragraph.
     */
    private void setUtteranceListener() {
        if (tts == null) {
            return;
        }
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                // If reading was paused or stopped while this utterance was starting, the engine
                // is shut down instead of continuing.
                if (!AppPref.getInstance(TextToSpeakService.this).getValue("IS_TTS_IS_PAUSE", false)) {
                    shutdownTts();
                    return;
                }
                TextToSpeakService.this.isSpeaking = true;
                // Only for engine setting 0 is a whole-paragraph highlight broadcast when an
                // utterance starts. Example: text "ab\ncde" at index 1 gives start 3 and end 6.
                if (AppPref.getInstance(TextToSpeakService.this).getValue("SELECTED_SPEECH_ENGINES", 0) == 0) {
                    SpannableString corpusSp = new SpannableString(TextToSpeakService.this.text);
                    corpusSp.setSpan(new ForegroundColorSpan(TextToSpeakService.this.getResources().getColor(R.color.textColor)), 0, TextToSpeakService.this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    corpusSp.setSpan(new ForegroundColorSpan(TextToSpeakService.this.getResources().getColor(R.color.blue)), TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()), TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()) + TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex).length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    Intent highlightIntent = new Intent("HIGHLIGHT_TEXT");
                    highlightIntent.putExtra("CURRENT_STRING", TextToSpeakService.this.text);
                    highlightIntent.putExtra("START_POSITION", TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()));
                    highlightIntent.putExtra("END_POSITION", TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()) + TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex).length());
                    TextToSpeakService.this.sendBroadcast(highlightIntent);
                    CharSequence highlightedText = corpusSp.subSequence(TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()), TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()) + TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex).length());
                    TextToSpeakService.this.updateNotificationText(highlightedText.toString());
                }
                // The overlay's views are changed on the main thread, as in onDone and
                // onRangeStart.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (TextToSpeakService.this.playImage != null) {
                        TextToSpeakService.this.playImage.setImageDrawable(ContextCompat.getDrawable(TextToSpeakService.this, R.drawable.ic_pause));
                    }
                    // The overlay text is filled with the full text only when it is still empty;
                    // later word ranges replace it.
                    if (TextToSpeakService.this.speakingTextView != null && TextToSpeakService.this.speakingTextView.getText().length() == 0) {
                        TextToSpeakService.this.speakingTextView.setText(TextToSpeakService.this.text);
                    }
                });
            }

            @Override
            public void onDone(String utteranceId) {
                TextToSpeakService.this.paragraphIndex += 1;
                if (TextToSpeakService.this.progressBar != null) {
                    TextToSpeakService.this.progressBar.setProgress(TextToSpeakService.this.progressPercent());
                }
                if (TextToSpeakService.this.paragraphIndex >= TextToSpeakService.this.paragraphs.size()) {
                    if (AppPref.getInstance(TextToSpeakService.this).getValue("REPEAT_MODE", false)) {
                        TextToSpeakService.this.updateNotificationText(TextToSpeakService.this.text);
                        // Repeat mode starts again at the first paragraph: speakCurrentParagraph
                        // rebuilds the paragraph list and takes its index from the stored
                        // LAST_PAUSE_PARAGRAPH_NO.
                        AppPref.getInstance(TextToSpeakService.this).setValue("LAST_PAUSE_PARAGRAPH_NO", 0);
                        TextToSpeakService.this.speakCurrentParagraph();
                    } else {
                        // stopSpeaking sets the index to 0 before the posted stopSpeakingNow runs,
                        // so the stored paragraph number becomes 0 and a later play starts from
                        // the beginning.
                        TextToSpeakService.this.stopSpeaking();
                        // It changes the overlay's views, so it runs on the main thread.
                        new Handler(Looper.getMainLooper()).post(TextToSpeakService.this::stopSpeakingNow);
                        TextToSpeakService.this.isSpeaking = false;
                    }
                } else {
                    TextToSpeakService.this.speechText = TextToSpeakService.this.preprocessText(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex));
                    // Unlike the move receivers, this reuses the current engine, so no engine is
                    // rebuilt between paragraphs.
                    TextToSpeakService.this.speakParagraph(TextToSpeakService.this.speechText);
                    if (TextToSpeakService.this.speakingTextView != null) {
                        new Handler(Looper.getMainLooper()).post(() -> setParagraphText());
                    }
                }
            }

            @Override
            public void onError(String utteranceId) {
                TextToSpeakService.this.isSpeaking = false;
            }

            @Override
            public void onRangeStart(String utteranceId, int start, int end, int frame) {
                if (!AppPref.getInstance(TextToSpeakService.this).getValue("IS_TTS_IS_PAUSE", false)) {
                    shutdownTts();
                    return;
                }
                TextToSpeakService.this.isSpeaking = true;
                SpannableString corpusSp = new SpannableString(TextToSpeakService.this.text);
                corpusSp.setSpan(new ForegroundColorSpan(TextToSpeakService.this.getResources().getColor(R.color.textColor)), 0, TextToSpeakService.this.text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                corpusSp.setSpan(new ForegroundColorSpan(TextToSpeakService.this.getResources().getColor(R.color.blue)), start + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()), end + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                Intent highlightIntent = new Intent("HIGHLIGHT_TEXT");
                highlightIntent.putExtra("CURRENT_STRING", TextToSpeakService.this.text);
                highlightIntent.putExtra("START_POSITION", start + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()));
                highlightIntent.putExtra("END_POSITION", end + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()));
                TextToSpeakService.this.sendBroadcast(highlightIntent);
                try {
                    // The layout update throws when the overlay was never attached; the exception
                    // is printed and the other updates go on.
                    TextToSpeakService.this.windowManager.updateViewLayout(TextToSpeakService.this.overlayView, TextToSpeakService.this.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextToSpeakService.this.speakingTextView != null) {
                    new Handler(Looper.getMainLooper()).post(() -> setHighlightedText(start, end));
                }
                TextToSpeakService.this.saveSpokenSegment(
                        start + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()),
                        end + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()));
                CharSequence highlightedText = corpusSp.subSequence(start + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()),
                        end + TextToSpeakService.this.text.indexOf(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex), TextToSpeakService.this.paragraphStartOffset()));
                TextToSpeakService.this.updateNotificationText(String.valueOf(highlightedText));
            }

            // Shows in the overlay the full-text substring of the current word range, using the
            // same offset conversion as onRangeStart.
            private void setHighlightedText(int start, int end) {
                TextToSpeakService.this.speakingTextView.setText(TextToSpeakService.this.text.substring(start + TextToSpeakService.this.text.indexOf(
                        TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex),
                        TextToSpeakService.this.paragraphStartOffset()), end + TextToSpeakService.this.text.indexOf(
                        TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex),
                        TextToSpeakService.this.paragraphStartOffset())));
            }

            private void setParagraphText() {
                TextToSpeakService.this.speakingTextView.setText(TextToSpeakService.this.paragraphs.get(TextToSpeakService.this.paragraphIndex));
            }
        });
    }

    /**
     * Percentage of paragraphs done, in integer division: index 3 of 8 paragraphs gives 300 / 8 =
     * 37. An empty list makes the division throw, and 100 is returned.
     */
    public int progressPercent() {
        int progress = (int) (this.paragraphIndex * 100.0f);
        try {
            return progress / this.paragraphs.size();
        } catch (Exception e) {
            e.printStackTrace();
            return 100;
        }
    }

    /**
     * Speaks on the existing engine without rebuilding it, so tts must not be null. If speak
     * reports ERROR, initTtsAndSpeak takes over with a fresh engine.
     */
    public void speakParagraph(String speechText) {
        tts.setEngineByPackageName(chooseEnginePackage());
        setUtteranceListener();
        tts.setPitch(AppPref.getInstance(this).getValue("SPEECH_PITCH", 10) / 10.0f);
        tts.setSpeechRate(AppPref.getInstance(this).getValue("SPEECH_RATE", 10) / 10.0f);
        int result = tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, "UTTERANCE_ID");

        currentVoice = chooseVoice();
        if (currentVoice != null) {
            tts.setVoice(currentVoice);
        }
        if (result == TextToSpeech.ERROR) {
            initTtsAndSpeak(speechText);

        }
    }

    /**
     * Speaks the given paragraph on a new engine. An index equal to the list size stops the whole
     * service; for example, the previous receiver with an empty list and index 0 ends the service
     * here.
     */
    public void speakParagraphAt(int paragraphNo) {
        if (this.paragraphs.size() == paragraphNo) {
            sendPauseIconStopped();
            if (instance != null) {
                instance = null;
            }
            stopSelf();
            return;
        }
        this.speechText = preprocessText(String.valueOf(this.paragraphs.get(paragraphNo)));
        initTtsAndSpeak(this.speechText);
    }

    public void speakTestReplacement(String word, String replacement, String line) {
        // word is taken literally, as in applyReplacementRules. A null line throws, which
        // handleIntent catches. The sample is not part of the reading: its engine gets no progress
        // listener, so it is heard to its end and neither moves nor shows the reading.
        String sample = line.replace(word, replacement);
        // The running engine is shut down first so that the sample replaces any reading in
        // progress.
        shutdownTts();
        tts = new TextToSpeech(this, status -> speakWhenReady(sample, status), chooseEnginePackage());
    }

    public void initTtsAndSpeak(final String textForSpeak) {
        // Each call shuts down the shared static engine and replaces it with a new instance bound to
        // the chosen engine package. Speech starts only in the init callback, because the engine
        // cannot speak before initialisation finishes.
        shutdownTts();
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // The listener is installed before speaking so that the first utterance on the new
                // engine already reports its progress.
                setUtteranceListener();
                speakWhenReady(textForSpeak, status);
            }
        }, chooseEnginePackage());
    }

    /**
     * Builds the intent that opens the reading screen from outside an activity. NEW_TASK is
     * required to start an activity from a service context, and CLEAR_TASK starts that task
     * afresh. FROM_SERVICE marks where the screen was opened from.
     */
    public static Intent createTtsActivityIntent(Context context) {
        Intent intent = new Intent(context, TextToSpeechActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("FROM_SERVICE", true);
        return intent;
    }
}
