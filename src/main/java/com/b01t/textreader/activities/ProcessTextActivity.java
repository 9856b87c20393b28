/*
 * Receives text from a process-text intent and has TextToSpeakService read it, then closes without
 * showing anything. If the service is already running, the text goes to its instance directly;
 * otherwise the service is started with the text as an extra.
 */
package com.b01t.textreader.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.b01t.textreader.service.TextToSpeakService;
import com.common.module.storage.AppPref;

import java.util.Objects;

import app.ui.dialog.AppUtils;

public class ProcessTextActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mask is every flag bit except FLAG_ALLOW_LOCK_WHILE_SCREEN_ON. So the two touch
        // flags are set, all other bits are cleared, and that one bit is left as it was.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                ~WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);

        // Marks speech as playing, as the reader does, else the service stops the engine at onStart.
        AppPref.getInstance(this).setValue("IS_TTS_IS_PAUSE", true);
        if ((AppUtils.isServiceRunning(this, TextToSpeakService.class))) {
            // A missing extra becomes an empty string, and blank text is skipped so that nothing
            // is interrupted.
            String selectedText = Objects.toString(getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT), "");
            if (!(selectedText.trim().equals(""))) {
                // The text being read stops first, so that its end does not move the new reading on.
                TextToSpeakService.shutdownTts();
                TextToSpeakService.instance.startReading(selectedText);
                TextToSpeakService.instance.speakParagraphAt(0);
            }
        } else {
            Intent serviceIntent = new Intent(this, TextToSpeakService.class);
            serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The raw extra is passed on, null included, under the service's own key.
            serviceIntent.putExtra("EXTRA_PROCESS_TEXT", getIntent().getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT));
            // From Android 8.0 onward, a start from the background must be a foreground-service
            // start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }
        }
        // Runs on both paths.
        finish();
    }
}
