/*
 * Passes each ITextToSpeech call straight to the matching GCPTTS method. Unlike the device
 * adapter, pause and resume go through, though GCPTTS treats pause as stop.
 */
package com.application.xeropan.tts.gcp;

import com.application.xeropan.tts.ITextToSpeech;

/**
 * The cloud voice behind TextToSpeechManger.
 */
public class GCPTTSAdapter implements ITextToSpeech {
    private final GCPTTS gcptts;

    public GCPTTSAdapter(GCPTTS gcptts) {
        this.gcptts = gcptts;
    }

    @Override
    public void speak(String text) {
        gcptts.speak(text);
    }

    @Override
    public void stop() {
        gcptts.stop();
    }

    @Override
    public void pause() {
        gcptts.pause();
    }

    @Override
    public void resume() {
        gcptts.resume();
    }

    @Override
    public void exit() {
        gcptts.exit();
    }
}
