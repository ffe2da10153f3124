/*
 * Extends AdvertisementActivity with injection, view binding and thread dispatch. onCreate swaps
 * in this activity's notifier and runs init_, which looks up helper singletons, intent extras and
 * saved state. It then runs the parent's onCreate and sets the layout, whose setContentView
 * override calls onViewChanged to bind views, hook the ad view click and titleBar, and call
 * setupBase and init. Most other overrides only re-dispatch the parent method: screen work is
 * queued on the main thread, while endTutorial, fetchPushMessages and setOption run on a
 * background executor. IntentBuilder_ writes extras under the keys injectExtras_ reads.
 */
package com.application.xeropan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.core.XAudioManager_;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.models.dto.AdvertisementDTO;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.shop.helper.CtaTitleHelper_;
import com.application.xeropan.shop.logic.SalesFlowManager_;
import com.application.xeropan.shop.logic.SubscriptionComponent_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.ButtonView;
import com.application.xeropan.views.PulseLoadingView;
import com.application.xeropan.views.UxProfileImage;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

/**
 * Both the activity whose views are bound and the listener told when they change; onViewChanged
 * receives this same instance, so its lookups go through internalFindViewById below.
 */
public final class AdvertisementActivity_ extends AdvertisementActivity
    implements HasViews, OnViewChangedListener {
  /**
   * Extra keys read by injectExtras_ and written by the IntentBuilder_ setters, so both sides stay
   * in step; an intent filled by hand must use these exact strings.
   */
  public static final String ADVERTISEMENT_EXTRA = "advertisement";

  public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

  public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";

  public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";

  public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";

  public static final String RUN_OUT_TIME_ADVERTISEMENT_EXTRA = "runOutTimeAdvertisement";

  public static final String TITLE_EXTRA = "title";

  /**
   * Owned by this instance; init_ registers this activity on it, and each setContentView override
   * fires it, which is what triggers onViewChanged.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier makes this activity's notifier the current one, so the registration in init_
    // lands on it; the previous notifier is put back right after the parent's onCreate, so later
    // registrations elsewhere don't reach this activity.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate so injected helpers, extras and restored fields are already
    // set by the time the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // The layout is set only after the notifier is restored; the setContentView override then
    // fires onViewChanged, so view binding, setupBase and init all happen here, at the end of
    // onCreate.
    setContentView(R.layout.activity_advertisement);
  }

  private Fragment findSupportFragmentById(int id) {
    return getSupportFragmentManager().findFragmentById(id);
  }

  /**
   * The listener is registered first, helper singletons are fetched next, then extras and finally
   * saved state; a field that no extra or saved value covers keeps whatever value it already had.
   */
  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    app = XeropanApplication_.getInstance();
    notificationHelper = NotificationHelper_.getInstance_(this);
    userActionManager = UserActionManager_.getInstance_(this);
    audioManager = XAudioManager_.getInstance_(this);
    webServerService = WebServerService_.getInstance_(this);
    classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
    classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
    errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
    baseSubscriptionComponent = SubscriptionComponent_.getInstance_(this);
    salesFlowManager = SalesFlowManager_.getInstance_(this);
    ctaTitleHelper = CtaTitleHelper_.getInstance_(this);
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
  }

  private void injectExtras_() {
    // getExtras returns null for an intent with no extras, in which case every field is left as it
    // was.
    Bundle extras_ = this.getIntent().getExtras();
    if (extras_ != null) {
      // Each field is written only when its key is present, so a missing key never resets it to 0,
      // false or null; for example, an intent carrying only title leaves notchHeight unchanged.
      if (extras_.containsKey(NOTIFICATION_ID_FROM_PUSH_EXTRA)) {
        notificationIdFromPush = extras_.getInt(NOTIFICATION_ID_FROM_PUSH_EXTRA);
      }
      if (extras_.containsKey(NOTCH_HEIGHT_EXTRA)) {
        notchHeight = extras_.getInt(NOTCH_HEIGHT_EXTRA);
      }
      if (extras_.containsKey(PUSH_NOTIFICATION_ID_EXTRA)) {
        pushNotificationId = extras_.getInt(PUSH_NOTIFICATION_ID_EXTRA);
      }
      if (extras_.containsKey(CHAT_PUSH_ID_EXTRA)) {
        chatPushId = extras_.getInt(CHAT_PUSH_ID_EXTRA);
      }
      if (extras_.containsKey(ADVERTISEMENT_EXTRA)) {
        // The value under this key is read with getSerializable and cast, so it must be an
        // AdvertisementDTO; anything else fails here with a ClassCastException.
        advertisement = ((AdvertisementDTO) extras_.getSerializable(ADVERTISEMENT_EXTRA));
      }
      if (extras_.containsKey(TITLE_EXTRA)) {
        title = (extras_.getString(TITLE_EXTRA));
      }
      if (extras_.containsKey(RUN_OUT_TIME_ADVERTISEMENT_EXTRA)) {
        runOutTimeAdvertisement = extras_.getBoolean(RUN_OUT_TIME_ADVERTISEMENT_EXTRA);
      }
    }
  }

  public static AdvertisementActivity_.IntentBuilder_ intent(Context context) {
    return new AdvertisementActivity_.IntentBuilder_(context);
  }

  public static AdvertisementActivity_.IntentBuilder_ intent(Fragment supportFragment) {
    return new AdvertisementActivity_.IntentBuilder_(supportFragment);
  }

  public static AdvertisementActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
    return new AdvertisementActivity_.IntentBuilder_(fragment);
  }

  @Override
  public void setIntent(Intent newIntent) {
    super.setIntent(newIntent);
    injectExtras_();
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // savedInstanceState is null on a first launch, so nothing is restored then.
    if (savedInstanceState == null) {
      return;
    }
    // These keys must match those written in onSaveInstanceState; a missing key yields false and
    // null from Bundle.
    cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
    currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
  }

  @Override
  protected void initializeAdvertisement() {
    // Like every UiThreadExecutor override in this class, the parent method is queued to the main
    // thread with no delay and this call returns at once; arguments are final so the Runnable can
    // capture them.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.initializeAdvertisement();
      }
    }, 0);
  }

  @Override
  protected void showFallbackAdsAsDefault() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.showFallbackAdsAsDefault();
      }
    }, 0);
  }

  @Override
  protected void startAnimation(final AdvertisementActivity.AdvertisementType advertisementType, final UnifiedNativeAdView adView) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.startAnimation(advertisementType, adView);
      }
    }, 0);
  }

  @Override
  public void checkNotifications() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.checkNotifications();
      }
    }, 0);
  }

  @Override
  protected void closeScreen(final boolean gotoShop) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.closeScreen(gotoShop);
      }
    }, 0);
  }

  @Override
  public void endTutorial(final Callback<ProfileDTO> callback) {
    // Like setOption and fetchPushMessages, this returns at once while the parent method runs on
    // BackgroundExecutor's threads, so no work is done when the caller gets control back; the
    // callback is passed through unchanged.
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          AdvertisementActivity_.super.endTutorial(callback);
        } catch (Throwable e) {
          // A Throwable from the parent method is handed to the default uncaught exception handler
          // rather than staying inside the executor thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    ;
    // Submitting the task is the only work done on the calling thread.
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void fetchPushMessages(final ArrayList<Integer> chatIds) {
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          AdvertisementActivity_.super.fetchPushMessages(chatIds);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    ;
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback, final boolean waitForEndLoop) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.hideFullScreenLoading(callback, waitForEndLoop);
      }
    }, 0);
  }

  @Override
  public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean waitUntilLoopDone) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.hideXLoading(callback, waitUntilLoopDone);
      }
    }, 0);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // super runs first so the parent's own state is saved into the bundle before the two fields
    // below are added.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean("cameraLaunched", cameraLaunched);
    savedInstanceState.putString("currentPhotoPath", currentPhotoPath);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // internalFindViewById returns null for an id absent from the current layout, so any of these
    // fields may be null afterwards.
    root = hasViews.internalFindViewById(R.id.root);
    proButton = hasViews.internalFindViewById(R.id.proButton);
    headerText = hasViews.internalFindViewById(R.id.headerText);
    closeHint = hasViews.internalFindViewById(R.id.closeHint);
    selfAdvertisementView = hasViews.internalFindViewById(R.id.selfAdvertisementView);
    advertisementTitle = hasViews.internalFindViewById(R.id.advertisementTitle);
    advertisementDescription = hasViews.internalFindViewById(R.id.advertisementDescription);
    progressBar = hasViews.internalFindViewById(R.id.progressBar);
    advertisementTextContainer = hasViews.internalFindViewById(R.id.advertisementTextContainer);
    advertisementBg = hasViews.internalFindViewById(R.id.advertisementBg);
    googleAdContainer = hasViews.internalFindViewById(R.id.googleAdContainer);
    selfUserImage = hasViews.internalFindViewById(R.id.selfUserImage);
    crownImage = hasViews.internalFindViewById(R.id.crownImage);
    runOutAdvertisementContainer = hasViews.internalFindViewById(R.id.runOutAdvertisementContainer);
    // The click hook is attached only when the view exists, so a layout without
    // selfAdvertisementView skips it instead of throwing.
    if (selfAdvertisementView != null) {
      selfAdvertisementView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          AdvertisementActivity_.this.onAdvertisementViewClick();
        }
      });
    }
    // titleBar comes from the fragment manager, not from the view lookup, and is null if no
    // fragment has that id.
    titleBar = ((TitleBar) findSupportFragmentById(R.id.titleBar));
    // setupBase and init run last, after every view field and titleBar have been assigned.
    setupBase();
    init();
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Unchecked cast: the caller's target type picks T, so a view of another class fails with
    // ClassCastException where the result is assigned.
    return (T) findViewById(id);
  }

  @Override
  public void setContentView(int layoutResID) {
    // In each setContentView variant the notification follows super, so views exist when
    // onViewChanged looks them up; setContentView(R.layout.activity_advertisement) in onCreate
    // binds every field listed in onViewChanged.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setOption(final String key, final int value, final Callback<OptionsDTO> callback) {
    // Both setOption overloads, one taking an int value and one a String, forward to the matching
    // parent overload on a background thread.
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          AdvertisementActivity_.super.setOption(key, value, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    ;
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void setOption(final String key, final String value, final Callback<OptionsDTO> callback) {
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          AdvertisementActivity_.super.setOption(key, value, callback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    ;
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void showFullScreenLoading(final int fadeAnimationDuration, final float alpha) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.showFullScreenLoading(fadeAnimationDuration, alpha);
      }
    }, 0);
  }

  @Override
  public void showNotification(final NotificationDTO notification) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.showNotification(notification);
      }
    }, 0);
  }

  @Override
  protected void showProButton() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.showProButton();
      }
    }, 0);
  }

  @Override
  public void showPushes() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        AdvertisementActivity_.super.showPushes();
      }
    }, 0);
  }

  /**
   * Builds and starts the intent for this activity, remembering which kind of caller created it so
   * startForResult can launch through that caller.
   */
  public static class IntentBuilder_
      extends ActivityIntentBuilder<AdvertisementActivity_.IntentBuilder_> {
    /**
     * At most one of these two is set, by the constructor that was used; both stay null for the
     * Context constructor.
     */
    private Fragment fragmentSupport_;

    private android.app.Fragment fragment_;

    public IntentBuilder_(Context context) {
      super(context, AdvertisementActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // The fragment's host activity becomes the context, so the fragment has to be attached when
      // the builder is created.
      super(fragment.getActivity(), AdvertisementActivity_.class);
      fragmentSupport_ = fragment;
    }

    public IntentBuilder_(android.app.Fragment fragment) {
      super(fragment.getActivity(), AdvertisementActivity_.class);
      fragment_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      if (fragmentSupport_!= null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (fragment_!= null) {
          fragment_.startActivityForResult(intent, requestCode, lastOptions);
        } else {
          if (context instanceof Activity) {
            ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
          } else {
            context.startActivity(intent, lastOptions);
          }
        }
      }
      return new PostActivityStarter(context);
    }

    /**
     * Each setter stores its value under the key injectExtras_ checks, so notchHeight(24) arrives
     * as notchHeight = 24 in the started activity.
     */
    public AdvertisementActivity_.IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
      return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
    }

    public AdvertisementActivity_.IntentBuilder_ notchHeight(int notchHeight) {
      return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
    }

    public AdvertisementActivity_.IntentBuilder_ pushNotificationId(int pushNotificationId) {
      return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
    }

    public AdvertisementActivity_.IntentBuilder_ chatPushId(int chatPushId) {
      return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
    }

    /**
     * The DTO goes in as an extra that injectExtras_ reads back with getSerializable and casts to
     * AdvertisementDTO.
     */
    public AdvertisementActivity_.IntentBuilder_ advertisement(AdvertisementDTO advertisement) {
      return super.extra(ADVERTISEMENT_EXTRA, advertisement);
    }

    public AdvertisementActivity_.IntentBuilder_ title(String title) {
      return super.extra(TITLE_EXTRA, title);
    }

    /**
     * Stored as a boolean and read with getBoolean, the only extra of that type.
     */
    public AdvertisementActivity_.IntentBuilder_ runOutTimeAdvertisement(boolean runOutTimeAdvertisement) {
      return super.extra(RUN_OUT_TIME_ADVERTISEMENT_EXTRA, runOutTimeAdvertisement);
    }
  }
}
