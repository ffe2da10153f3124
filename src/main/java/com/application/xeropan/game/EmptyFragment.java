package com.application.xeropan.game;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

/**
 * A blank page for a pager slot that has nothing to show.
 */
@EFragment(R.layout.fragment_empty)
public class EmptyFragment extends XFragment {

    /**
     * A blank page never counts as the visible page.
     */
    @AfterViews
    void init() {
        setFragmentVisible(false);
    }
}
