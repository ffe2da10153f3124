package com.application.xeropan.profile.fragment;

import com.application.xeropan.R;
import com.application.xeropan.core.XFragment;

import org.androidannotations.annotations.EFragment;

/**
 * The progress page's stand-in while the profile tabs are not built yet: a shimmering outline of
 * the page (the shimmer starts by itself).
 */
@EFragment(R.layout.fragment_my_progress_loading)
public class MyProgressLoadingFragment extends XFragment {
}
