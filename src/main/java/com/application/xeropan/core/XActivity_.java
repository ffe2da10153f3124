/*
 * Subclass of XActivity that, before the base onCreate, injects the app, helper and service
 * singletons, reads four int extras from the launching Intent and restores camera state saved
 * across recreation. setupBase runs each time a content view is set. Methods that touch views are
 * queued on the main thread, while push fetching, option updates and tutorial completion run on
 * BackgroundExecutor. IntentBuilder_ builds launch Intents that carry the same extra keys.
 */
package com.application.xeropan.core;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.application.xeropan.android.XeropanApplication_;
import com.application.xeropan.classroom.net.ClassRoomChatWebServerService_;
import com.application.xeropan.classroom.net.ClassRoomWebServerService_;
import com.application.xeropan.models.dto.NotificationDTO;
import com.application.xeropan.models.dto.OptionsDTO;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.net.WebServerService_;
import com.application.xeropan.utils.ErrorDialogHelper_;
import com.application.xeropan.utils.NotificationHelper_;
import com.application.xeropan.utils.UserActionManager_;
import com.application.xeropan.views.PulseLoadingView;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit.Callback;

public final class XActivity_ extends XActivity
    implements HasViews, OnViewChangedListener {

  /**
   * These keys are shared by injectExtras_, which reads them, and the IntentBuilder_ setters,
   * which write them; renaming one side breaks the link.
   */
  public static final String NOTIFICATION_ID_FROM_PUSH_EXTRA = "notificationIdFromPush";
  public static final String NOTCH_HEIGHT_EXTRA = "notchHeight";
  public static final String PUSH_NOTIFICATION_ID_EXTRA = "notification_id_key";
  public static final String CHAT_PUSH_ID_EXTRA = "chat_push_id_key";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swaps in this activity's notifier only while init_ registers the listener, then restores the
    // previous one.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  /**
   * Order matters: services first, then extras and saved state, then listener registration, all
   * before super.onCreate so the base class sees populated fields.
   */
  private void init_(Bundle savedInstanceState) {
    app = XeropanApplication_.getInstance();
    notificationHelper = NotificationHelper_.getInstance_(this);
    userActionManager = UserActionManager_.getInstance_(this);
    audioManager = XAudioManager_.getInstance_(this);
    webServerService = WebServerService_.getInstance_(this);
    classRoomWebServerService = ClassRoomWebServerService_.getInstance_(this);
    classRoomChatService = ClassRoomChatWebServerService_.getInstance_(this);
    errorDialogHelper = ErrorDialogHelper_.getInstance_(this);
    injectExtras_();
    restoreSavedInstanceState_(savedInstanceState);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Each overload notifies the listener, so setupBase runs after every content view change, not
    // only the first.
    super.setContentView(layoutResID);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setIntent(Intent newIntent) {
    // Re-reads extras from the new Intent. Fields whose keys it lacks keep the values from the
    // earlier Intent.
    super.setIntent(newIntent);
    injectExtras_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    setupBase();
  }

  private void injectExtras_() {
    // With no extras bundle nothing changes. Each field is overwritten only when its key is
    // present, so an absent key leaves the current value.
    Bundle extras_ = getIntent().getExtras();
    if (extras_ != null) {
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
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys must match those in restoreSavedInstanceState_. A null path is stored as null and
    // read back as null.
    outState.putBoolean("cameraLaunched", cameraLaunched);
    outState.putString("currentPhotoPath", currentPhotoPath);
  }

  private void restoreSavedInstanceState_(Bundle savedInstanceState) {
    // The bundle is null on a fresh start, so the fields keep their defaults.
    if (savedInstanceState == null) {
      return;
    }
    cameraLaunched = savedInstanceState.getBoolean("cameraLaunched");
    currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
  }

  public static IntentBuilder_ intent(Context context) {
    return new IntentBuilder_(context);
  }

  public static IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
    return new IntentBuilder_(supportFragment);
  }

  public static IntentBuilder_ intent(Fragment fragment) {
    return new IntentBuilder_(fragment);
  }

  @Override
  public void checkNotifications() {
    // Queued on the main thread with no delay, so the base method runs after the caller returns,
    // even when called from the main thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.checkNotifications();
      }
    }, 0L);
  }

  @Override
  public void fetchPushMessages(final ArrayList<Integer> ids) {
    // Runs the base method on a BackgroundExecutor worker so the caller returns at once. Any
    // Throwable is handed to the default uncaught-exception handler.
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          XActivity_.super.fetchPushMessages(ids);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void showNotification(final NotificationDTO n) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.showNotification(n);
      }
    }, 0L);
  }

  @Override
  public void showPushes() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.showPushes();
      }
    }, 0L);
  }

  @Override
  public void hideFullScreenLoading(final PulseLoadingView.DoneCallback callback,
                                    final boolean force) {
    // Both hide methods pass the callback and force flag unchanged to the base method on the main
    // thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.hideFullScreenLoading(callback, force);
      }
    }, 0L);
  }

  @Override
  public void hideXLoading(final PulseLoadingView.DoneCallback callback, final boolean force) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.hideXLoading(callback, force);
      }
    }, 0L);
  }

  @Override
  public void setOption(final String id, final String value, final Callback<OptionsDTO> optionsCallback) {
    // The two setOption overloads dispatch the same way and differ only in the value type.
    // optionsCallback goes unchanged to the base method, which decides how it is invoked.
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          XActivity_.super.setOption(id, value, optionsCallback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void setOption(final String id, final int value, final Callback<OptionsDTO> optionsCallback) {
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          XActivity_.super.setOption(id, value, optionsCallback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task_);
  }

  @Override
  public void showFullScreenLoading(final int duration, final float alphaValue) {
    // The arguments are captured as finals, so the values given at call time are the ones used
    // when the task runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        XActivity_.super.showFullScreenLoading(duration, alphaValue);
      }
    }, 0L);
  }

  @Override
  public void endTutorial(final Callback<ProfileDTO> profileDTOCallback) {
    // Dispatched to the background the same way as fetchPushMessages; the callback is handed to
    // the base method as it is.
    BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          XActivity_.super.endTutorial(profileDTOCallback);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    };
    BackgroundExecutor.execute(task_);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Searches the whole window, unlike the fragment variant, which needs a stored view.
    return (T) findViewById(id);
  }

  /**
   * Collects extras into an Intent for XActivity_. When the builder is made from a fragment, that
   * fragment receives the result.
   */
  public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

    private Fragment fragment_;
    private androidx.fragment.app.Fragment fragmentSupport_;

    public IntentBuilder_(Context context) {
      super(context, XActivity_.class);
    }

    public IntentBuilder_(Fragment fragment) {
      // Uses the fragment's activity as the context, so the fragment must be attached when the
      // builder is made.
      super(fragment.getActivity(), XActivity_.class);
      fragment_ = fragment;
    }

    public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
      super(fragment.getActivity(), XActivity_.class);
      fragmentSupport_ = fragment;
    }

    @Override
    public PostActivityStarter startForResult(int requestCode) {
      // Precedence is support fragment, then platform fragment, then an Activity context. A plain
      // Context cannot receive results, so in that case the activity is started without a request
      // code.
      if (fragmentSupport_ != null) {
        fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
      } else if (fragment_ != null) {
        fragment_.startActivityForResult(intent, requestCode, lastOptions);
      } else {
        if (context instanceof Activity) {
          ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
        } else {
          context.startActivity(intent, lastOptions);
        }
      }
      return new PostActivityStarter(context);
    }

    public IntentBuilder_ notificationIdFromPush(int notificationIdFromPush) {
      // Each setter writes under the key injectExtras_ reads; for example, notchHeight(24) gives
      // notchHeight the value 24 in the started activity.
      return super.extra(NOTIFICATION_ID_FROM_PUSH_EXTRA, notificationIdFromPush);
    }

    public IntentBuilder_ notchHeight(int notchHeight) {
      return super.extra(NOTCH_HEIGHT_EXTRA, notchHeight);
    }

    public IntentBuilder_ pushNotificationId(int pushNotificationId) {
      return super.extra(PUSH_NOTIFICATION_ID_EXTRA, pushNotificationId);
    }

    public IntentBuilder_ chatPushId(int chatPushId) {
      return super.extra(CHAT_PUSH_ID_EXTRA, chatPushId);
    }
  }
}
