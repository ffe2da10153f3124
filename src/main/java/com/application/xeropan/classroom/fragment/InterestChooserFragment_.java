/*
 * Work moves in a fixed order. onCreate swaps in this fragment's notifier while init_ registers it
 * and fills the app and service fields, and onCreateView keeps the inflated view. onViewCreated
 * fires the notifier, so onViewChanged binds the chooser rows, buttons, loading bar and scroll
 * container before setupBase and initScreen. fetchData, sendInterests and
 * updateInterestChooserHasShown hand their parent bodies to BackgroundExecutor; notifyUi,
 * setProgressbarVisibility, setSelected, startFetchOnUI and the loading overlay methods queue
 * theirs on the main thread, and no caller waits for either kind. onDestroyView nulls the content
 * view and all nine view fields.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.ExpressionLearnerDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that wires the services, the views of fragment_interest_chooser and the threading of
 * InterestChooserFragment (requests in the background, view updates on the UI thread).
 * ClassRoomOnboardingActivity shows it after the join.
 */
@SuppressWarnings("ALL")
public final class InterestChooserFragment_ extends InterestChooserFragment
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * A fresh builder per call; its build always returns this subclass, so the threading and
     * binding below apply.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs before super.onCreate, so the arguments and beans are in place when the parent's
     * onCreate uses them.
     */
    private void init_(Bundle savedInstanceState) {
        // Without this registration the notifier fired in onViewCreated would reach no listener,
        // onViewChanged would never run and every view field would stay null.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        app = XeropanApplication_.getInstance();
        // Each service is obtained with the host activity as context, which is set because the
        // fragment is attached before onCreate.
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    @Override
    void fetchData() {
        // The parent's fetchData body runs on a worker thread with no delay; the caller returns
        // immediately.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super is needed because inside the anonymous Task a plain
                    // super would mean the Task's own superclass.
                    InterestChooserFragment_.super.fetchData();
                } catch (Throwable e) {
                    // Anything thrown by the background body reaches the default
                    // uncaught-exception handler with the worker thread, instead of staying inside
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void sendInterests() {
        // Sending the chosen interests also leaves the calling thread at once; if the body reads
        // fields that change on the main thread meanwhile, it sees their values at run time, not
        // at call time.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InterestChooserFragment_.super.sendInterests();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void updateInterestChooserHasShown() {
        // This public method always runs its parent body in the background, whichever thread calls
        // it.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    InterestChooserFragment_.super.updateInterestChooserHasShown();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void notifyUi(final ExpressionLearnerDTO expressionLearnerDTO) {
        // The DTO reference is captured and its parent handler is queued on the main thread with
        // zero delay, so background code can pass results back by calling this directly.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.notifyUi(expressionLearnerDTO);
            }

        }, 0L);
    }

    @Override
    public void setProgressbarVisibility(final int visibility) {
        // The visibility value is copied into the task, so the queued change uses the value given
        // at call time.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.setProgressbarVisibility(visibility);
            }

        }, 0L);
    }

    @Override
    public void setSelected(final String name) {
        // setSelected is queued like the others, so a call from the main thread also takes effect
        // later, not before the method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.setSelected(name);
            }

        }, 0L);
    }

    @Override
    public void startFetchOnUI() {
        // startFetchOnUI is queued on the main thread; its body runs only after the current
        // main-thread work ends.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.startFetchOnUI();
            }

        }, 0L);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // The overlay methods take the same route; callbacks and flags are captured and passed to
        // the parent unchanged.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading() {
        // Each hideXLoading and showXLoading overload wraps only its own parent overload, keeping
        // their separate parent behaviour.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.hideXLoading();
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.hideXLoading(doneCallback);
            }

        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }, 0L);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.showXLoading(fadeInDuration);
            }

        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                InterestChooserFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }, 0L);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so lookups only resolve while a
     * view exists.
     */
    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: T is the caller's choice, so a view of another type fails only
        // where the result is used.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only while init_ and super.onCreate run, so the
        // registration in init_ lands on this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins; otherwise the fixed layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_interest_chooser, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // View fields are cleared after super.onDestroyView so they don't outlive the hierarchy.
        super.onDestroyView();
        contentView_ = null;
        // A re-created view is bound again by onViewChanged, so these fields are null only between
        // onDestroyView and the next onViewCreated.
        interestChooserContainer = null;
        topInterestChooser = null;
        middleInterestChooser = null;
        bottomInterestChooser = null;
        skipButton = null;
        continueButton = null;
        shadowContainer = null;
        interestsLoading = null;
        interestScrollContainer = null;
    }

    /**
     * Views are bound before setupBase and init, so both can use them.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id missing from the layout leaves its field null instead of throwing, since
        // findViewById returns null.
        interestChooserContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.interestChooserContainer));
        topInterestChooser = ((LinearLayout) hasViews.internalFindViewById(R.id.topInterestChooser));
        middleInterestChooser = ((LinearLayout) hasViews.internalFindViewById(R.id.middleInterestChooser));
        bottomInterestChooser = ((LinearLayout) hasViews.internalFindViewById(R.id.bottomInterestChooser));
        skipButton = ((TextView) hasViews.internalFindViewById(R.id.skipButton));
        continueButton = ((UxMainButtonView) hasViews.internalFindViewById(R.id.continueButton));
        shadowContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.shadowContainer));
        interestsLoading = ((ProgressBar) hasViews.internalFindViewById(R.id.interestsLoading));
        interestScrollContainer = ((HorizontalScrollView) hasViews.internalFindViewById(R.id.interestScrollContainer));
        // setupBase runs before initScreen, and both run only after every field above is assigned.
        setupBase();
        initScreen();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired after super.onViewCreated returns, so the parent's onViewCreated still sees the
        // view fields as null.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Each setter stores one value in the argument bundle, and build passes that bundle to the new
     * fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, InterestChooserFragment>
    {


        @Override
        public InterestChooserFragment build() {
            // Built as the subclass but typed as the parent, so callers get the wiring without
            // naming the subclass.
            InterestChooserFragment_ fragment_ = new InterestChooserFragment_();
            // The builder's bundle becomes the fragment's arguments, which the fragment manager
            // restores if the fragment is re-created.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
