package com.application.xeropan.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.views.ExpressionCategoryListItemView;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The expression learner's category grid. Each tile is an ExpressionCategoryListItemView; tiles
 * added with the fade flag fade in when first bound.
 */
@EBean
public class ExpressionCategoryRecyclerAdapter extends RecyclerViewAdapterBase<ExpressionCategoryDTO, ExpressionCategoryListItemView> {

    private boolean fadeAnim;

    /**
     * Like addAll; with fadeAnim the tiles fade in when they are bound.
     */
    public void addAllWithFadeAnim(List<ExpressionCategoryDTO> categories, boolean fadeAnim) {
        this.fadeAnim = fadeAnim;
        addAll(categories);
    }

    /**
     * Puts the tiles now on screen back into their loading look until new data is bound.
     */
    public void prepareViewHoldersToRefresh(GridLayoutManager layoutManager) {
        if (layoutManager == null) {
            return;
        }
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View child = layoutManager.getChildAt(i);
            if (child instanceof ExpressionCategoryListItemView) {
                ((ExpressionCategoryListItemView) child).setLoading();
            }
        }
    }

    @Override
    protected ExpressionCategoryListItemView onCreateItemView(ViewGroup parent, int viewType) {
        return new ExpressionCategoryListItemView(parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewWrapper<ExpressionCategoryListItemView> holder, int position) {
        holder.getView().bind(items.get(position), fadeAnim);
    }
}
