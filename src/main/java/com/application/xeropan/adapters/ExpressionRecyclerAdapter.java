package com.application.xeropan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.ExpressionDTO;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.views.ObservableScrollView;

/**
 * The rows of an expression list: each expression with its translation (grey placeholders for
 * skeleton items), then a spinner row while more pages may follow. When the last row is bound the
 * bottom-reached listener is told; fetchNewData then asks for the next page through addNewItems
 * (pages 1, 2, ...; page 0 is the first fetch). Each row's star shows and toggles the expression's
 * favourite mark.
 */
public abstract class ExpressionRecyclerAdapter extends RecyclerViewAdapterBase<ExpressionDTO, View> {

    private static final int TYPE_EXPRESSION = 0;
    private static final int TYPE_SPINNER = 1;
    private static final int FADE_DURATION = 200;

    protected final Context context;
    private boolean fadeAnim;
    private boolean isNewItems;
    private boolean showSpinner;
    private boolean newDataInProgress;
    private int page;
    private ObservableScrollView.OnBottomReachedListener onBottomReachedListener;

    public ExpressionRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Asked for the given page of expressions; the answer is added with add().
     */
    public abstract void addNewItems(int pageNumber);

    /**
     * The star of this expression's row was tapped: its favourite mark is to be toggled.
     */
    public abstract void toggleFavourite(ExpressionDTO expression);

    @Override
    public void clear() {
        super.clear();
        page = 0;
        newDataInProgress = false;
    }

    /**
     * Rows bound from now on fade in.
     */
    public void setFadeAnim(boolean fadeAnim) {
        this.fadeAnim = fadeAnim;
    }

    /**
     * Whether further pages may be asked for.
     */
    public void setIsNewItems(boolean isNewItems) {
        this.isNewItems = isNewItems;
    }

    public void setShowSpinner(boolean showSpinner) {
        this.showSpinner = showSpinner;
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

    public void setOnBottomReachedListener(ObservableScrollView.OnBottomReachedListener listener) {
        this.onBottomReachedListener = listener;
    }

    /**
     * Asks for the next page, once at a time and only while more pages may follow.
     */
    public void fetchNewData() {
        if (isNewItems && !newDataInProgress) {
            newDataInProgress = true;
            page++;
            addNewItems(page);
        }
    }

    @Override
    public int getItemCount() {
        return items.size() + (showSpinner ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position >= items.size() ? TYPE_SPINNER : TYPE_EXPRESSION;
    }

    @Override
    protected View onCreateItemView(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_SPINNER ? R.layout.item_expression_spinner : R.layout.item_expression;
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewWrapper<View> holder, int position) {
        View view = holder.getView();
        if (position < items.size()) {
            ExpressionDTO expression = items.get(position);
            TextView expressionText = view.findViewById(R.id.expressionText);
            TextView translationText = view.findViewById(R.id.expressionTranslation);
            ImageView favouriteStar = view.findViewById(R.id.favouriteStar);
            if (expression == null || expression.isSkeleton()) {
                favouriteStar.setVisibility(View.INVISIBLE);
                expressionText.setText("");
                translationText.setText("");
                expressionText.setBackgroundResource(R.color.library_skeleton);
                translationText.setBackgroundResource(R.color.library_skeleton);
            } else {
                expressionText.setBackgroundResource(0);
                translationText.setBackgroundResource(0);
                expressionText.setText(expression.getExpression());
                translationText.setText(expression.getTranslation());
                favouriteStar.setVisibility(View.VISIBLE);
                favouriteStar.setImageResource(expression.isFavourite() ? R.drawable.expression_favourite_on : R.drawable.expression_favourite_off);
                favouriteStar.setOnClickListener(v -> toggleFavourite(expression));
                if (fadeAnim) {
                    AnimationHelper.alphaFadeInAnimation(view, FADE_DURATION);
                }
            }
        }
        if (position == getItemCount() - 1 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached();
        }
    }
}
