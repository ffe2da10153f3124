package com.application.xeropan.tts.android;

import com.application.xeropan.tts.ITextToSpeech;

/**
 * The device voice behind TextToSpeechManger. The engine cannot pause, so pause stops it and
 * resume has nothing to continue.
 */
public class AndroidTTSAdapter implements ITextToSpeech {
    private final AndroidTTS androidTTS;

    public AndroidTTSAdapter(AndroidTTS androidTTS) {
        this.androidTTS = androidTTS;
    }

    @Override
    public void speak(String text) {
        androidTTS.speak(text);
    }

    @Override
    public void stop() {
        androidTTS.stop();
    }

    @Override
    public void pause() {
        androidTTS.stop();
    }

    @Override
    public void resume() {
    }

    @Override
    public void exit() {
        androidTTS.exit();
    }
}
