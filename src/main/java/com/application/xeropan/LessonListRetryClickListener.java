package com.application.xeropan;

import android.view.View;

public final class LessonListRetryClickListener
  implements View.OnClickListener
{
  
  private final LessonListActivity activity;
  
  public LessonListRetryClickListener(LessonListActivity activity) {
    this.activity = activity;
  }

  /**
   * Forwards every click, with the clicked view, to the activity's onRetryClick.
   */
  @Override
  public final void onClick(View view) {
    activity.onRetryClick(view);
  }
}
