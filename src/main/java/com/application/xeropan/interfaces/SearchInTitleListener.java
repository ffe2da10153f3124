package com.application.xeropan.interfaces;

/**
 * The screen behind a title bar with a search field.
 */
public interface SearchInTitleListener {
    void search(String keyword);

    void searchOpened();

    void searchClosed();

    void searchTextCleared();

    void hideSearchKeyboard();
}
