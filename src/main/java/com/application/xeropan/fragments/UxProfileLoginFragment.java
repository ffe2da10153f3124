/*
 * Shows a login panel with Facebook and Google buttons whose height animates closed when a login
 * starts and reopens when it fails or is cancelled. A button tap closes the panel, then marks a
 * login in progress, shows the full screen loading overlay, disables both buttons and hands off to
 * the inherited Facebook or Google flow. Results come back through onActivityResult and
 * notifyLoggedIn: a valid user is stored on the application, and classroom or Nexus members have
 * their student record fetched before success is reported. Each stage is broadcast as a
 * LoginAttemptEvent on the ServiceBus, and resetButtons clears the in-progress flag that blocks
 * reopening.
 */
package com.application.xeropan.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.application.xeropan.NewLoginDescribeActivity;
import com.application.xeropan.NewLoginDescribeActivity_;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.event.LoginAttemptEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.presentation.SimpleSuccessCallback;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.RunTask;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EFragment(R.layout.fragment_ux_profile_login)
public class UxProfileLoginFragment
      extends BaseLoginFragment implements UxMainButtonView.UxMainButtonTitleLineCounterManager {
  /**
   * Request codes that onActivityResult matches through getGoogleLoginRequestCode and
   * getGoogleRequestCodeResolveErr; they must stay distinct from LOGIN_DESCRIBE_REQUEST_CODE,
   * which is checked first.
   */
  public static final int            GOOGLE_LOGIN_REQUEST_CODE = 125;
  public static final int            GOOGLE_REQUEST_CODE_RESOLVE_ERR = 9002;
  /**
   * The "why log in" screen (NewLoginDescribeActivity), opened by a tap on the panel's text.
   */
  public static final int            LOGIN_DESCRIBE_REQUEST_CODE = 456;
  @ViewById
  protected ConstraintLayout profileLoginRoot;
  @ViewById
  protected ConstraintLayout         contentRoot;
  @ViewById
  protected TextView         footerText;
  @ViewById
  protected View             divider;
  @ViewById
  protected UxMainButtonView uxFacebookLoginButton;
  @ViewById
  protected UxMainButtonView uxGoogleLoginButton;

  /**
   * Duration in milliseconds of both the opening and the closing animation of the panel height.
   */
  private final int REVEAL_ANIM_TIME = 300;
  /**
   * Set while a height animation runs; animateContainer ignores any call made meanwhile, including
   * that call's end callback, so a tap during an open or close animation starts nothing.
   */
  private boolean animationProgress;
  /**
   * True from the start of a login until resetButtons; while it is set, openContainer refuses to
   * reopen the panel.
   */
  private boolean loginInProgress;

  /**
   * When false, init collapses the panel to height zero at start, and only openContainer reopens
   * it.
   */
  @FragmentArg
  public boolean openedByDefault = true;

  /**
   * When false, closeContainer skips the animation and runs its callback at once, so the panel
   * stays open during login.
   */
  @FragmentArg
  public boolean closeByLoginAttempt = true;

  /**
   * Hides the footer text and switches the panel to the small heights; in initHeight it takes
   * precedence over withDivider.
   */
  @FragmentArg
  public boolean hideText = false;

  @FragmentArg
  public boolean withDivider = false;

  /**
   * Target height in pixels for openContainer; it stays 0 until init calls initHeight, so an
   * earlier openContainer call would animate to zero.
   */
  private int openedHeight = 0;


  /**
   * Animates the root's layout height from its current height to the given value, writing each
   * frame into the layout params and requesting layout. The update listener rechecks the root for
   * null because the view may be gone mid-animation, and the end listener runs the callback before
   * clearing animationProgress.
   */
  private void animateContainer(int height, final SimpleSuccessCallback endListener) {
    if (profileLoginRoot != null && !animationProgress) {
      animationProgress = true;
      ValueAnimator animator = ValueAnimator.ofInt(profileLoginRoot.getHeight(), height);
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
          if (profileLoginRoot != null) {
            profileLoginRoot.getLayoutParams().height = (Integer) animation.getAnimatedValue();
            profileLoginRoot.requestLayout();
          }
        }
      });
      animator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          if (endListener != null) {
            endListener.success();
          }
          animationProgress = false;
        }
      });
      animator.setDuration(REVEAL_ANIM_TIME);
      animator.start();
    }
  }


  /**
   * Picks the open height from dimension resources, rounded to whole pixels: hideText selects the
   * small height even when withDivider is true; otherwise withDivider selects the divider height,
   * and if neither is set the default height is used.
   */
  private void initHeight() {
    if (hideText) {
      openedHeight = Math.round(getResources().getDimension(R.dimen.ux_profile_login_container_height_small));
    } else {
      if (withDivider) {
        openedHeight = Math.round(getResources().getDimension(R.dimen.ux_profile_login_container_height_with_divider));
      } else {
        openedHeight = Math.round(getResources().getDimension(R.dimen.ux_profile_login_container_height));
      }
    }
  }

  private void triggerLoginAttemptEvent(LoginAttemptEvent.State state) {
    ServiceBus.triggerEvent(new LoginAttemptEvent(state));
  }

  /**
   * Both login buttons use this as the gate before starting a login: the callback runs after the
   * collapse animation ends, or immediately when closeByLoginAttempt is false.
   */
  public void closeContainer(SimpleSuccessCallback callback) {
    if (closeByLoginAttempt) {
      animateContainer(0, callback);
    } else if (callback != null) {
      callback.success();
    }
  }

  public void disableButtons() {
    if(uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
      uxFacebookLoginButton.setEnabled(false);
      uxGoogleLoginButton.setEnabled(false);
    }
  }

  public void facebookLogin() {
    Log.d("FACEBOOK LOGIN", "clicked");
    closeContainer(new SimpleSuccessCallback() {
      @Override
      public void success() {
        // isAdded guards this deferred callback, which can run up to REVEAL_ANIM_TIME later, when
        // the fragment may have been detached; in that case no login starts.
        if (isAdded()) {
          loginInProgress = true;
          triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
          getXActivity().showFullScreenLoading(200, 0.5f);
          showKeyHash();
          disableButtons();
          logInWithFacebook();
        }
      }
    });
  }

  @Override
  protected int getGoogleLoginRequestCode() {
    return GOOGLE_LOGIN_REQUEST_CODE;
  }

  @Override
  protected int getGoogleRequestCodeResolveErr() {
    return GOOGLE_REQUEST_CODE_RESOLVE_ERR;
  }

  @Background
  void getStudent(final UserDTO user) {
    // Runs on a background thread, with the result arriving through the Retrofit callback. On
    // failure the error handler may offer a retry, which calls getStudent again with the same
    // user, so each retry is a fresh request.
    getXActivity().classRoomWebServerService.getStudentById(user.getId(), app.getAccessToken(), new Callback<Student>() {
      @Override
      public void failure(RetrofitError error) {
        ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
          @Override
          public void onRetryRequest() {
            getStudent(user);
          }
        });
      }

      @Override
      public void success(Student student, Response response) {
        // The student is stored before SUCCESS is broadcast and setLoginSettings runs, so
        // listeners of the event can read it from the application.
        app.setStudent(student);

        triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
        setLoginSettings(user);
      }
    });
  }

  public void googleLogin() {
    Log.d("GOOGLE LOGIN", "clicked");
    closeContainer(new SimpleSuccessCallback() {
      @Override
      public void success() {
        if (isAdded()) {
          loginInProgress = true;
          triggerLoginAttemptEvent(LoginAttemptEvent.State.START);
          getXActivity().showFullScreenLoading(200, 0.5f);
          disableButtons();
          startConnect();
        }
      }
    });
  }

  @Override
  public void handleLinkCredentialError(String message) {
    // Undoes the start of a login: hides the overlay, resets the buttons (which, when both are
    // bound, also clears loginInProgress and broadcasts RESET), then broadcasts ERROR.
    getXActivity().hideFullScreenLoading(null, false);
    resetButtons();
    triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
  }

  @AfterViews
  protected void init() {
    // Collapses the panel to zero before layout when it should start closed; the hideText branch
    // below then overrides that height with the small one, so hideText wins even when
    // openedByDefault is false.
    if (!openedByDefault) {
      profileLoginRoot.getLayoutParams().height = 0;
    }
    uxFacebookLoginButton.bind(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        facebookLogin();
      }
    });

    uxGoogleLoginButton.bind(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        googleLogin();
      }
    });
    // The describe screen receives the Facebook button's layout height and returns the chosen
    // provider, which onActivityResult handles.
    footerText.setOnClickListener(v -> NewLoginDescribeActivity_.intent(getActivity())
        .containerHeight(uxFacebookLoginButton.getLayoutParams().height).startForResult(LOGIN_DESCRIBE_REQUEST_CODE));

    if (hideText) {
      footerText.setVisibility(View.GONE);
      profileLoginRoot.getLayoutParams().height = Math.round(getResources().getDimension(R.dimen.ux_profile_login_container_height_small));
      contentRoot.getLayoutParams().height = Math.round(getResources().getDimension(R.dimen.ux_profile_login_content_height_small));
      profileLoginRoot.requestLayout();
    }

    initHeight();

    if (withDivider) {
      divider.setVisibility(View.VISIBLE);
    }
    // Both buttons report their title line count back through onLineCount.
    uxFacebookLoginButton.getButtonTitleLineCount(this);
    uxGoogleLoginButton.getButtonTitleLineCount(this);
  }

  @Override
  public void notifyLoggedIn(final UserDTO user) {
    getXActivity().hideFullScreenLoading(null, false);
    // Only a non-null user that reports itself valid is stored; null, as passed from
    // onActivityResult when the Google client cannot connect, takes the error branch.
    if (user != null && user.isValid()) {
      app.setAccessToken(user.getAccessToken());
      app.setUser(user);
      app.setLastVisitedIsland(user.getCurrentIsland());

      // Classroom or Nexus members defer SUCCESS and setLoginSettings until getStudent loads their
      // student; Nexus members first get setRestService(true) on the classroom service.
      if (user.isClassroomOrNexusMember()) {
        if (user.isNexusMember()) {
          getXActivity().classRoomWebServerService.setRestService(true);
        }

        getStudent(user);
      } else {
        triggerLoginAttemptEvent(LoginAttemptEvent.State.SUCCESS);
        setLoginSettings(user);
      }
    } else {
      resetButtons();
      triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
      // The retry re-runs this method with the same user object, so a null or invalid user leads
      // back to this same dialog.
      getXActivity().handleError(new DialogMessage(getResources().getString(R.string.loginAuthError), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
        @Override
        public void onRetry() {
          if (isAdded()) {
            notifyLoggedIn(user);
          }
        }
      }));
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("LoginRecommendation", requestCode + " < " + resultCode);
    // The "why log in" screen's answer starts the chosen provider's login, with no loading
    // overlay, no button reset and no container change here.
    if (requestCode == LOGIN_DESCRIBE_REQUEST_CODE) {
      if (resultCode == NewLoginDescribeActivity.RESULT_FACEBOOK_CLICKED) {
        facebookLogin();
      } else if (resultCode == NewLoginDescribeActivity.RESULT_GOOGLE_CLICKED) {
        googleLogin();
      }
      return;
    }

    // The code from here on handles Google and Facebook results: the overlay is shown, the
    // matching branch runs, and then in every case the buttons are reset and the overlay is
    // hidden.
    if (getXActivity() != null) {
      getXActivity().showFullScreenLoading(200, 0.5f);
    }

    // After an error resolution returns OK, the Google client connects only if it is neither
    // connecting nor connected; otherwise, or if connect throws IllegalStateException,
    // notifyLoggedIn(null) reports the failure.
    if (requestCode == getGoogleRequestCodeResolveErr() && resultCode == Activity.RESULT_OK) {
      try {
        if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
          mGoogleApiClient.connect();
        } else {
          notifyLoggedIn(null);
        }
      } catch (IllegalStateException e) {
        notifyLoggedIn(null);
        e.printStackTrace();
      }
    } else if (requestCode == getGoogleLoginRequestCode()) {
      handleSignInResult(com.google.android.gms.auth.api.Auth.GoogleSignInApi.getSignInResultFromIntent(data));
    } else if (resultCode == Activity.RESULT_CANCELED) {
      if (getXActivity() != null) {
        RunTask.statTask(200, new RunTask.TimerCallback() {
          @Override
          public void complete() {
            getXActivity().hideFullScreenLoading(null, false);
          }
        });
      }
    } else {
      // Any other request code goes to the Facebook manager when one exists.
      if (fbManager != null) {
        fbManager.onActivityResult(requestCode, resultCode, data);
      }
    }

    resetButtons();
    // Any result other than RESULT_OK, including a cancel, reopens the panel and broadcasts ERROR;
    // the reopen can succeed because resetButtons has just cleared loginInProgress, as long as
    // both buttons are bound.
    if (resultCode != Activity.RESULT_OK) {
      openContainer();
      triggerLoginAttemptEvent(LoginAttemptEvent.State.ERROR);
    }

    getXActivity().hideFullScreenLoading(null, false);
  }

  @Override
  protected void onCloseLinkCredentialErrorPopup() {
    openContainer();
  }

  @Override
  public void onLineCount(int lineCount) {
    // A line count of one or less leaves the sizes unchanged; because either button can trigger
    // this, both shrink together and stay the same size.
    if (lineCount > 1 && uxGoogleLoginButton != null && uxFacebookLoginButton != null) {
      uxGoogleLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
      uxFacebookLoginButton.setTextSize(getResources().getDimension(R.dimen.ux_profile_login_button_smaller_text_size));
    }
  }

  public void openContainer() {
    // Opens only a fully collapsed panel, judged by measured height, when no login is in progress;
    // after a failed login, resetButtons must run first or this call does nothing.
    if (profileLoginRoot != null && profileLoginRoot.getMeasuredHeight() == 0 && !loginInProgress) {
      animateContainer(openedHeight, null);
    }
  }

  public void resetButtons() {
    // Unless both buttons are bound, nothing happens here: no RESET event, and loginInProgress
    // stays set.
    if(uxFacebookLoginButton != null && uxGoogleLoginButton != null) {
      triggerLoginAttemptEvent(LoginAttemptEvent.State.RESET);
      loginInProgress = false;
      uxFacebookLoginButton.resetButton();
      uxGoogleLoginButton.resetButton();
    }
  }

}
