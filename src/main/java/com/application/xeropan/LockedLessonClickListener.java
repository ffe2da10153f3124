/*
 * Adapts the lesson recommendations view's locked-lesson callback by forwarding each click to the
 * LessonListActivity passed into the constructor.
 */
package com.application.xeropan;

import com.application.xeropan.views.LessonRecommendationsView;

public final class LockedLessonClickListener implements LessonRecommendationsView.LessonRecommendationsManager {
  private final LessonListActivity lessonListActivity;

  public LockedLessonClickListener(LessonListActivity lessonListActivity) {
    this.lessonListActivity = lessonListActivity;
  }

  @Override
  public final void onLockedLessonClick() {
    lessonListActivity.handleLockedLessonClick();
  }
}
