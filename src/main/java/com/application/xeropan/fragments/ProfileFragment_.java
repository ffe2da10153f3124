/*
 * Order inside onCreate matters. init_ registers this object on the fragment's own notifier,
 * copies the arguments into userId, friendPositionInList, openFrom and user, and restores
 * previousPercentage. All of this happens before the parent's onCreate runs, so the parent already
 * sees those values. Later, onViewCreated fires the notifier, and onViewChanged binds ten views
 * and two click listeners before setupBase and init. FragmentBuilder_ and injectFragmentArguments_
 * share the same four key constants, so an argument set through a builder setter arrives in the
 * matching field.
 */
package com.application.xeropan.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.ProfileFriendActivity;
import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.core.event.ProfileFriendEvent;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.profile.view.ProfileViewPager;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ProfileFragment that reads the fragment arguments and the saved state, injects the
 * services, binds the views and clicks, and runs the @Background methods on a pool thread and the
 * @UiThread ones on the main thread. The island hub's pager creates it by class (no-arg
 * constructor); the friend profile screen builds it through builder().
 */
public final class ProfileFragment_
    extends ProfileFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key shared by the builder setters and injectFragmentArguments_; a value written under it by
     * one side is read back by the other.
     */
    public static final String USER_ID_ARG = "userId";
    public static final String FRIEND_POSITION_IN_LIST_ARG = "friendPositionInList";
    public static final String OPEN_FROM_ARG = "openFrom";
    public static final String USER_ARG = "user";
    /**
     * Root view from onCreateView; lookups resolve against it, and onDestroyView nulls it.
     */
    private View contentView_;
    /**
     * This fragment's own notifier, current only during onCreate and fired from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Returns a builder whose setters fill the argument bundle and whose build creates this
     * subclass.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is installed only while init_ and super.onCreate run, so the
        // listener registered in init_ attaches here; the earlier notifier is restored after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    private void init_(Bundle savedInstanceState) {
        // Registered first, while this fragment's notifier is the current one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are applied before the services and the saved state, and all of it before
        // super.onCreate.
        injectFragmentArguments_();
        app = XeropanApplication_.getInstance();
        notificationHelper = NotificationHelper_.getInstance_(getActivity());
        userActionManager = UserActionManager_.getInstance_(getActivity());
        audioManager = XAudioManager_.getInstance_(getActivity());
        webServerService = WebServerService_.getInstance_(getActivity());
        // Restored last, after the beans; a saved value replaces whatever previousPercentage held
        // before.
        restoreSavedInstanceState_(savedInstanceState);
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the field at the default given in the superclass.
        if (args_ != null) {
            if (args_.containsKey(USER_ID_ARG)) {
                // getInt is reached only when containsKey is true, so an absent key keeps the
                // superclass default instead of turning into 0.
                userId = args_.getInt(USER_ID_ARG);
            }
            if (args_.containsKey(FRIEND_POSITION_IN_LIST_ARG)) {
                friendPositionInList = args_.getInt(FRIEND_POSITION_IN_LIST_ARG);
            }
            if (args_.containsKey(OPEN_FROM_ARG)) {
                // The stored object is cast to OpenFrom. A value of another type under this key
                // throws ClassCastException here, and a stored null sets openFrom to null.
                openFrom = ((ProfileFriendActivity.OpenFrom) args_.getSerializable(OPEN_FROM_ARG));
            }
            if (args_.containsKey(USER_ARG)) {
                // Same rule for user: the cast fails on another type, and a stored null becomes a
                // null field.
                user = ((UserDTO) args_.getSerializable(USER_ARG));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        // The parent saves its own state first, and the float is then added to the same bundle.
        super.onSaveInstanceState(bundle_);
        // This key must match the one read in restoreSavedInstanceState_. For example, 0.75f saved
        // here comes back as 0.75f after the fragment is recreated.
        bundle_.putFloat("previousPercentage", previousPercentage);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // Null on a first start: the fields keep their initial values.
        if (savedInstanceState == null) {
            return;
        }
        // If the bundle lacks the key, getFloat returns 0.0f, which then replaces the field's
        // initial value.
        previousPercentage = savedInstanceState.getFloat("previousPercentage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated only when the superclass supplies no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_profile_dev, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated runs before the view fields are bound, so it can't use them.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onDestroyView() {
        // Drops the view references so the fragment does not keep the destroyed hierarchy.
        super.onDestroyView();
        contentView_ = null;
        notchContainer = null;
        profileContainer = null;
        tabBarContainer = null;
        clickTrap = null;
        profileViewPager = null;
        settingsContainer = null;
        settingButton = null;
        settingArrow = null;
        settingsLoading = null;
        smartTabLayout = null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before onCreateView and after onDestroyView every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        // The cast is unchecked: a wrong expected type fails with ClassCastException at the
        // caller's assignment.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Views are bound before the click listeners, setupBase and init. An id missing from the
        // layout leaves its field null.
        notchContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.notchContainer));
        profileContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.profileContainer));
        tabBarContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.tabBarContainer));
        clickTrap = ((FrameLayout) hasViews.internalFindViewById(R.id.clickTrap));
        profileViewPager = ((ProfileViewPager) hasViews.internalFindViewById(R.id.profileViewPager));
        settingsContainer = ((ConstraintLayout) hasViews.internalFindViewById(R.id.settingsContainer));
        settingButton = ((AutofitTextView) hasViews.internalFindViewById(R.id.settingButton));
        settingArrow = ((ImageView) hasViews.internalFindViewById(R.id.settingArrow));
        settingsLoading = ((CircularProgressView) hasViews.internalFindViewById(R.id.settingsLoading));
        smartTabLayout = ((SmartTabLayout) hasViews.internalFindViewById(R.id.smartTabLayout));
        {
            // openSetting is not one of the bound fields. Its click calls the parent's
            // settingButton method, a different member from the settingButton view field.
            View view_ = hasViews.internalFindViewById(R.id.openSetting);
            // The click listener is attached only when the layout has the view.
            if (view_ != null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileFragment_.this.settingButton();
                    }

                });
            }
        }
        {
            // clickTrap is looked up again to attach the listener, so the field and this listener
            // refer to the same view. Its click calls the parent's clickTrap method.
            View view_ = hasViews.internalFindViewById(R.id.clickTrap);
            // The click listener is attached only when the layout has the view.
            if (view_ != null) {
                view_.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        ProfileFragment_.this.clickTrap();
                    }

                });
            }
        }
        // setupBase and init run only after both listeners are attached.
        setupBase();
        init();
    }

    @Override
    public void getProfile() {
        // Returns at once and the parent's getProfile runs on a pool thread. Going through
        // ProfileFragment_.super avoids hitting this override and resubmitting the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.getProfile();
                } catch (Throwable e) {
                    // Anything thrown by the parent's body goes to the default uncaught-exception
                    // handler rather than being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void fetchFriendProfile() {
        // The parent's friend-profile request also runs on a pool thread, after this call has
        // returned.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.fetchFriendProfile();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void fetchLeague() {
        // Same dispatch for the league request: the parent's body runs off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.fetchLeague();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void refreshMyResults() {
        // The parent's refreshMyResults runs on a pool thread; each call submits its own task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.refreshMyResults();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void removeFriend(final ProfileFriendEvent event) {
        // The event reference is captured as passed and given to the parent on the pool thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ProfileFragment_.super.removeFriend(event);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void showXLoading(final int fadeInDuration) {
        // Each loading-overlay method posts the parent's version to the main thread in call order,
        // whichever thread calls it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showXLoading(fadeInDuration);
            }

        }
        , 0);
    }

    @Override
    public void showXLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showXLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.hideXLoading();
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.hideXLoading(doneCallback);
            }

        }
        , 0);
    }

    @Override
    public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // force is forwarded as given; its meaning is set by the parent's method.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.hideXLoading(doneCallback, force);
            }

        }
        , 0);
    }

    @Override
    public void showFullScreenLoading(final int fadeInDuration, final float alpha) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.showFullScreenLoading(fadeInDuration, alpha);
            }

        }
        , 0);
    }

    @Override
    public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean force) {
        // doneCallback and force are captured and passed unchanged to the parent's version on the
        // main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ProfileFragment_.super.hideFullScreenLoading(doneCallback, force);
            }

        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ProfileFragment>
    {


        /**
         * Builds the subclass, so the wiring above applies.
         */
        @Override
        public ProfileFragment build() {
            // args is the bundle filled by the setters below; the new fragment reads it in
            // injectFragmentArguments_.
            ProfileFragment_ fragment_ = new ProfileFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Example: builder().userId(42).build() yields a fragment whose bundle holds 42 under
         * userId, and onCreate copies 42 into the userId field. Returning this lets the setters be
         * chained.
         */
        public FragmentBuilder_ userId(int userId) {
            args.putInt(USER_ID_ARG, userId);
            return this;
        }

        /**
         * Calling the same setter twice keeps only the last value, since the bundle replaces the
         * entry under the key.
         */
        public FragmentBuilder_ friendPositionInList(int friendPositionInList) {
            args.putInt(FRIEND_POSITION_IN_LIST_ARG, friendPositionInList);
            return this;
        }

        /**
         * Stored as a Serializable and read back by a cast to ProfileFriendActivity.OpenFrom.
         */
        public FragmentBuilder_ openFrom(ProfileFriendActivity.OpenFrom openFrom) {
            args.putSerializable(OPEN_FROM_ARG, openFrom);
            return this;
        }

        /**
         * UserDTO is stored as a Serializable, and injectFragmentArguments_ casts it back to
         * UserDTO.
         */
        public FragmentBuilder_ user(UserDTO user) {
            args.putSerializable(USER_ARG, user);
            return this;
        }

    }

}
