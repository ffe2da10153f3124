/*
 * Subclass of ClassRoomNameChooserFragment that injects its dependencies, its classroom argument
 * and its views, and moves selected calls onto the right thread. onCreate installs this fragment's
 * own notifier and fills the fields, onCreateView supplies the layout, and onViewCreated fires the
 * notifier, which calls onViewChanged to bind the three views and then run setupBase and init.
 * getProfile and startJoinRequest run the parent's logic on a background executor, and the loading
 * show and hide calls are handed to the UI thread. FragmentBuilder_ creates instances with the
 * classroom stored in the argument bundle.
 */
package com.application.xeropan.classroom.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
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

public final class ClassRoomNameChooserFragment_
    extends ClassRoomNameChooserFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder, which writes the classroom, and injectFragmentArguments_,
     * which reads it back.
     */
    public final static String CLASSROOM_ARG = "classroom";
    /**
     * Root view held between onCreateView and onDestroyView; view lookups return null whenever it
     * is null.
     */
    private View contentView_;
    /**
     * Collects the listener registered in init_ and calls it once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public static ClassRoomNameChooserFragment_.FragmentBuilder_ builder() {
        return new ClassRoomNameChooserFragment_.FragmentBuilder_();
    }

    /**
     * Registers this fragment on whichever notifier is current, which is onViewChangedNotifier_
     * because onCreate swaps it in first. It then reads the arguments and takes shared helper
     * instances tied to the hosting activity.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        classRoomWebServerService = ClassRoomWebServerService_.getInstance_(getActivity());
        salesFlowManager = SalesFlowManager_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // With no arguments or no classroom key, classroom keeps its existing value.
        if (args!= null) {
            if (args.containsKey(CLASSROOM_ARG)) {
                classroom = ((ClassRoom) args.getSerializable(CLASSROOM_ARG));
            }
        }
    }

    @Override
    public void getProfile(final Student student) {
        // Returns at once and runs the parent method on a worker thread, so no result reaches the
        // caller. Any Throwable is handed to the default uncaught-exception handler.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ClassRoomNameChooserFragment_.super.getProfile(student);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Hands the parent call to the UI thread, so background callbacks can call it. The
        // overloads below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.hideXLoading();
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.hideXLoading(doneCallback);
            }
        }, 0L);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }
        }, 0L);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before onCreateView or after onDestroyView return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes init_ register on this fragment's notifier, and the restore afterwards
        // leaves the previously installed notifier in place. init_ runs before super.onCreate so
        // the injected fields are set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the parent's view if it returns one, otherwise inflates the classroom name chooser
        // layout without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_classroom_name_chooser, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references together with the root view; onViewChanged binds them again
        // when a new view is created.
        contentView_ = null;
        loginButton = null;
        continueButton = null;
        nameInput = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        loginButton = hasViews.internalFindViewById(R.id.loginButton);
        continueButton = hasViews.internalFindViewById(R.id.continueButton);
        nameInput = hasViews.internalFindViewById(R.id.nameInput);
        // setupBase and init run only after the three fields are bound, so both can use the views.
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires the notifier after the parent's onViewCreated, which leads to onViewChanged on
        // this fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.showXLoading(fadeInDuration);
            }
        }, 0L);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                ClassRoomNameChooserFragment_.super.showXLoading(fadeInDuration, alpha);
            }
        }, 0L);
    }

    @Override
    void startJoinRequest(final ClassRoom classRoom, final UserDTO user) {
        // Same background pattern as getProfile: the join request runs off the UI thread and the
        // caller gets nothing back.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    ClassRoomNameChooserFragment_.super.startJoinRequest(classRoom, user);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    /**
     * Builder returning a configured instance of this subclass, typed as the parent fragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ClassRoomNameChooserFragment_.FragmentBuilder_, ClassRoomNameChooserFragment>
    {


        @Override
        public ClassRoomNameChooserFragment build() {
            ClassRoomNameChooserFragment_ fragment = new ClassRoomNameChooserFragment_();
            // args is the bundle that the classroom method fills, so the classroom must be set
            // before build.
            fragment.setArguments(args);
            return fragment;
        }

        public ClassRoomNameChooserFragment_.FragmentBuilder_ classroom(ClassRoom classroom) {
            // Stored as Serializable and read back by injectFragmentArguments_ during onCreate.
            args.putSerializable(CLASSROOM_ARG, classroom);
            return this;
        }
    }
}
