/*
 * On speak, a fresh utterance id is made. If the endpoint, voice or audio config is missing,
 * failure is posted at once. Otherwise the shared background thread builds the JSON request, posts
 * it with OkHttp, decodes the base64 "audioContent" into a temp file and hands that file to the
 * main thread. There play loads it into the audio manager unless stop came in meanwhile or audio
 * is off. Both listener callbacks run inside main-thread posts, and lastAudio is only assigned
 * there.
 */
package com.application.xeropan.tts.gcp;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.application.xeropan.core.XAudioManager;
import com.application.xeropan.models.dto.AssetDTO;
import com.application.xeropan.models.enums.AssetType;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The cloud voice: the text goes to a cloud text-to-speech service, the returned audio is played
 * through the app's audio manager. The service is an outside server; its address comes from the
 * system property "xeropan.tts.endpoint". Without one (the usual case here), or when the request
 * fails, the listener's onFailure gets the text so the caller can speak it with the device voice.
 */
public class GCPTTS {

    public interface TTTSIntegration {
        XAudioManager getAudioManager();

        boolean isAudioEnabled();
    }

    public interface ISpeakListener {
        void onSuccess(String utteranceID);

        void onFailure(String utteranceID, String text);
    }

    public static final String ENDPOINT = System.getProperty("xeropan.tts.endpoint");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * A single thread serves every instance, so requests are sent one at a time in the order speak
     * was called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private final TTTSIntegration integration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ISpeakListener speakListener;
    private GCPVoice gcpVoice;
    private AudioConfig audioConfig;
    /**
     * The client is created on the executor thread at the first synthesis.
     */
    private OkHttpClient client;
    private volatile boolean stopped;
    private File lastAudio;

    public GCPTTS(TTTSIntegration integration) {
        this.integration = integration;
    }

    public void addSpeakListener(ISpeakListener speakListener) {
        this.speakListener = speakListener;
    }

    public void removeSpeakListener() {
        this.speakListener = null;
    }

    public void setGCPVoice(GCPVoice gcpVoice) {
        this.gcpVoice = gcpVoice;
    }

    public void setAudioConfig(AudioConfig audioConfig) {
        this.audioConfig = audioConfig;
    }

    public void speak(final String text) {
        // Resets the flag so this reply can be played after an earlier stop or pause.
        stopped = false;
        final String utteranceId = UUID.randomUUID().toString();
        if (ENDPOINT == null || gcpVoice == null || audioConfig == null) {
            fail(utteranceId, text);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                File audio = synthesize(text);
                // Playback is posted to the main thread, where lastAudio is kept.
                mainHandler.post(() -> play(utteranceId, audio));
            } catch (Exception e) {
                // Any failure, whether network, a non-success status, a missing body or
                // audioContent, or a file write, ends in onFailure with the original text.
                fail(utteranceId, text);
            }
        });
    }

    private File synthesize(String text) throws Exception {
        JsonObject input = new JsonObject();
        input.addProperty("text", text);
        JsonObject voice = new JsonObject();
        voice.addProperty("languageCode", gcpVoice.getLanguageCode());
        voice.addProperty("name", gcpVoice.getName());
        JsonObject config = new JsonObject();
        config.addProperty("audioEncoding", audioConfig.getAudioEncoding().name());
        config.addProperty("speakingRate", audioConfig.getSpeakingRate());
        config.addProperty("pitch", audioConfig.getPitch());
        JsonObject body = new JsonObject();
        body.add("input", input);
        body.add("voice", voice);
        body.add("audioConfig", config);
        if (client == null) {
            client = new OkHttpClient();
        }
        // ENDPOINT is joined to the path as is, so it needs a trailing slash to form a valid path.
        Request request = new Request.Builder().url(ENDPOINT + "v1/text:synthesize")
                .post(RequestBody.create(JSON, body.toString())).build();
        // Try-with-resources closes the response even when the status check throws.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IllegalStateException("speech service answered " + response.code());
            }
            String content = new JsonParser().parse(response.body().string()).getAsJsonObject().get("audioContent").getAsString();
            // The extension comes from the encoding name, for example OGG_OPUS gives ".ogg_opus".
            File file = File.createTempFile("tts", "." + audioConfig.getAudioEncoding().name().toLowerCase());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(content, Base64.DEFAULT));
            }
            return file;
        }
    }

    private void play(String utteranceId, File audio) {
        // The previous reply's file is deleted first, so at most one played file is kept.
        if (lastAudio != null) {
            lastAudio.delete();
            lastAudio = null;
        }
        // Audio that arrives after stop, or while sound is off, is deleted unplayed, and onSuccess
        // still fires below.
        if (!stopped && integration.isAudioEnabled()) {
            AssetDTO asset = new AssetDTO(audio.getAbsolutePath(), AssetType.AUDIO);
            integration.getAudioManager().loadAudio(asset);
            lastAudio = audio;
        } else {
            audio.delete();
        }
        if (speakListener != null) {
            speakListener.onSuccess(utteranceId);
        }
    }

    private void fail(String utteranceId, String text) {
        mainHandler.post(() -> {
            if (speakListener != null) {
                speakListener.onFailure(utteranceId, text);
            }
        });
    }

    public void stop() {
        stopped = true;
        integration.getAudioManager().stopCurrent();
    }

    /**
     * Pause is the same as stop. Resume only allows the next result to play; nothing is continued.
     */
    public void pause() {
        stop();
    }

    public void resume() {
        stopped = false;
    }

    public void exit() {
        stop();
        speakListener = null;
        // Deletion is posted so it runs on the main thread after any playback already queued
        // there.
        mainHandler.post(() -> {
            if (lastAudio != null) {
                lastAudio.delete();
                lastAudio = null;
            }
        });
    }
}
