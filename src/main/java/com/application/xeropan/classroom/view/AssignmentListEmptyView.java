package com.application.xeropan.classroom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.application.xeropan.R;

/**
 * Shown instead of the assignment list when the class has no assignments at all: a title and a
 * description under an illustration. It starts hidden (GONE); the list cross-fades to it.
 */
public class AssignmentListEmptyView extends LinearLayout {

    private TextView emptyTitle;
    private TextView emptyDescription;

    public AssignmentListEmptyView(Context context) {
        super(context);
        init(context);
    }

    public AssignmentListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AssignmentListEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_assignment_list_empty, this, true);
        emptyTitle = findViewById(R.id.assignmentListEmptyTitle);
        emptyDescription = findViewById(R.id.assignmentListEmptyDescription);
    }

    public void bind(String title, String description) {
        emptyTitle.setText(title);
        emptyDescription.setText(description);
        emptyDescription.setVisibility(description == null || description.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
