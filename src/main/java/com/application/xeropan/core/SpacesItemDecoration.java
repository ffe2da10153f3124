package com.application.xeropan.core;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item space on the left, right and bottom. The value is applied as a raw pixel
 * offset.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration
{ private int                space;
 public SpacesItemDecoration(int space) {
  this.space = space;
 }
 @Override
 public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
  outRect.left = space;
  outRect.right = space;
  outRect.bottom = space;
  // Add top margin only for the first item to avoid double space between items
  if (parent.getChildPosition(view) == 0) {
   outRect.top = space;
  }
 }
}
