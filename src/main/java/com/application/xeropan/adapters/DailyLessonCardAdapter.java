package com.application.xeropan.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.interfaces.DailyLessonItemClickListener;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.presentation.CardStyleHolder;
import com.application.xeropan.views.DailyLessonBasicCardView;
import com.application.xeropan.views.DailyLessonTutorialCardView;
import com.application.xeropan.views.LessonCardView;

/**
 * The library's horizontal weekly-lesson cards: the tutorial card, lesson cards (skeletons while
 * loading) and the PRO special card, then a loading card while more pages may follow. When the
 * loading card comes on screen the next page is asked for through addNewItems; clear() starts
 * the page counter again and takes the loading card off.
 */
public abstract class DailyLessonCardAdapter extends RecyclerViewAdapterBase<LessonDTO, View> {

    private static final int TYPE_LESSON = 0;
    private static final int TYPE_TUTORIAL = 1;
    private static final int TYPE_LOADING = 2;

    private final CardStyleHolder cardStyleHolder;
    private DailyLessonItemClickListener clickListener;
    private boolean loading;
    private boolean newDataInProgress;
    private boolean isNewItems;
    private int page;

    public DailyLessonCardAdapter(CardStyleHolder cardStyleHolder) {
        this.cardStyleHolder = cardStyleHolder;
    }

    /**
     * Called with the next page number (1, 2, ...) when the loading card is reached.
     */
    public abstract void addNewItems(int page);

    public void setClickListener(DailyLessonItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void clear() {
        super.clear();
        page = 0;
        loading = false;
        newDataInProgress = false;
    }

    /**
     * Shows the loading card after the items.
     */
    public void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    /**
     * Takes the loading card off.
     */
    public void hideLoading() {
        loading = false;
        notifyDataSetChanged();
    }

    /**
     * False when a page has arrived: the rows are bound again.
     */
    public void setNewDataInProgress(boolean newDataInProgress) {
        this.newDataInProgress = newDataInProgress;
        if (!newDataInProgress) {
            notifyDataSetChanged();
        }
    }

    /**
     * Whether further pages may be asked for.
     */
    public void setIsNewItems(boolean isNewItems) {
        this.isNewItems = isNewItems;
    }

    @Override
    public int getItemCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return TYPE_LOADING;
        }
        LessonDTO lesson = items.get(position);
        if (lesson != null && LessonCardView.CardType.TUTORIAL_CARD.equals(lesson.getCardType())) {
            return TYPE_TUTORIAL;
        }
        return TYPE_LESSON;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_TUTORIAL:
                return new DailyLessonTutorialCardView(parent.getContext());
            case TYPE_LOADING:
                FrameLayout loadingCard = new FrameLayout(parent.getContext());
                int width = parent.getResources().getDimensionPixelSize(R.dimen.library_daily_card_width);
                int height = parent.getResources().getDimensionPixelSize(R.dimen.library_daily_card_height);
                loadingCard.setLayoutParams(new RecyclerView.LayoutParams(width / 2, height));
                ProgressBar progressBar = new ProgressBar(parent.getContext());
                progressBar.setId(R.id.dailyLessonLoadingProgress);
                loadingCard.addView(progressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                return loadingCard;
            default:
                return new DailyLessonBasicCardView(parent.getContext());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewWrapper<View> holder, int position) {
        View view = holder.getView();
        if (view instanceof DailyLessonTutorialCardView) {
            ((DailyLessonTutorialCardView) view).bind(position, clickListener);
        } else if (view instanceof DailyLessonBasicCardView) {
            ((DailyLessonBasicCardView) view).bind(items.get(position), cardStyleHolder, position, clickListener);
        } else if (isNewItems && !newDataInProgress) {
            // The loading card is on screen: the next page is asked for once.
            newDataInProgress = true;
            page++;
            addNewItems(page);
        }
    }
}
