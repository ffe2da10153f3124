/*
 * Flattens a list of assignment groups into a single rows list of three kinds, and RecyclerView
 * reads counts, view types and content straight from it. setRows rebuilds that list for the
 * constructor and refreshData; clear empties it. Each row kind has its own layout, chosen in
 * onCreateViewHolder from the row's type. onBindViewHolder fills the row and hands assignment rows
 * to bindAssignment.
 */
package com.application.xeropan.classroom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.AssignmentDTO;
import com.application.xeropan.classroom.model.AssignmentGroupDTO;
import com.application.xeropan.classroom.model.AssignmentStatus;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * The classroom's assignment list: each group's title, then its assignments, or the group's empty
 * text when it has none. An assignment row shows the lesson's name, the stars of the best result,
 * a lock for locked lessons and an info button. A tap on a row posts OpenLessonEvent, the info
 * button OpenLessonInfoEvent (both carry the assignment), unless a click listener is given: then
 * the row tap goes to it. An assignment whose lesson is not loaded yet is a grey placeholder row
 * (the loading shimmer). Binding the last row tells the bottom-reached listener, which loads the
 * next page.
 */
public class AssignmentAdapter extends RecyclerView.Adapter<AssignmentAdapter.RowHolder> {

    /**
     * Receives a tapped assignment instead of the OpenLessonEvent.
     */
    public interface OnAssignmentClickListener {
        void onAssignmentClick(AssignmentDTO assignment);
    }

    /**
     * Row kinds, also used directly as RecyclerView view types.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ASSIGNMENT = 1;
    private static final int TYPE_EMPTY_TEXT = 2;
    /**
     * Upper bound on the stars shown; a higher best result is clamped to it.
     */
    private static final int MAX_STARS = 3;

    /**
     * Caches no child views, so each bind looks them up with findViewById.
     */
    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A flattened row: a group title, an empty text or an assignment.
     */
    private static class Row {
        /**
         * Title and empty-text rows have text set and assignment null; assignment rows are the
         * reverse.
         */
        final int type;
        final String text;
        final AssignmentDTO assignment;

        Row(int type, String text, AssignmentDTO assignment) {
            this.type = type;
            this.text = text;
            this.assignment = assignment;
        }
    }

    private final Context context;
    private final OnAssignmentClickListener clickListener;
    /**
     * Rebuilt in place by setRows. The positions RecyclerView asks for are indices into this list.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * Optional; when it is null, reaching the end does nothing.
     */
    private ObservableScrollView.OnBottomReachedListener onBottomReachedListener;

    public AssignmentAdapter(Context context, List<AssignmentGroupDTO> groups, OnAssignmentClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        // No notify call is needed here, because the adapter cannot be attached to a RecyclerView
        // while it is still being constructed.
        setRows(groups);
    }

    public void setOnBottomReachedListener(ObservableScrollView.OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /**
     * Shows these groups instead of the current ones.
     */
    public void refreshData(List<AssignmentGroupDTO> groups) {
        setRows(groups);
        // notifyDataSetChanged after each rebuild, since rows can shift anywhere between groups.
        notifyDataSetChanged();
    }

    public void clear() {
        // Drops only the rows; a later refreshData builds them again.
        rows.clear();
        notifyDataSetChanged();
    }

    private void setRows(List<AssignmentGroupDTO> groups) {
        rows.clear();
        // A null list leaves no rows, like clear but without the notify.
        if (groups == null) {
            return;
        }
        // Example: group A titled "Week 1" with two assignments, and group B with an empty title,
        // no assignments and empty text "None". These give four rows: title, assignment,
        // assignment, empty text. Null groups are skipped.
        for (AssignmentGroupDTO group : groups) {
            if (group == null) {
                continue;
            }
            if (group.getTitle() != null && !group.getTitle().isEmpty()) {
                rows.add(new Row(TYPE_TITLE, group.getTitle(), null));
            }
            List<AssignmentDTO> assignments = group.getAssignments();
            if (assignments != null) {
                for (AssignmentDTO assignment : assignments) {
                    rows.add(new Row(TYPE_ASSIGNMENT, null, assignment));
                }
            }
            // The empty text appears only when the group has no assignments; an empty but non-null
            // string still adds a row.
            if ((assignments == null || assignments.isEmpty()) && group.getEmptyText() != null) {
                rows.add(new Row(TYPE_EMPTY_TEXT, group.getEmptyText(), null));
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // TYPE_ASSIGNMENT and any other type use the assignment layout.
        int layout;
        if (viewType == TYPE_TITLE) {
            layout = R.layout.item_assignment_group_title;
        } else if (viewType == TYPE_EMPTY_TEXT) {
            layout = R.layout.item_assignment_empty_text;
        } else {
            layout = R.layout.item_assignment;
        }
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Row row = rows.get(position);
        if (row.type == TYPE_TITLE) {
            ((TextView) holder.itemView.findViewById(R.id.assignmentGroupTitle)).setText(row.text);
        } else if (row.type == TYPE_EMPTY_TEXT) {
            ((TextView) holder.itemView.findViewById(R.id.assignmentGroupEmptyText)).setText(row.text);
        } else {
            bindAssignment(holder, row.assignment);
        }
        // Fires on every bind of the final position, not just once. Scrolling back to it or a
        // notifyDataSetChanged rebinds it and calls the listener again. A list short enough to fit
        // on screen calls it on the first layout.
        if (position == rows.size() - 1 && onBottomReachedListener != null) {
            onBottomReachedListener.onBottomReached();
        }
    }

    private void bindAssignment(RowHolder holder, final AssignmentDTO assignment) {
        TextView name = holder.itemView.findViewById(R.id.assignmentLessonName);
        TextView stars = holder.itemView.findViewById(R.id.assignmentLessonStars);
        TextView status = holder.itemView.findViewById(R.id.assignmentStatus);
        ImageView lock = holder.itemView.findViewById(R.id.assignmentLessonLock);
        View info = holder.itemView.findViewById(R.id.assignmentLessonInfo);
        final LessonDTO lesson = assignment.getLesson();
        // A missing or unnamed lesson gives the placeholder: texts cleared, grey background, lock
        // and info hidden and no tap handler. Holders are recycled, so this branch and the one
        // below each reset everything the other one sets.
        if (lesson == null || lesson.getName() == null) {
            name.setText("");
            stars.setText("");
            status.setText("");
            name.setBackgroundResource(R.color.classroom_skeleton);
            lock.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        // Resource 0 removes the grey placeholder background a recycled row may still carry.
        name.setBackgroundResource(0);
        name.setText(lesson.getName());
        // The best result is capped, so 5 becomes min(5, 3) = 3, passed to the format string
        // together with the maximum of 3.
        stars.setText(context.getString(R.string.assignment_stars, Math.min(lesson.getBestResult(), MAX_STARS), MAX_STARS));
        // Any status other than OPEN, null included, shows the closed text.
        status.setText(assignment.getStatus() == AssignmentStatus.OPEN
                ? context.getString(R.string.assignment_status_open) : context.getString(R.string.assignment_status_closed));
        lock.setVisibility(lesson.getSubscriptionState() == SubscriptionState.LOCKED ? View.VISIBLE : View.GONE);
        info.setVisibility(View.VISIBLE);
        // Listeners are replaced on each bind so they capture this row's lesson and assignment,
        // not those of a recycled row.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceBus.triggerEvent(new OpenLessonInfoEvent(lesson, assignment));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clickListener is fixed at construction. When it is present, no OpenLessonEvent
                // is posted for the row tap.
                if (clickListener != null) {
                    clickListener.onAssignmentClick(assignment);
                } else {
                    ServiceBus.triggerEvent(new OpenLessonEvent(lesson, assignment));
                }
            }
        });
    }
}
