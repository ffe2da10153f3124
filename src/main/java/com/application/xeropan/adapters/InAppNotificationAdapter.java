/*
 * Flattens notification groups into a single row list that sits between an optional header and an
 * optional loading row. Each adapter position maps to a row index by subtracting the header count
 * (0 or 1). Rows can be added as a whole section or onto the end of the last section, each with a
 * range-insert notification, or replaced all at once by refreshData. The bottomReachedReported
 * flag is shared by all of these. Binding the loading row sets it, and every append, refresh,
 * clear or showLoading resets it, so the listener fires at most once for each batch of data.
 */
package com.application.xeropan.adapters;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.models.dto.InAppNotificationGroupDTO;
import com.application.xeropan.models.dto.InAppNotificationsDTO;
import com.application.xeropan.views.ObservableScrollView;
import com.application.xeropan.views.UxProfileImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-app notification list: an optional header view, then the sections (a title row and its
 * notification rows), then a loading row while more pages can follow. A notification without
 * text (a loading placeholder) is drawn as grey bars. When the loading row comes into view the
 * bottom-reached listener is told once.
 */
public class InAppNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View types: position 0 is TYPE_HEADER only when headerView is non-null, and TYPE_LOADING is
     * always the last position while loadingOnScreen is true.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_SECTION_TITLE = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_LOADING = 3;

    private final Context context;
    private final View headerView;
    private final boolean hideSectionTitles;
    /**
     * The section and notification rows: a String is a section title, an InAppNotificationsDTO a
     * notification.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Adds one row to getItemCount, at position headerCount() + rows.size().
     */
    private boolean loadingOnScreen;
    private boolean bottomReachedReported;
    private ObservableScrollView.OnBottomReachedListener onBottomReachedListener;

    /**
     * headerView (may be null) is shown above the sections; hideSectionTitles leaves out the
     * sections' title rows.
     */
    public InAppNotificationAdapter(Context context, List<InAppNotificationGroupDTO> sections, View headerView, boolean hideSectionTitles) {
        this.context = context;
        this.headerView = headerView;
        this.hideSectionTitles = hideSectionTitles;
        // With null sections the list starts empty, but the header and the loading row can still
        // appear.
        if (sections != null) {
            for (InAppNotificationGroupDTO section : sections) {
                appendSection(section);
            }
        }
    }

    public void setOnBottomReachedListener(ObservableScrollView.OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    private int headerCount() {
        return headerView != null ? 1 : 0;
    }

    /**
     * A title row is added only when titles are not hidden and the title is non-empty. For
     * example, a section titled "Today" with 3 notifications adds 4 rows, or 3 when
     * hideSectionTitles is set.
     */
    private void appendSection(InAppNotificationGroupDTO section) {
        if (!hideSectionTitles && section.getTitle() != null && !section.getTitle().isEmpty()) {
            rows.add(section.getTitle());
        }
        if (section.getNotifications() != null) {
            rows.addAll(section.getNotifications());
        }
    }

    public void addNewSection(InAppNotificationGroupDTO section) {
        // start is taken before appending, so the inserted range covers exactly the new rows. For
        // example, with a header and 5 rows, a section with a title and 2 notifications gives
        // start 6 and a count of 3. A visible loading row simply moves down behind them.
        int start = headerCount() + rows.size();
        appendSection(section);
        notifyItemRangeInserted(start, headerCount() + rows.size() - start);
        // Lets the next binding of the loading row report the bottom again.
        bottomReachedReported = false;
    }

    public void addNewItemsToLastSection(List<InAppNotificationsDTO> items) {
        // Null or empty input returns without notifying and without resetting the report flag.
        if (items == null || items.isEmpty()) {
            return;
        }
        // rows is flat, so appending at its end extends the last section; no title row is added.
        int start = headerCount() + rows.size();
        rows.addAll(items);
        notifyItemRangeInserted(start, items.size());
        bottomReachedReported = false;
    }

    /**
     * Replaces every section with the given ones.
     */
    public void refreshData(List<InAppNotificationGroupDTO> sections) {
        rows.clear();
        if (sections != null) {
            for (InAppNotificationGroupDTO section : sections) {
                appendSection(section);
            }
        }
        // The flag is reset because the old positions, including any reported loading row, are
        // gone.
        bottomReachedReported = false;
        notifyDataSetChanged();
    }

    /**
     * Drops the sections and the loading row; the header stays.
     */
    public void clear() {
        rows.clear();
        loadingOnScreen = false;
        bottomReachedReported = false;
        notifyDataSetChanged();
    }

    public void showLoading() {
        // The guard keeps a second call from sending an insert notification that getItemCount
        // would not match.
        if (!loadingOnScreen) {
            loadingOnScreen = true;
            bottomReachedReported = false;
            // The loading row goes one position past the last row.
            notifyItemInserted(headerCount() + rows.size());
        }
    }

    public void hideLoading() {
        if (loadingOnScreen) {
            loadingOnScreen = false;
            // rows has not changed since the count was last taken, so this is the loading row's
            // current position, even after appends moved it.
            notifyItemRemoved(headerCount() + rows.size());
        }
    }

    public boolean isLoadingOnScreen() {
        return loadingOnScreen;
    }

    /**
     * The notification at this adapter position; null for the header, a section title or the
     * loading row.
     */
    public Object getItem(int position) {
        // For example, with a header, position 3 maps to index 2; without one it maps to index 3.
        int index = position - headerCount();
        if (index < 0 || index >= rows.size()) {
            return null;
        }
        Object row = rows.get(index);
        // Section titles are stored as Strings, so they return null here just like the header and
        // loading positions do.
        return row instanceof InAppNotificationsDTO ? row : null;
    }

    @Override
    public int getItemCount() {
        return headerCount() + rows.size() + (loadingOnScreen ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return TYPE_HEADER;
        }
        int index = position - headerCount();
        if (index >= rows.size()) {
            return TYPE_LOADING;
        }
        // The row's runtime class decides its type: a String is a title, anything else a
        // notification.
        return rows.get(index) instanceof String ? TYPE_SECTION_TITLE : TYPE_NOTIFICATION;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case TYPE_HEADER:
                // The single headerView instance is reused for each header holder, so it is
                // detached from any earlier parent first. A View can have only one parent, and
                // adding it again would throw.
                if (headerView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) headerView.getParent()).removeView(headerView);
                }
                headerView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new SimpleHolder(headerView);
            case TYPE_SECTION_TITLE:
                return new SimpleHolder(inflater.inflate(R.layout.item_in_app_notification_section, parent, false));
            case TYPE_LOADING:
                return new SimpleHolder(inflater.inflate(R.layout.item_in_app_notification_loading, parent, false));
            default:
                return new NotificationHolder(inflater.inflate(R.layout.item_in_app_notification, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // position minus headerCount() indexes rows here, matching getItemViewType.
        if (viewType == TYPE_SECTION_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.sectionTitle)).setText((String) rows.get(position - headerCount()));
        } else if (viewType == TYPE_NOTIFICATION) {
            ((NotificationHolder) holder).bind((InAppNotificationsDTO) rows.get(position - headerCount()));
        } else if (viewType == TYPE_LOADING && !bottomReachedReported && onBottomReachedListener != null) {
            // The flag is set before the callback, so a rebind triggered during the callback does
            // not report a second time.
            bottomReachedReported = true;
            onBottomReachedListener.onBottomReached();
        }
    }

    private static class SimpleHolder extends RecyclerView.ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    private class NotificationHolder extends RecyclerView.ViewHolder {
        private final UxProfileImage image;
        private final TextView text;
        private final TextView time;

        NotificationHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.notificationImage);
            text = itemView.findViewById(R.id.notificationText);
            time = itemView.findViewById(R.id.notificationTime);
        }

        void bind(InAppNotificationsDTO notification) {
            // A null text marks a loading placeholder.
            boolean placeholder = notification.getText() == null;
            image.bind(notification.getImageUrl());
            text.setText(placeholder ? "" : notification.getText());
            // The background is reset to 0 for real notifications because holders are recycled,
            // and a placeholder's grey bar would otherwise stay on the row.
            text.setBackgroundResource(placeholder ? R.drawable.in_app_notification_placeholder : 0);
            // The time is shown relative to now from the creation timestamp in milliseconds, and
            // is blank when there is none.
            time.setText(notification.getCreatedAt() != null
                    ? DateUtils.getRelativeTimeSpanString(notification.getCreatedAt().getTime()) : "");
            time.setBackgroundResource(placeholder ? R.drawable.in_app_notification_placeholder : 0);
        }
    }
}
