/*
 * Extends UXProfileResultFragment to wire it up at runtime. onCreate injects the two boolean
 * arguments and the singleton services, onCreateView inflates the layout when the superclass gives
 * no view, and onViewCreated fires the view-change notifier so onViewChanged can look up every
 * view field and then run setupBase and init. UI-facing methods such as bind, the loading overlays
 * and the shimmer are posted to the UI thread executor, while setDefaultProfileImage,
 * setFromCamera and updateProfileImage run their superclass bodies on the background executor. The
 * nested builder stores arguments in a Bundle that injectFragmentArguments_ reads back, and
 * onDestroyView clears the view references.
 */
package com.application.xeropan.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.models.ProfileFragmentVM;
import com.application.xeropan.models.UpdateProfileImageRequest;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxProfileImage;
import com.application.xeropan.views.UxProgressChangeView;
import com.facebook.shimmer.ShimmerFrameLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UXProfileResultFragment_
    extends UXProfileResultFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder's setters and injectFragmentArguments_; changing only one
     * side would make the flag silently keep its default.
     */
    public static final String FOR_LESSON_RESULT_ARG = "forLessonResult";
    public static final String IS_FRIEND_PROFILE_ARG = "isFriendProfile";
    /**
     * Root view returned from onCreateView; internalFindViewById searches only inside it, and
     * returns null while it is unset or after onDestroyView clears it.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; onCreate installs it as the current one so init_ registers
     * this fragment with it, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Entry point for creating the fragment with arguments; for example,
     * builder().forLessonResult(true).build() yields an instance whose Bundle holds
     * forLessonResult set to true.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    /**
     * Runs from onCreate before super.onCreate, so the argument fields and the application,
     * notification, user action, audio and web server service fields are already set when the
     * superclass's onCreate runs. The static register call targets whichever notifier onCreate
     * installed just before.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        // A key is read only when present, so a flag never put in the Bundle keeps the
        // superclass's field initializer; a missing Bundle leaves both flags untouched.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(FOR_LESSON_RESULT_ARG)) {
                forLessonResult = args_.getBoolean(FOR_LESSON_RESULT_ARG);
            }
            if (args_.containsKey(IS_FRIEND_PROFILE_ARG)) {
                isFriendProfile = args_.getBoolean(IS_FRIEND_PROFILE_ARG);
            }
        }
    }

    @Override
    void animateProgressBar(final int beforeProgressPercent, final int currentProgressPercent) {
        // Posts the superclass animation to the UI thread executor with zero delay, so callers on
        // any thread can request it; this method may return before the superclass body has run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.animateProgressBar(beforeProgressPercent, currentProgressPercent);
            }

        }
        , 0);
    }

    @Override
    public void bind(final ProfileFragmentVM profileFragmentVM, final boolean isHintMessage, final boolean forRefresh) {
        // Same UI-thread hand-off: the three arguments are captured as finals and passed unchanged
        // to the superclass bind.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.bind(profileFragmentVM, isHintMessage, forRefresh);
            }

        }
        , 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        // Every loading, shimmer and profile-image UI override in this class posts its superclass
        // call to the UI thread the same way, so its effect happens asynchronously relative to the
        // caller.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.hideFullScreenLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.hideXLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean callbackOnEnd) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.hideXLoading(doneCallback, callbackOnEnd);
            }

        }
        , 0);
    }

    @SuppressWarnings({
        "unchecked",
        "TypeParameterUnusedInFormals"
    })
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // With no content view this returns null, so onViewChanged assigns null to every field
        // rather than throwing; because of the unchecked cast, a mismatched field type fails with
        // ClassCastException at the assignment.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier replaces the current one only around init_ and super.onCreate,
        // and the previous one is restored afterwards, so the listener registration lands on this
        // fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass wins; otherwise the fragment_ux_profile_fragment
        // layout is inflated without attaching to the container, because the fragment manager
        // attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_ux_profile_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // After the superclass teardown, the content view and every bound view field are nulled so
        // no view reference outlives the view hierarchy; UI tasks that run later see null fields.
        super.onDestroyView();
        contentView_ = null;
        nameTextView = null;
        editIcon = null;
        nameClickTrap = null;
        namePlaceHolder = null;
        weeklyContestWinnerLabel = null;
        infoIconContainer = null;
        root = null;
        contentRoot = null;
        shimmerLayout = null;
        progressBar = null;
        currentXP = null;
        profileImage = null;
        proLabel = null;
        lessonResultProgressBar = null;
        lightDivider = null;
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Called from onViewCreated through the notifier; each field is looked up by its id inside
        // contentView_, and namePlaceHolder and lightDivider stay plain View.
        nameTextView = ((TextView) hasViews.internalFindViewById(R.id.nameTextView));
        editIcon = ((ImageView) hasViews.internalFindViewById(R.id.editIcon));
        nameClickTrap = ((FrameLayout) hasViews.internalFindViewById(R.id.nameClickTrap));
        namePlaceHolder = hasViews.internalFindViewById(R.id.namePlaceHolder);
        weeklyContestWinnerLabel = ((TextView) hasViews.internalFindViewById(R.id.weeklyContestWinnerLabel));
        infoIconContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.infoIconContainer));
        root = ((FrameLayout) hasViews.internalFindViewById(R.id.root));
        contentRoot = ((ConstraintLayout) hasViews.internalFindViewById(R.id.contentRoot));
        shimmerLayout = ((ShimmerFrameLayout) hasViews.internalFindViewById(R.id.shimmerLayout));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        currentXP = ((TextView) hasViews.internalFindViewById(R.id.currentXP));
        profileImage = ((UxProfileImage) hasViews.internalFindViewById(R.id.profileImage));
        proLabel = ((LinearLayout) hasViews.internalFindViewById(R.id.proLabel));
        lessonResultProgressBar = ((UxProgressChangeView) hasViews.internalFindViewById(R.id.lessonResultProgressBar));
        lightDivider = hasViews.internalFindViewById(R.id.lightDivider);
        // The click listener is attached only when the image view exists; a tap opens the update
        // profile image dialog.
        if (profileImage!= null) {
            profileImage.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    UXProfileResultFragment_.this.showUpdateProfileImageDialog();
                }

            });
        }
        // setupBase and then init run only after every field above is assigned, so both can rely
        // on the views being bound.
        setupBase();
        init();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Notifying after the superclass onViewCreated is the step that triggers onViewChanged and
        // thus the view binding.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    protected void setDefaultProfileImage() {
        // Runs the superclass body on the background executor; any Throwable is forwarded to the
        // default uncaught exception handler rather than being lost inside the task. setFromCamera
        // and updateProfileImage are wrapped the same way.
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UXProfileResultFragment_.super.setDefaultProfileImage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    protected void setFromCamera(final Bitmap bitmap) {
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UXProfileResultFragment_.super.setFromCamera(bitmap);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void startShimming() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.startShimming();
            }

        }
        , 0);
    }

    @Override
    public void stopShimming() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.stopShimming();
            }

        }
        , 0);
    }

    @Override
    public void updateProfileImage(final UpdateProfileImageRequest profileImageRequest) {
        BackgroundExecutor.Task task;
        task = new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    UXProfileResultFragment_.super.updateProfileImage(profileImageRequest);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        ;
        BackgroundExecutor.execute(task);
    }

    @Override
    protected void updateProfileImageOnUI(final ProfileDTO profileDTO) {
        // Posts the superclass UI update for the given profile to the UI thread, so it can be
        // called from a background task such as the one in updateProfileImage.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                UXProfileResultFragment_.super.updateProfileImageOnUI(profileDTO);
            }

        }
        , 0);
    }

    /**
     * Collects arguments in the inherited args Bundle; build creates this subclass so the runtime
     * wiring above applies, while the declared return type stays UXProfileResultFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, UXProfileResultFragment>
    {


        @Override
        public UXProfileResultFragment build() {
            UXProfileResultFragment_ fragment_ = new UXProfileResultFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Setters return the builder for chaining; calling one twice keeps the last value, because
         * putBoolean overwrites the key.
         */
        public FragmentBuilder_ forLessonResult(boolean forLessonResult) {
            args.putBoolean(FOR_LESSON_RESULT_ARG, forLessonResult);
            return this;
        }

        public FragmentBuilder_ isFriendProfile(boolean isFriendProfile) {
            args.putBoolean(IS_FRIEND_PROFILE_ARG, isFriendProfile);
            return this;
        }

    }

}
