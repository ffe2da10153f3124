package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;

/**
 * Base of the library's weekly-lesson cards: a card of the fixed card size in the horizontal
 * list. CardType tells which card a lesson item stands for.
 */
public abstract class LessonCardView extends FrameLayout {

    public enum CardType {
        /**
         * An ordinary lesson from the server.
         */
        LESSON_CARD,
        /**
         * The first card explaining the weekly lessons, shown until its tooltip is closed.
         */
        TUTORIAL_CARD,
        /**
         * The last card for non-PRO users, offering PRO.
         */
        SPECIAL_CARD
    }

    public LessonCardView(Context context) {
        this(context, null);
    }

    public LessonCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutParams(new RecyclerView.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.library_daily_card_width),
                getResources().getDimensionPixelSize(R.dimen.library_daily_card_height)));
    }
}
