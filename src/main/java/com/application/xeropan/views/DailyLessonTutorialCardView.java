package com.application.xeropan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.modules.tooltip.TooltipManager_;
import com.application.xeropan.modules.tooltip.TooltipType;

/**
 * The first weekly-lesson card while its tooltip is open: it explains the weekly lessons; its OK
 * button reports TUTORIAL_OK, which takes the card off.
 */
public class DailyLessonTutorialCardView extends LessonCardView {

    private TextView tooltipText;
    private View okButton;

    public DailyLessonTutorialCardView(Context context) {
        this(context, null);
    }

    public DailyLessonTutorialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_daily_lesson_tutorial_card, this, true);
        tooltipText = findViewById(R.id.dailyLessonTutorialText);
        okButton = findViewById(R.id.dailyLessonTutorialOk);
        bindTooltipText();
    }

    public void bind(final int position, final DailyLessonItemClickListener clickListener) {
        bindTooltipText();
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tooltip counts as seen from now on, so the card does not come back.
                TooltipManager_.getInstance_(getContext()).setTooltipCompleted(TooltipType.DAILY_LESSON);
                if (clickListener != null) {
                    clickListener.onItemClick(DailyLessonTutorialCardView.this, position,
                            DailyLessonBasicCardView.ClickAction.TUTORIAL_OK);
                }
            }
        });
    }

    /**
     * Sets the tutorial text again (e.g. after the app's language changed).
     */
    public void bindTooltipText() {
        tooltipText.setText(getResources().getString(R.string.library_daily_lesson_tooltip));
    }
}
