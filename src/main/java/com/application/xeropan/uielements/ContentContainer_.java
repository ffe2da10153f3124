/*
 * Sets up ContentContainer in lifecycle order. onCreate installs this fragment's notifier, init_
 * fills app and analyticsManager and registers this as a view listener, and then the previous
 * notifier is restored. onCreateView inflates content_container only if the superclass made no
 * view. onViewCreated fires the notifier, and onViewChanged looks up every view field by id, wires
 * the share click and finally calls afterViews. onDestroyView drops all view references.
 * startLoading, animateIn and showDoctorImages are rerouted so the superclass code runs on the UI
 * thread.
 */
package com.application.xeropan.uielements;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.net.AnalyticsManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates content_container, fills ContentContainer's fields, binds its views and
 * the share click, then runs afterViews. Create it through builder().
 */
public final class ContentContainer_ extends ContentContainer
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener in init_ goes to whichever notifier is installed, so this
        // one must be swapped in before init_ and the old one put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        app = XeropanApplication_.getInstance();
        analyticsManager = AnalyticsManager_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; the layout is inflated only when that view is
        // null. Passing false leaves attaching to the fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.content_container, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Fields are cleared after super.onDestroyView so views of the destroyed layout are not
        // kept. The next onViewChanged refills them.
        contentView_ = null;
        container = null;
        loadingIcon = null;
        helpTextContainer = null;
        contentView = null;
        root = null;
        title = null;
        doneButton = null;
        doctor = null;
        scrollContentRoot = null;
        arrowContainer = null;
        arrow = null;
        scrollView = null;
        textContainer = null;
        shareLessonContentButton = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView or after onDestroyView this returns null for every id.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = hasViews.internalFindViewById(R.id.container);
        loadingIcon = hasViews.internalFindViewById(R.id.loadingIcon);
        helpTextContainer = hasViews.internalFindViewById(R.id.helpTextContainer);
        contentView = hasViews.internalFindViewById(R.id.contentView);
        root = hasViews.internalFindViewById(R.id.root);
        title = hasViews.internalFindViewById(R.id.title);
        doneButton = hasViews.internalFindViewById(R.id.doneButton);
        doctor = hasViews.internalFindViewById(R.id.doctor);
        scrollContentRoot = hasViews.internalFindViewById(R.id.scrollContentRoot);
        arrowContainer = hasViews.internalFindViewById(R.id.arrowContainer);
        arrow = hasViews.internalFindViewById(R.id.arrow);
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        textContainer = hasViews.internalFindViewById(R.id.textContainer);
        shareLessonContentButton = hasViews.internalFindViewById(R.id.shareLessonContentButton);
        // The share view is found by its own id, separately from the shareLessonContentButton
        // field. If the layout lacks it, no click handler is set.
        View shareButton = hasViews.internalFindViewById(R.id.share_lesson_content_button);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ContentContainer_.this.shareLessonContentClick();
                }
            });
        }
        // afterViews runs last, once every field and the click handler are in place.
        afterViews();
    }

    @Override
    public void startLoading() {
        // The superclass method is handed to the UI thread with no delay, so it may be called from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentContainer_.super.startLoading();
            }
        }, 0L);
    }

    @Override
    public void animateIn() {
        // The superclass method is likewise run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentContainer_.super.animateIn();
            }
        }, 0L);
    }

    @Override
    public void showDoctorImages() {
        // The superclass method is likewise run on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContentContainer_.super.showDoctorImages();
            }
        }, 0L);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ContentContainer> {

        @Override
        public ContentContainer build() {
            // The builder creates this subclass, so injection and view binding take place, and the
            // arguments collected by FragmentBuilder are attached.
            ContentContainer_ fragment_ = new ContentContainer_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
