package com.application.xeropan.presentation;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch listener for a RecyclerView that reports taps on its rows. onItemTapped comes when a
 * finger goes down on a row, onItemReleased when it goes up again (or the gesture is cancelled),
 * and onItemClick when the touch was a single tap. Touches outside every row are not reported.
 * The position is the row's adapter position, or -1 (RecyclerView.NO_POSITION) when the row is
 * no longer bound to the adapter, e.g. while it is being removed.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemTapped(View view, int position);

        void onItemReleased(View view, int position);
    }

    private final OnItemClickListener listener;
    private final GestureDetector gestureDetector;
    private View pressedView;
    private int pressedPosition = RecyclerView.NO_POSITION;

    public RecyclerItemClickListener(Context context, OnItemClickListener listener) {
        this.listener = listener;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        int position = child != null ? recyclerView.getChildAdapterPosition(child) : RecyclerView.NO_POSITION;

        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedView = child;
                pressedPosition = position;
                if (child != null && listener != null) {
                    listener.onItemTapped(child, position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedView != null && listener != null) {
                    listener.onItemReleased(pressedView, pressedPosition);
                }
                pressedView = null;
                pressedPosition = RecyclerView.NO_POSITION;
                break;
            default:
                break;
        }

        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            listener.onItemClick(child, position);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView recyclerView, @NonNull MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
