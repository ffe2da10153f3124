/*
 * Bundles five per-skill LevelDTO values, each set once through the constructor and read through
 * its own getter; there are no setters, so changing a skill means building a new instance.
 */
package com.application.xeropan.models.dto;

import java.io.Serializable;

/**
 * The user's five skills, each as a LevelDTO.
 */
public class SkillPointDTO implements Serializable {
    private LevelDTO writing;
    private LevelDTO reading;
    private LevelDTO speaking;
    private LevelDTO listening;
    private LevelDTO vocabulary;

    /**
     * The parameter order is writing, reading, speaking, listening, vocabulary; all five share one
     * type, so swapping two arguments compiles silently and misassigns skills.
     */
    public SkillPointDTO(LevelDTO writing, LevelDTO reading, LevelDTO speaking, LevelDTO listening, LevelDTO vocabulary) {
        this.writing = writing;
        this.reading = reading;
        this.speaking = speaking;
        this.listening = listening;
        this.vocabulary = vocabulary;
    }

    public LevelDTO getWriting() {
        return writing;
    }

    public LevelDTO getReading() {
        return reading;
    }

    public LevelDTO getSpeaking() {
        return speaking;
    }

    public LevelDTO getListening() {
        return listening;
    }

    public LevelDTO getVocabulary() {
        return vocabulary;
    }
}
