package com.application.xeropan.presentation;

import androidx.annotation.DrawableRes;

/**
 * The look of the cards of a card list: the card's background and the badge drawn on new cards.
 */
public class CardStyleHolder {

    @DrawableRes
    private final int cardBackgroundRes;
    @DrawableRes
    private final int badgeRes;

    public CardStyleHolder(@DrawableRes int cardBackgroundRes, @DrawableRes int badgeRes) {
        this.cardBackgroundRes = cardBackgroundRes;
        this.badgeRes = badgeRes;
    }

    @DrawableRes
    public int getCardBackgroundRes() {
        return cardBackgroundRes;
    }

    @DrawableRes
    public int getBadgeRes() {
        return badgeRes;
    }
}
