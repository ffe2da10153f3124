/*
 * Wraps the platform TextToSpeech engine. The engine starts asynchronously, and onInit sets ready,
 * applies any stored voice and replays the one text held back. Before that, speak only remembers
 * the latest text, and a second call overwrites the first. Once the engine is ready, each speak
 * flushes whatever is playing and queues the new text under a fresh UUID. Ends and errors reach a
 * single listener through the progress listener. After exit the engine field is null, so speak and
 * stop do nothing further.
 */
package com.application.xeropan.tts.android;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.UUID;

/**
 * The device's own text-to-speech engine. Text given before the engine is ready is spoken once it
 * is; the listener hears how each utterance ended.
 */
public class AndroidTTS {

    public interface ISpeakListener {
        void onSuccess(String utteranceID);

        void onFailure(String utteranceID);
    }

    private TextToSpeech textToSpeech;
    private ISpeakListener speakListener;
    private AndroidVoice androidVoice;
    private boolean ready;
    private String pendingText;

    public AndroidTTS(Context context) {
        // The application context is passed, so the engine is tied to the application rather than
        // to the caller's context.
        textToSpeech = new TextToSpeech(context.getApplicationContext(), this::onInit);
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (speakListener != null) {
                    speakListener.onSuccess(utteranceId);
                }
            }

            @Override
            public void onError(String utteranceId) {
                if (speakListener != null) {
                    speakListener.onFailure(utteranceId);
                }
            }
        });
    }

    private void onInit(int status) {
        // A late onInit after exit finds the engine null and does nothing. A failed status leaves
        // ready false, so later speak calls keep overwriting pendingText.
        if (status != TextToSpeech.SUCCESS || textToSpeech == null) {
            return;
        }
        ready = true;
        applyVoice();
        if (pendingText != null) {
            // The field is cleared before the replay, so speak, now that ready is true, sends the
            // text straight to the engine.
            String text = pendingText;
            pendingText = null;
            speak(text);
        }
    }

    public void addSpeakListener(ISpeakListener speakListener) {
        this.speakListener = speakListener;
    }

    public void removeSpeakListener() {
        this.speakListener = null;
    }

    public void setAndroidVoice(AndroidVoice androidVoice) {
        this.androidVoice = androidVoice;
        // Before init the voice is only stored, and onInit applies it.
        if (ready) {
            applyVoice();
        }
    }

    private void applyVoice() {
        if (androidVoice != null && textToSpeech != null) {
            textToSpeech.setLanguage(androidVoice.getLanguage());
            textToSpeech.setPitch(androidVoice.getPitch());
            textToSpeech.setSpeechRate(androidVoice.getSpeakingRate());
        }
    }

    public void speak(String text) {
        if (textToSpeech == null) {
            return;
        }
        if (!ready) {
            // Only the most recent text survives until init.
            pendingText = text;
            return;
        }
        String utteranceId = UUID.randomUUID().toString();
        // A synchronous ERROR result is reported to the listener right away under the id just
        // made.
        if (textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) == TextToSpeech.ERROR && speakListener != null) {
            speakListener.onFailure(utteranceId);
        }
    }

    public void stop() {
        // Clearing pendingText keeps a text given before readiness from being spoken once init
        // completes.
        pendingText = null;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

    public void exit() {
        stop();
        if (textToSpeech != null) {
            textToSpeech.shutdown();
            // With the field null, later speak and stop calls return early.
            textToSpeech = null;
        }
        ready = false;
    }
}
