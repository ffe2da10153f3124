/*
 * Each step of the submit chain starts the next one only on success: updateName's callback calls
 * startJoinRequest, its success calls getProfile, and getProfile's done calls onJoined, so a
 * failure stops the chain at that step. Failures of the name and profile steps go through
 * showError, whose retry repeats just that step; a failed join goes to ClassRoomErrorHandler
 * instead. The loading state of continueButton blocks a second submit until a failure resets it.
 * startJoinRequest and getProfile run in the background, while onJoined and resetContinueButton
 * are queued on the main thread.
 */
package com.application.xeropan.classroom.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.application.xeropan.ClassRoomOnboardingActivity;
import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.NameRequest;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.net.ClassRoomWebServerService;
import com.application.xeropan.classroom.view.OutlinedInput;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XFragment;
import com.application.xeropan.game.GameActivity_;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.KeyboardManager;
import com.application.xeropan.views.UxMainButtonView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * First step of the class onboarding (ClassRoomOnboardingActivity): the student gives the name
 * the teacher will see, then joins the class. Continue (enabled while the name is not empty)
 * saves the name (updateUserName), joins the class with the user's id and access token
 * (joinClass), stores the returned student, reloads the user and tells the app about the join
 * (ClassRoomJoinOrLeaveEvent with showOnboarding, so the hub's info bar waits for the end of the
 * onboarding); then the host shows the topic chooser. A user without a Facebook or Google login
 * also gets a "log in" link: it opens the hub's login page instead.
 */
@EFragment(R.layout.fragment_classroom_name_chooser)
public class ClassRoomNameChooserFragment extends XFragment {

    /**
     * Read from the fragment arguments; its code is sent with the join request and the same object
     * goes into the join event.
     */
    @FragmentArg
    ClassRoom classroom;

    @Bean
    ClassRoomWebServerService classRoomWebServerService;
    @Bean
    SalesFlowManager salesFlowManager;

    @ViewById
    TextView loginButton;
    @ViewById
    UxMainButtonView continueButton;
    @ViewById
    OutlinedInput nameInput;

    @AfterViews
    void init() {
        // The current user may be null; then the input starts empty and the login link stays
        // hidden.
        UserDTO user = app.getCurrentUser();
        nameInput.setLabel(getResources().getString(R.string.classroom_name_chooser_label));
        nameInput.setHint(getResources().getString(R.string.classroom_name_chooser_hint));
        if (user != null && user.getName() != null) {
            nameInput.setText(user.getName());
        }
        continueButton.bind(getResources().getString(R.string.classroom_name_chooser_continue), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onContinueClicked();
            }
        });
        // The starting state is set by hand because the watcher only reacts to later edits; a
        // prefilled name enables Continue at once.
        enableContinue(!nameInput.getText().isEmpty());
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, e.g. deleting the last character disables Continue and
                // typing one enables it again.
                enableContinue(!nameInput.getText().isEmpty());
            }
        });
        if (user != null && user.shouldDisplayAuth()) {
            loginButton.setVisibility(View.VISIBLE);
            // OR-ing the flag adds the underline while keeping the flags already set on the paint.
            loginButton.setPaintFlags(loginButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onLoginClicked();
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden link takes no layout space.
            loginButton.setVisibility(View.GONE);
        }
    }

    private void enableContinue(boolean enable) {
        if (enable) {
            continueButton.enableButton();
        } else {
            continueButton.disableButton(true);
        }
    }

    void onContinueClicked() {
        final String name = nameInput.getText();
        // Both guards stop a bad or repeated submit: a blank name is ignored, and so are taps
        // while a request chain is still running.
        if (name.isEmpty() || continueButton.isLoading()) {
            return;
        }
        KeyboardManager.hideKeyboardFromActivity(getXActivity());
        continueButton.setForLoading();
        updateName(name);
    }

    void onLoginClicked() {
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing GameActivity forward and closes the
        // activities above it in the task; finish also closes this screen.
        GameActivity_.intent(getXActivity()).isShowLogin(true).flags(Intent.FLAG_ACTIVITY_CLEAR_TOP).start();
        getXActivity().finish();
    }

    void updateName(final String name) {
        webServerService.updateUserName(new NameRequest(name), new Callback<ProfileDTO>() {
            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                // The user for the join comes from the response when it carries one, which is also
                // stored as the app's user; otherwise the cached current user is used, e.g. a
                // response with no user still joins with the previously loaded id.
                UserDTO user = profileDTO != null && profileDTO.getUser() != null ? profileDTO.getUser() : app.getCurrentUser();
                if (profileDTO != null && profileDTO.getUser() != null) {
                    app.setUser(profileDTO.getUser());
                }
                // The join is sent only after the name is saved, so a failed name update never
                // joins the class.
                startJoinRequest(classroom, user);
            }

            @Override
            public void failure(RetrofitError error) {
                showError(error, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // Retry repeats only the name update, with the text captured at submit
                        // time rather than the input's current text.
                        updateName(name);
                    }
                });
            }
        });
    }

    @Background
    void startJoinRequest(final ClassRoom classRoom, final UserDTO user) {
        // The class is chosen by its code; the user id and the app's access token go along in the
        // same call.
        classRoomWebServerService.joinClass(classRoom.getCode(), user.getId(), app.getAccessToken(), new Callback<Student>() {
            @Override
            public void success(Student student, Response response) {
                // The student is stored before the profile reload, so it is already set even if
                // that reload fails.
                app.setStudent(student);
                getProfile(student);
            }

            @Override
            public void failure(RetrofitError error) {
                // The button is reset before the handler shows anything, so Continue works again
                // whether or not the user takes the retry.
                resetContinueButton();
                ClassRoomErrorHandler.handleError(error, getXActivity(), new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        // The retry resends only the join with the same class and user; the name
                        // is not sent again.
                        startJoinRequest(classRoom, user);
                    }
                });
            }
        });
    }

    /**
     * Reloads the user, so the class membership shows everywhere, then moves on.
     */
    @Background
    public void getProfile(final Student student) {
        // refreshUser returns a promise: done continues to onJoined without using the result, and
        // fail shows the error with a retry of this reload alone.
        salesFlowManager.refreshUser().done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO result) {
                onJoined();
            }
        }).fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(RetrofitError error) {
                showError(error, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        getProfile(student);
                    }
                });
            }
        });
    }

    @UiThread
    void onJoined() {
        // The chain can end after the fragment has left its activity; this check makes the event
        // and the screen change happen only while it is attached.
        if (!isAdded()) {
            return;
        }
        // The event goes out first; the host is then cast to ClassRoomOnboardingActivity, so this
        // fragment may only be hosted by that activity.
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classroom, true));
        ((ClassRoomOnboardingActivity) getXActivity()).showInterestChooser();
    }

    @UiThread
    void resetContinueButton() {
        // The view may already be destroyed when this queued task runs, hence the null check.
        if (continueButton != null) {
            continueButton.resetButton();
        }
    }

    private void showError(RetrofitError error, DialogErrorMessageAdapter retry) {
        // The reset comes first, so the button leaves its loading state even when no activity is
        // left to show the dialog.
        resetContinueButton();
        if (getXActivity() == null) {
            return;
        }
        // The dialog text is the cause's toString when the error has a cause; the retry adapter
        // given by the caller rides along in the dialog.
        String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
        getXActivity().handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, retry));
    }
}
