/*
 * Runnable that calls refresh() on the LessonListActivity given at construction, each time it
 * runs.
 */
package com.application.xeropan;

public final class LessonListRefreshTask
  implements Runnable
{
  
  private final LessonListActivity owner;
  
  public LessonListRefreshTask(LessonListActivity owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    owner.refresh();
  }
}
