package com.application.xeropan.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.application.xeropan.R;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.OpenGrammarLessonEvent;
import com.application.xeropan.core.event.OpenLessonEvent;
import com.application.xeropan.core.event.OpenLessonEventForContinue;
import com.application.xeropan.core.event.OpenLessonInfoEvent;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.dto.LessonGroupDTO;
import com.application.xeropan.models.enums.SubscriptionState;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list of lesson groups: a group's title (when it has one) followed by its lessons.
 * A lesson row shows the name, the stars of the best result and a lock when the lesson is locked.
 * A tap on a row posts the event the screen of the list listens to (see ItemLocation); the info
 * button (not on the evaluation screen) posts OpenLessonInfoEvent. Skeleton lessons show grey
 * placeholders and do nothing when tapped.
 */
public class LessonRecyclerAdapter extends RecyclerView.Adapter<LessonRecyclerAdapter.RowHolder> {

    /**
     * Where the list is shown; decides the event a tapped lesson posts.
     */
    public enum ItemLocation {
        /**
         * "Continue with" list of the lesson evaluation: OpenLessonEventForContinue.
         */
        ON_EVALUATION,
        /**
         * A level page (or the search results) of the grammar guide: OpenGrammarLessonEvent.
         */
        ON_GRAMMAR,
        /**
         * The lessons of a thematic: OpenLessonEvent.
         */
        ON_LESSON_LIST,
        /**
         * The lesson catalogue: OpenLessonEvent.
         */
        ON_CATALOGUE
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LESSON = 1;
    private static final int MAX_STARS = 3;

    static class RowHolder extends RecyclerView.ViewHolder {
        RowHolder(View itemView) {
            super(itemView);
        }
    }

    private final Context context;
    private final ItemLocation itemLocation;
    /**
     * The flattened rows: a String is a group title, a LessonDTO a lesson.
     */
    private final List<Object> rows = new ArrayList<>();

    public LessonRecyclerAdapter(Context context, List<LessonGroupDTO> groups, ItemLocation itemLocation) {
        this.context = context;
        this.itemLocation = itemLocation;
        setRows(groups);
    }

    /**
     * Replaces the groups; the caller notifies the RecyclerView.
     */
    public void refreshData(List<LessonGroupDTO> groups) {
        setRows(groups);
    }

    private void setRows(List<LessonGroupDTO> groups) {
        rows.clear();
        if (groups == null) {
            return;
        }
        for (LessonGroupDTO group : groups) {
            if (group == null) {
                continue;
            }
            if (group.getTitle() != null) {
                rows.add(group.getTitle());
            }
            if (group.getLessons() != null) {
                rows.addAll(group.getLessons());
            }
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? TYPE_HEADER : TYPE_LESSON;
    }

    @NonNull
    @Override
    public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.item_lesson_group_title : R.layout.item_lesson;
        return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RowHolder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            ((TextView) holder.itemView.findViewById(R.id.lessonGroupTitle)).setText((String) row);
            return;
        }
        final LessonDTO lesson = (LessonDTO) row;
        TextView name = holder.itemView.findViewById(R.id.lessonName);
        TextView stars = holder.itemView.findViewById(R.id.lessonStars);
        ImageView lock = holder.itemView.findViewById(R.id.lessonLock);
        View info = holder.itemView.findViewById(R.id.lessonInfo);
        if (lesson.isSkeleton()) {
            name.setText("");
            stars.setText("");
            name.setBackgroundResource(R.color.library_skeleton);
            lock.setVisibility(View.GONE);
            info.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        name.setBackgroundResource(0);
        name.setText(lesson.getName());
        stars.setText(context.getString(R.string.library_card_stars, Math.min(lesson.getBestResult(), MAX_STARS), MAX_STARS));
        lock.setVisibility(lesson.getSubscriptionState() == SubscriptionState.LOCKED ? View.VISIBLE : View.GONE);
        info.setVisibility(itemLocation == ItemLocation.ON_EVALUATION ? View.GONE : View.VISIBLE);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceBus.triggerEvent(new OpenLessonInfoEvent(lesson, lesson.getAssignment()));
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLesson(lesson);
            }
        });
    }

    private void openLesson(LessonDTO lesson) {
        switch (itemLocation) {
            case ON_EVALUATION:
                ServiceBus.triggerEvent(new OpenLessonEventForContinue(lesson));
                break;
            case ON_GRAMMAR:
                ServiceBus.triggerEvent(new OpenGrammarLessonEvent(lesson, lesson.getAssignment()));
                break;
            case ON_LESSON_LIST:
            case ON_CATALOGUE:
            default:
                ServiceBus.triggerEvent(new OpenLessonEvent(lesson, lesson.getAssignment()));
                break;
        }
    }
}
