/*
 * Subclass of ChatBotEvaluationFragment that, using AndroidAnnotations, supplies app,
 * lessonManager and webServerService in onCreate and inflates fragment_lesson_evaluation. In
 * onViewCreated it binds seven view fields and then calls init(). Binding goes through a
 * per-fragment OnViewChangedNotifier that is current only while onCreate registers on it.
 * dismissLoading, the three showFinishButton overloads and showBottomHint are overridden to queue
 * their base versions on the main thread. As a result, in bind the bottom hint and then the finish
 * button appear only after bind has returned.
 */
package com.application.xeropan.fragments.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.modules.LessonManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.ButtonViewWithSecondary;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that fills ChatBotEvaluationFragment's services, inflates fragment_lesson_evaluation, binds its views, runs
 * init, and moves the marked methods onto the main thread. Create it through builder().
 */
public final class ChatBotEvaluationFragment_ extends ChatBotEvaluationFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier makes the registration in init_ land on it; the
        // previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Services are set before super.onCreate so the base onCreate can use them; they come from
        // getActivity(), so the fragment must already be attached.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The builder has no argument setters, so the built fragment gets an empty arguments bundle.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
        app = XeropanApplication_.getInstance();
        lessonManager = LessonManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is used as is; otherwise the layout is inflated
        // without attaching it to container, and the host adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_lesson_evaluation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Drops the references to the old view tree after super returns; the next onViewCreated
        // binds them anew and runs init() again.
        super.onDestroyView();
        contentView_ = null;
        scrollView = null;
        fragmentContainer = null;
        continueWithLessonRecyclerView = null;
        finishButton = null;
        studentGroupLoading = null;
        grammarReferencesText = null;
        bottomHint = null;
    }

    /**
     * Returns null when there is no view. Because the cast is unchecked, a view of another type
     * fails with ClassCastException only where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return (T) view.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding follows super.onViewCreated, so the base class still sees null view fields
        // there.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names match the layout ids; an id missing from the layout leaves its field null,
        // which setStudentGroupLoading tolerates.
        scrollView = hasViews.internalFindViewById(R.id.scrollView);
        fragmentContainer = hasViews.internalFindViewById(R.id.fragmentContainer);
        continueWithLessonRecyclerView = hasViews.internalFindViewById(R.id.continueWithLessonRecyclerView);
        finishButton = hasViews.internalFindViewById(R.id.finishButton);
        studentGroupLoading = hasViews.internalFindViewById(R.id.studentGroupLoading);
        grammarReferencesText = hasViews.internalFindViewById(R.id.grammarReferencesText);
        bottomHint = hasViews.internalFindViewById(R.id.bottomHint);
        // init() runs last so that studentGroupLoading is bound when it hides the spinner.
        init();
    }

    @Override
    public void dismissLoading() {
        // Queued on the main thread with zero delay; the caller returns before the base runs, even
        // when called on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotEvaluationFragment_.super.dismissLoading();
            }
        }, 0L);
    }

    @Override
    public void showFinishButton(final ButtonViewWithSecondary finishButton, final boolean showShareButton) {
        // Each overload queues only its own base version, with its arguments captured at the
        // moment of the call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotEvaluationFragment_.super.showFinishButton(finishButton, showShareButton);
            }
        }, 0L);
    }

    @Override
    public void showFinishButton(final ButtonViewWithSecondary finishButton, final String buttonText, final boolean showShareButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotEvaluationFragment_.super.showFinishButton(finishButton, buttonText, showShareButton);
            }
        }, 0L);
    }

    @Override
    public void showFinishButton(final ButtonViewWithSecondary finishButton, final String buttonText, final ButtonView.ButtonType buttonType, final boolean showShareButton) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotEvaluationFragment_.super.showFinishButton(finishButton, buttonText, buttonType, showShareButton);
            }
        }, 0L);
    }

    @Override
    protected void showBottomHint(final String bottomHintString) {
        // In bind this is queued before the finish button, and with both at zero delay the hint's
        // task runs first.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChatBotEvaluationFragment_.super.showBottomHint(bottomHintString);
            }
        }, 0L);
    }

    /**
     * build() creates this subclass, so a fragment made here gets the service injection and view
     * binding above.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ChatBotEvaluationFragment> {

        @Override
        public ChatBotEvaluationFragment build() {
            ChatBotEvaluationFragment_ fragment_ = new ChatBotEvaluationFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
