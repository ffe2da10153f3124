package com.application.xeropan.tts;

/**
 * Speaks the chatbot's replies through one engine (the on-device voice or the cloud voice),
 * chosen when it is built.
 */
public class TextToSpeechManger {
    private final ITextToSpeech textToSpeech;

    public TextToSpeechManger(ITextToSpeech textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    public void speak(String text) {
        textToSpeech.speak(text);
    }

    public void stop() {
        textToSpeech.stop();
    }

    public void pause() {
        textToSpeech.pause();
    }

    public void resume() {
        textToSpeech.resume();
    }

    /**
     * Stops and releases the engine; the manager is not used afterwards.
     */
    public void exit() {
        textToSpeech.exit();
    }
}
