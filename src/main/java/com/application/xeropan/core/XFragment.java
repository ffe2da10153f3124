package com.application.xeropan.core;

import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication;
import com.application.xeropan.net.WebServerService;
import com.application.xeropan.utils.NotificationHelper;
import com.application.xeropan.utils.UserActionManager;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

/**
 * Base of the app's fragments. It holds the app's services and hands loading overlays to its
 * XActivity. A page of a pager is told when it becomes the visible page (setFragmentVisible) and
 * when to load its data (startBinding).
 */
@EFragment
public class XFragment extends Fragment {

    @App
    public XeropanApplication app;

    @Bean
    public NotificationHelper notificationHelper;

    @Bean
    public UserActionManager userActionManager;

    @Bean
    public XAudioManager audioManager;

    @Bean
    public WebServerService webServerService;

    /**
     * True while this fragment is the page on screen in its pager.
     */
    protected boolean fragmentVisible;

    /**
     * Null while the fragment is not attached or its activity is not an XActivity.
     */
    public XActivity getXActivity() {
        return getActivity() instanceof XActivity ? (XActivity) getActivity() : null;
    }

    /**
     * Runs after the views are bound. A new view starts a page out as not yet shown.
     */
    public void setupBase() {
        fragmentVisible = false;
    }

    /**
     * Called when the fragment's data is to be loaded or refreshed (its page came on screen, or
     * it was asked to rebind). Subclasses load here and call super first.
     */
    public void startBinding() {
    }

    public void setFragmentVisible(boolean fragmentVisible) {
        this.fragmentVisible = fragmentVisible;
    }

    public boolean hasTimeInLessonsLimit() {
        return app != null && app.getCurrentUser() != null && app.getCurrentUser().hasTimeInLessonsLimit();
    }

    @UiThread
    public void showXLoading(int fadeInDuration) {
        if (getXActivity() != null) {
            getXActivity().showXLoading(fadeInDuration);
        }
    }

    @UiThread
    public void showXLoading(int fadeInDuration, float alpha) {
        if (getXActivity() != null) {
            getXActivity().showXLoading(fadeInDuration, alpha);
        }
    }

    @UiThread
    public void hideXLoading() {
        hideXLoading(null, false);
    }

    @UiThread
    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback) {
        hideXLoading(doneCallback, false);
    }

    /**
     * Without an activity the callback still runs.
     */
    @UiThread
    public void hideXLoading(PulseLoadingView.DoneCallback doneCallback, boolean force) {
        if (getXActivity() != null) {
            getXActivity().hideXLoading(doneCallback, force);
        } else if (doneCallback != null) {
            doneCallback.onDone();
        }
    }

    @UiThread
    public void showFullScreenLoading(int fadeInDuration, float alpha) {
        if (getXActivity() != null) {
            getXActivity().showFullScreenLoading(fadeInDuration, alpha);
        }
    }

    @UiThread
    public void hideFullScreenLoading(PulseLoadingView.DoneCallback doneCallback, boolean force) {
        if (getXActivity() != null) {
            getXActivity().hideFullScreenLoading(doneCallback, force);
        } else if (doneCallback != null) {
            doneCallback.onDone();
        }
    }
}
