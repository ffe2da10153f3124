package com.application.xeropan.views;

/**
 * The former level-up banner. What remains of it is the kind of evolution a lesson can bring,
 * which EvolutionEvent carries to the evaluation screen.
 */
public final class OldLevelUpView {

    public enum EvolutionType {
        LEVEL_UP,
        RANK_UP
    }

    private OldLevelUpView() {
    }
}
