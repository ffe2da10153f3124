package com.application.xeropan.interfaces;

import android.view.View;

import com.application.xeropan.views.DailyLessonBasicCardView;

/**
 * Hears taps on a card of the weekly lesson list: the card, its position and what the tap asks for.
 */
public interface DailyLessonItemClickListener {
    void onItemClick(View view, int position, DailyLessonBasicCardView.ClickAction clickAction);
}
