package com.application.xeropan.classroom.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.models.dto.ExpressionCategoryDTO;
import com.application.xeropan.views.InterestItemView;
import com.application.xeropan.views.InterestItemView_;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic grid of InterestListActivity: one InterestItemView per expression category, checked
 * as the category is. Taps are handled by the screen's RecyclerItemClickListener, which toggles
 * the category and calls notifyItemChanged. add() does not notify; the caller refreshes once
 * after adding.
 */
public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.InterestViewHolder> {

    static class InterestViewHolder extends RecyclerView.ViewHolder {
        final InterestItemView view;

        InterestViewHolder(InterestItemView view) {
            super(view);
            this.view = view;
        }
    }

    private final List<ExpressionCategoryDTO> items = new ArrayList<>();

    public void add(ExpressionCategoryDTO item) {
        items.add(item);
    }

    public ExpressionCategoryDTO getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public InterestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        InterestItemView view = InterestItemView_.build(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new InterestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InterestViewHolder holder, int position) {
        holder.view.bind(items.get(position), null);
    }
}
