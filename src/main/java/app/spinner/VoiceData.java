/*
 * Holds one Android text-to-speech Voice, fixed at construction, as a spinner entry.
 */
package app.spinner;

import android.speech.tts.Voice;

/**
 * One voice spinner entry.
 */
public class VoiceData {
    private final Voice voice;

    public VoiceData(Voice voice) {
        this.voice = voice;
    }

    public Voice getVoice() {
        return voice;
    }
}
