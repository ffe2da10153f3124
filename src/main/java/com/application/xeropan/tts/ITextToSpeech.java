package com.application.xeropan.tts;

/**
 * A speech engine as TextToSpeechManger drives it.
 */
public interface ITextToSpeech {
    void speak(String text);

    void stop();

    void pause();

    void resume();

    void exit();
}
