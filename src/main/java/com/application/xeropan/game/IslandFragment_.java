/*
 * Wires IslandFragment to the AndroidAnnotations runtime: it injects singleton helpers and the
 * application before the base onCreate, restores and saves one int of state, inflates the island
 * layout, and binds view fields once the view exists. Control flows from onCreate, which registers
 * this fragment with its private notifier, to onViewCreated, which fires that notifier so
 * onViewChanged looks up the views and then calls setupBase and init. onDestroyView clears those
 * same fields. Several UI methods are overridden only to run the base implementation through
 * UiThreadExecutor on the main thread.
 */
package com.application.xeropan.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.R;
import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.CeoMessageView;
import com.application.xeropan.views.IslandHudView;
import com.application.xeropan.views.LessonRecommendationsView;
import com.application.xeropan.views.OverScrollNestedScrollView;
import com.application.xeropan.views.PulseLoadingView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class IslandFragment_ extends IslandFragment implements HasViews, OnViewChangedListener {
   /**
    * Per-fragment notifier; it collects this fragment as a listener during onCreate and is fired
    * once per view creation in onViewCreated.
    */
   private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
   /**
    * Root of the current view hierarchy, or null before onCreateView and after onDestroyView;
    * internalFindViewById searches only inside it.
    */
   private View contentView_;

   /**
    * Entry point for creating the fragment; the builder collects arguments and its build produces
    * this subclass.
    */
   public static FragmentBuilder_ builder() {
      return new FragmentBuilder_();
   }

   /**
    * Must run before super.onCreate: it registers with whichever notifier is current and fills the
    * injected fields the base class may read in its own onCreate.
    */
   private void init_(Bundle savedInstanceState) {
      OnViewChangedNotifier.registerOnViewChangedListener(this);
      this.app = XeropanApplication_.getInstance();
      this.notificationHelper = NotificationHelper_.getInstance_(this.getActivity());
      this.userActionManager = UserActionManager_.getInstance_(this.getActivity());
      this.audioManager = XAudioManager_.getInstance_(this.getActivity());
      this.webServerService = WebServerService_.getInstance_(this.getActivity());
      this.restoreSavedInstanceState_(savedInstanceState);
   }

   private void restoreSavedInstanceState_(Bundle savedInstanceState) {
      if (savedInstanceState == null) {
         return;
      }
      // The key must match the one written in onSaveInstanceState exactly, or getInt finds nothing
      // and yields 0.
      this.notchSize = savedInstanceState.getInt("notchSize");
   }

   @Override
   public <T extends View> T internalFindViewById(int id) {
      // Returns null when there is no hierarchy and also for ids absent from the layout, so bound
      // fields may end up null.
      return this.contentView_ == null? null: this.contentView_.findViewById(id);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      // The swap makes the register call in init_ attach this fragment to its own notifier; the
      // previous one is put back afterwards so the global notifier is left as it was found.
      OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
      this.init_(savedInstanceState);
      super.onCreate(savedInstanceState);
      OnViewChangedNotifier.replaceNotifier(previousNotifier);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // A view from the base class wins; only when it returns null is fragment_island inflated,
      // unattached because the fragment manager adds the view to the container itself.
      this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
      if (contentView_ == null) {
         contentView_ = inflater.inflate(R.layout.fragment_island, container, false);
      }
      return contentView_;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Clearing every bound reference lets the old hierarchy be collected while the fragment
      // instance itself stays alive, such as on the back stack; fields are rebound on the next
      // onViewChanged.
      this.contentView_ = null;
      this.root = null;
      this.thematicContainer = null;
      this.classRoomsContainer = null;
      this.myClassesTitleContainer = null;
      this.levelChooserHud = null;
      this.islandContentContainer = null;
      this.scrollView = null;
      this.headerView = null;
      this.illustrationBg = null;
      this.illustrationContent = null;
      this.titleContainer = null;
      this.titleImage = null;
      this.levelName = null;
      this.levelTitle = null;
      this.bonusLessonsView = null;
      this.followUsView = null;
      this.islandHud = null;
      this.clickTrap = null;
      this.islandLoadingViewContainer = null;
      this.ceoMessageView = null;
      this.loginRecommendationContainer = null;
      this.headerBgView = null;
      this.continueLastLearnedLessonContainer = null;
      this.myClassesTitle = null;
      this.tutorialViewContainer = null;
      this.islandHudMask = null;
      this.bonusLessonsMask = null;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // Written after the base state under the key read back in restoreSavedInstanceState_.
      outState.putInt("notchSize", this.notchSize);
   }

   @Override
   public void onViewChanged(HasViews hasViews) {
      // Each lookup goes through internalFindViewById, so a field is null if its id is missing
      // from the inflated layout; the casts assume the layout declares matching view types.
      this.root = (ConstraintLayout) hasViews.internalFindViewById(R.id.root);
      this.thematicContainer = (LinearLayout) hasViews.internalFindViewById(R.id.thematicContainer);
      this.classRoomsContainer = (LinearLayout) hasViews.internalFindViewById(R.id.classRoomsContainer);
      this.myClassesTitleContainer = (LinearLayout) hasViews.internalFindViewById(R.id.myClassesTitleContainer);
      this.levelChooserHud = (ConstraintLayout) hasViews.internalFindViewById(R.id.levelChooserHud);
      this.islandContentContainer = (ConstraintLayout) hasViews.internalFindViewById(R.id.islandContentContainer);
      this.scrollView = (OverScrollNestedScrollView) hasViews.internalFindViewById(R.id.scrollView);
      this.headerView = hasViews.internalFindViewById(R.id.headerView);
      this.illustrationBg = (ImageView) hasViews.internalFindViewById(R.id.illustrationBg);
      this.illustrationContent = (ImageView) hasViews.internalFindViewById(R.id.illustrationContent);
      this.titleContainer = (LinearLayout) hasViews.internalFindViewById(R.id.titleContainer);
      this.titleImage = (ImageView) hasViews.internalFindViewById(R.id.titleImage);
      this.levelName = (TextView) hasViews.internalFindViewById(R.id.levelName);
      this.levelTitle = (TextView) hasViews.internalFindViewById(R.id.levelTitle);
      this.bonusLessonsView = (LessonRecommendationsView) hasViews.internalFindViewById(R.id.bonusLessonsView);
      this.followUsView = (LessonRecommendationsView) hasViews.internalFindViewById(R.id.followUsView);
      this.islandHud = (IslandHudView) hasViews.internalFindViewById(R.id.islandHud);
      this.clickTrap = hasViews.internalFindViewById(R.id.clickTrap);
      this.islandLoadingViewContainer = (FrameLayout) hasViews.internalFindViewById(R.id.islandLoadingViewContainer);
      this.ceoMessageView = (CeoMessageView) hasViews.internalFindViewById(R.id.ceoMessageView);
      this.loginRecommendationContainer = (FrameLayout) hasViews.internalFindViewById(R.id.loginRecommendationContainer);
      this.headerBgView = hasViews.internalFindViewById(R.id.headerBgView);
      this.continueLastLearnedLessonContainer = (FrameLayout) hasViews.internalFindViewById(R.id.continueLastLearnedLessonContainer);
      this.myClassesTitle = (TextView) hasViews.internalFindViewById(R.id.myClassesTitle);
      this.tutorialViewContainer = (FrameLayout) hasViews.internalFindViewById(R.id.tutorialViewContainer);
      this.islandHudMask = (FrameLayout) hasViews.internalFindViewById(R.id.islandHudMask);
      this.bonusLessonsMask = (FrameLayout) hasViews.internalFindViewById(R.id.bonusLessonsMask);
      // Guarded because the lookup can yield null; a long press opens the test activity, and
      // returning true consumes it so no ordinary click follows.
      if (this.levelChooserHud != null) {
         this.levelChooserHud.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
               IslandFragment_.this.startTestActivity();
               return true;
            }
         });
      }
      // Runs only after every field above is assigned, so setupBase and then init can rely on the
      // bound views.
      this.setupBase();
      this.init();
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // Fires after the base onViewCreated, triggering onViewChanged for the fresh view; each
      // recreated view goes through binding and init again.
      onViewChangedNotifier_.notifyViewChanged(this);
   }

   @Override
   protected void ceoMessageReady() {
      // Queued to the main thread through UiThreadExecutor with no delay, so the base method runs
      // on the UI thread wherever this is called from; the same wrapping repeats in each override
      // below.
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.ceoMessageReady();
         }
      }, 0);
   }

   @Override
   public void hideFullScreenLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
      // The parameters are final so the queued Runnable can pass them to the base method unchanged
      // when it later runs.
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.hideFullScreenLoading(doneCallback, removeAfterDone);
         }
      }, 0L);
   }

   @Override
   public void hideXLoading() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.hideXLoading();
         }
      }, 0);
   }

   @Override
   public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.hideXLoading(doneCallback);
         }
      }, 0);
   }

   @Override
   public void hideXLoading(final PulseLoadingView.DoneCallback doneCallback, final boolean removeAfterDone) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.hideXLoading(doneCallback, removeAfterDone);
         }
      }, 0);
   }

   @Override
   protected void showContinueWithLastLearnedLessonView() {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.showContinueWithLastLearnedLessonView();
         }
      }, 0);
   }

   @Override
   public void showFullScreenLoading(final int fadeDuration, final float darkness) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.showFullScreenLoading(fadeDuration, darkness);
         }
      }, 0L);
   }

   @Override
   public void showXLoading(final int fadeDuration) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.showXLoading(fadeDuration);
         }
      }, 0);
   }

   @Override
   public void showXLoading(final int fadeDuration, final float darkness) {
      UiThreadExecutor.runTask("", new Runnable() {
         @Override
         public void run() {
            IslandFragment_.super.showXLoading(fadeDuration, darkness);
         }
      }, 0);
   }

   /**
    * Builder that yields IslandFragment_, so fragments made through it get injection and view
    * binding rather than a bare IslandFragment.
    */
   public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, IslandFragment> {
      @Override
      public IslandFragment build() {
         IslandFragment_ fragment_ = new IslandFragment_();
         // args is the Bundle accumulated by FragmentBuilder; attaching it before returning makes
         // it available through getArguments.
         fragment_.setArguments(args);
         return fragment_;
      }
   }

}
