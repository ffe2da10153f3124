package com.application.xeropan.core.event;

import com.application.xeropan.views.OldLevelUpView;

/**
 * The lesson's result raised the user's level or rank.
 */
public class EvolutionEvent extends Event {

    private final OldLevelUpView.EvolutionType evolutionType;

    public EvolutionEvent(OldLevelUpView.EvolutionType evolutionType) {
        this.evolutionType = evolutionType;
    }

    public OldLevelUpView.EvolutionType getEvolutionType() {
        return evolutionType;
    }
}
