/*
 * Fills a card from a lesson and passes taps to a list click listener together with the card's
 * position and a ClickAction. bind() first applies the optional card style, then picks one of
 * three looks. A null or skeleton lesson gets empty grey texts, a lesson whose card type is
 * SPECIAL_CARD gets the fixed special texts with a lock, and any other lesson shows its own data.
 * The child views are looked up once in the constructor and reused on each bind, so each look sets
 * every text, background and visibility it shares with the others.
 */
package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.presentation.CardStyleHolder;

/**
 * A weekly-lesson card: the lesson's name and type, its stars (best result), a lock for a locked
 * lesson, a "new" badge until the lesson was seen and an info button. A skeleton lesson shows
 * grey placeholders; the special card offers PRO instead of a lesson.
 */
public class DailyLessonBasicCardView extends LessonCardView {

    /**
     * What a tap on the card asks for.
     */
    public enum ClickAction {
        OPEN_LESSON,
        INFO,
        /**
         * Not sent by this class; DailyLessonTutorialCardView reports it from its OK button.
         */
        TUTORIAL_OK,
        /**
         * Sent instead of OPEN_LESSON when the tapped card holds a SPECIAL_CARD lesson.
         */
        OPEN_PRO_OFFER
    }

    /**
     * Cap on the stars shown, so a higher best result still shows as 3 of 3.
     */
    private static final int MAX_STARS = 3;

    private View cardRoot;
    private TextView lessonTypeText;
    private TextView lessonNameText;
    private TextView lessonStarsText;
    private ImageView lockIcon;
    private ImageView badge;
    private ImageView infoButton;

    public DailyLessonBasicCardView(Context context) {
        this(context, null);
    }

    public DailyLessonBasicCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the layout to this view makes its children the card's children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.view_daily_lesson_basic_card, this, true);
        cardRoot = findViewById(R.id.dailyLessonCardRoot);
        lessonTypeText = findViewById(R.id.dailyLessonType);
        lessonNameText = findViewById(R.id.dailyLessonName);
        lessonStarsText = findViewById(R.id.dailyLessonStars);
        lockIcon = findViewById(R.id.dailyLessonLock);
        badge = findViewById(R.id.dailyLessonBadge);
        infoButton = findViewById(R.id.dailyLessonInfo);
    }

    public void bind(final LessonDTO lesson, CardStyleHolder cardStyleHolder, final int position,
                     final DailyLessonItemClickListener clickListener) {
        // Without a style holder the card keeps the background and badge image it already had.
        if (cardStyleHolder != null) {
            cardRoot.setBackgroundResource(cardStyleHolder.getCardBackgroundRes());
            badge.setImageResource(cardStyleHolder.getBadgeRes());
        }
        // The null check comes first, so getCardType() is never called on a null lesson.
        if (lesson == null || lesson.isSkeleton()) {
            bindSkeleton();
        } else if (CardType.SPECIAL_CARD.equals(lesson.getCardType())) {
            bindSpecialCard();
        } else {
            bindLesson(lesson);
        }
        // The listeners are replaced on each bind, so a reused card reports the position and
        // lesson of its latest bind.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // A null or skeleton lesson also reports OPEN_LESSON, since only the
                    // SPECIAL_CARD type maps to OPEN_PRO_OFFER.
                    clickListener.onItemClick(DailyLessonBasicCardView.this, position,
                            lesson != null && CardType.SPECIAL_CARD.equals(lesson.getCardType())
                                    ? ClickAction.OPEN_PRO_OFFER : ClickAction.OPEN_LESSON);
                }
            }
        });
        // INFO can only come from a normal lesson card, because the skeleton and special looks
        // hide this button.
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(DailyLessonBasicCardView.this, position, ClickAction.INFO);
                }
            }
        });
    }

    private void bindSkeleton() {
        lessonTypeText.setText("");
        lessonNameText.setText("");
        lessonStarsText.setText("");
        // The grey backgrounds stand in for the empty texts; bindSpecialCard() and bindLesson()
        // set them back to 0, meaning no background.
        lessonTypeText.setBackgroundResource(R.color.library_skeleton);
        lessonNameText.setBackgroundResource(R.color.library_skeleton);
        lockIcon.setVisibility(GONE);
        badge.setVisibility(GONE);
        infoButton.setVisibility(GONE);
    }

    private void bindSpecialCard() {
        lessonTypeText.setBackgroundResource(0);
        lessonNameText.setBackgroundResource(0);
        lessonTypeText.setText(R.string.library_special_card_label);
        lessonNameText.setText(R.string.library_special_card_title);
        lessonStarsText.setText("");
        lockIcon.setVisibility(VISIBLE);
        badge.setVisibility(GONE);
        infoButton.setVisibility(GONE);
    }

    private void bindLesson(LessonDTO lesson) {
        lessonTypeText.setBackgroundResource(0);
        lessonNameText.setBackgroundResource(0);
        // Shows the enum constant's name as it is, or nothing when the type is null.
        lessonTypeText.setText(lesson.getLessonType() != null ? lesson.getLessonType().name() : "");
        lessonNameText.setText(lesson.getName());
        // The best result is capped but not raised: for example, 5 gives the arguments 3 and 3,
        // and 2 gives 2 and 3.
        lessonStarsText.setText(getResources().getString(R.string.library_card_stars,
                Math.min(lesson.getBestResult(), MAX_STARS), MAX_STARS));
        lockIcon.setVisibility(lesson.getSubscriptionState() == SubscriptionState.LOCKED ? VISIBLE : GONE);
        // The badge shows only for a lesson that was not seen before.
        badge.setVisibility(lesson.seenBefore() ? GONE : VISIBLE);
        infoButton.setVisibility(VISIBLE);
    }

    /**
     * Hides the "new" badge once the lesson was opened.
     */
    public void removeBadge() {
        badge.setVisibility(GONE);
    }
}
