/*
 * Supplies the rows of the level chooser from a list of MapFallbackItemVM that the caller fills
 * with clear and add; neither call notifies the RecyclerView, so the caller does. Each bind reads
 * one item and sets the picture, the code, a name looked up by resource name, and a state line.
 * Items that are not available are drawn dimmed.
 */
package com.application.xeropan.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.fallback.models.MapFallbackItemVM;
import com.application.xeropan.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * Rows of the level chooser: the island's picture, level code and name, and whether it is locked
 * or the current one.
 */
@EBean
public class LevelRecyclerAdapter extends RecyclerView.Adapter<LevelRecyclerAdapter.LevelViewHolder> {

    private final List<MapFallbackItemVM> items = new ArrayList<>();

    /**
     * The caller notifies the RecyclerView after clearing.
     */
    public void clear() {
        items.clear();
    }

    public void add(MapFallbackItemVM item) {
        items.add(item);
    }

    public MapFallbackItemVM getItem(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    @Override
    public LevelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_level, parent, false);
        return new LevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LevelViewHolder holder, int position) {
        MapFallbackItemVM item = items.get(position);
        View view = holder.itemView;
        holder.levelImage.setImageResource(item.getImageResourceId());
        holder.levelCode.setText(item.getStringResourceId());
        // The name is found by building a resource name from the island id: island 3 gives
        // "island_level_name_3". UiUtils.getStringResName turns that name into a string id.
        holder.levelName.setText(view.getResources().getString(UiUtils.getStringResName(view.getContext(), "island_level_name_" + item.getIslandId())));
        // The current check comes first, so a current level that is also unavailable reads
        // "current" but is still dimmed below.
        if (item.isCurrent()) {
            holder.levelState.setText(R.string.level_list_current);
        } else if (!item.isAvailable()) {
            holder.levelState.setText(R.string.level_list_locked);
        } else {
            // The text is cleared because a recycled holder may still show the state of another
            // level.
            holder.levelState.setText("");
        }
        // Alpha is set in both cases so a recycled row does not keep the 0.5 of a locked level.
        view.setAlpha(item.isAvailable() ? 1f : 0.5f);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the four views once when the holder is made, so binding does not search the row
     * each time.
     */
    static class LevelViewHolder extends RecyclerView.ViewHolder {
        final ImageView levelImage;
        final TextView levelCode;
        final TextView levelName;
        final TextView levelState;

        LevelViewHolder(View itemView) {
            super(itemView);
            levelImage = itemView.findViewById(R.id.levelImage);
            levelCode = itemView.findViewById(R.id.levelCode);
            levelName = itemView.findViewById(R.id.levelName);
            levelState = itemView.findViewById(R.id.levelState);
        }
    }
}
