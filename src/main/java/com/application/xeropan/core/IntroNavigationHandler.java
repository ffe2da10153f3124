package com.application.xeropan.core;

import com.application.xeropan.models.enums.IntroPages;

/**
 * Walks through the intro story pages in order. Moving past the last page finishes the story;
 * moving back from the first page escapes it.
 */
public abstract class IntroNavigationHandler {

    private final IntroPages[] pages = IntroPages.values();
    /**
     * Index of the page on screen, -1 before the first page is shown.
     */
    private int currentIndex = -1;

    public abstract void bindPage(IntroPages introPage, boolean animate);

    public abstract void storyFinished();

    public abstract void escape();

    public void addNextPage(boolean animate) {
        if (currentIndex + 1 < pages.length) {
            currentIndex++;
            bindPage(pages[currentIndex], animate);
        } else {
            storyFinished();
        }
    }

    public void removePreviousPage() {
        if (currentIndex > 0) {
            currentIndex--;
            bindPage(pages[currentIndex], true);
        } else {
            escape();
        }
    }
}
