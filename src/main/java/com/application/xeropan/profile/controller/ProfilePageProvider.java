package com.application.xeropan.profile.controller;

/**
 * The profile screen as its pages see it: a page reports here when it has finished binding, so
 * the screen can lift the click trap it raised while the page loaded.
 */
public interface ProfilePageProvider {

    /**
     * index is the page's position in the profile pager.
     */
    void viewBindingFinished(int index);
}
