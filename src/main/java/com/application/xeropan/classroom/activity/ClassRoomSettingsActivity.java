/*
 * Shows a student's two notification settings for one classroom and lets the student leave that
 * classroom. Once the views exist, init reads the stored student, fetches the settings in the
 * background and binds both toggles, and every toggle change pushes both settings back to the
 * server. Leaving goes through a confirmation dialog, then leaveClassRoom, getProfile and
 * refreshLocalUser, and ends in doOnClassroomLeft, which posts a leave event and finishes with an
 * OK result. Two student-not-found events share one popup that closes the screen, but it is
 * suppressed once the student has left on purpose.
 */
package com.application.xeropan.classroom.activity;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.application.xeropan.R;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.classroom.model.StudentSettings;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.fragments.TitleBar;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.enums.ProfileScopes;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.AnimationHelper;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.SimplePopupHelper;
import com.application.xeropan.utils.UiUtils;
import com.application.xeropan.views.NewSettingToggleView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.jdeferred.DeferredManager;
import org.jdeferred.DoneCallback;
import org.jdeferred.FailCallback;
import org.jdeferred.Promise;
import org.jdeferred.impl.DefaultDeferredManager;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EActivity(R.layout.activity_classroom_settings)
public class ClassRoomSettingsActivity extends XActivity {

    /**
     * Public request code for starting this screen for a result; setResult finishes with OK only
     * after a leave has fully completed.
     */
    public static final int CLASSROOM_SETTINGS_ACTIVITY_REQUEST_CODE = 123;

    @Extra
    protected String classRoomName;
    @Extra
    protected String classId;
    /**
     * Passed unchanged into the ClassRoomJoinOrLeaveEvent posted when the leave completes.
     */
    @Extra
    protected boolean openedFromIsland;

    @ViewById
    TextView leaveClassRoomButton;
    @ViewById
    NewSettingToggleView newAssignmentsReminder;
    @ViewById
    NewSettingToggleView deadlineReminder;
    @ViewById
    FrameLayout divider;
    @ViewById
    FrameLayout notchContainer;
    @ViewById
    FrameLayout settingsContentContainer;
    /**
     * Created in init rather than injected, so it is null until the views have been bound.
     */
    SimplePopupHelper simplePopupHelper;
    @Bean
    SalesFlowManager salesFlowManager;

    private Student student;
    /**
     * Local copies of both toggle states; updateStudentSettings always sends the pair, so changing
     * one toggle also resends the current value of the other.
     */
    private boolean isNotificationAboutNewAssignments, isNotificationBeforeAssignmentDeadline;
    TitleBar titleBar;

    /**
     * Set only in doOnClassroomLeft and checked by setResult, so the OK result is produced only
     * after the whole leave chain succeeds.
     */
    private boolean classRoomHasLeft = false;
    /**
     * Set as soon as the server confirms the leave, so any student-not-found event that arrives
     * afterwards shows no popup.
     */
    private boolean classLeftByUser = false;
    /**
     * Milliseconds, used as the loading overlay's fade time and as both the delay and the duration
     * of the settings content fade-in.
     */
    private final int FADE_IN_TIME = 200;

    /**
     * Skipped entirely if the layout has no titleBar fragment; the back button finishes without
     * setting any result.
     */
    private void bindTitleBar() {
        titleBar = (TitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.init(this, getResources().getString(R.string.classroom_settings_titlebar_title));
            titleBar.customizeToolbar(R.color.ux_general_blue, R.color.white);
            titleBar.setBackgroundColor(R.color.ux_general_blue);
            titleBar.setBackIcon(R.drawable.new_back_arrow_white);
            titleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClassRoomSettingsActivity.this.finish();
                }
            });
        }
    }

    /**
     * Stores the new state first, because updateStudentSettings reads the fields rather than the
     * listener arguments.
     */
    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListenerForNewAssignments() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNotificationAboutNewAssignments = isChecked;
                updateStudentSettings();
            }
        };
    }

    private CompoundButton.OnCheckedChangeListener getOnCheckedChangeListenerForAssignmentsDeadline() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isNotificationBeforeAssignmentDeadline = isChecked;
                updateStudentSettings();
            }
        };
    }

    /**
     * Takes strings from the application's base context when app is set, otherwise from this
     * activity; the toggle labels are read through it.
     */
    @Override
    public Resources getResourcesForString() {
        return app != null ? app.getBaseContext().getResources() : super.getResources();
    }

    /**
     * Runs once after the first layout pass: the listener removes itself, then either sizes the
     * container to the notch height or hides it.
     */
    private void initNotchIfNeeded() {
        notchContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Returns early if the view field has become null by the time layout fires.
                if (notchContainer == null) {
                    return;
                }
                notchContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (UiUtils.hasNotch(ClassRoomSettingsActivity.this)) {
                    notchContainer.getLayoutParams().height = UiUtils.getNotchHeight(ClassRoomSettingsActivity.this);
                    notchContainer.requestLayout();
                } else {
                    notchContainer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Final step of the leave chain: the user is refreshed through salesFlowManager, and only a
     * successful refresh reaches doOnClassroomLeft.
     */
    private void refreshLocalUser() {
        final DeferredManager group = new DefaultDeferredManager();
        final Promise<ProfileDTO, RetrofitError, Object> promise = salesFlowManager.refreshUser();
        group.when(promise);
        promise.done(new DoneCallback<ProfileDTO>() {
            @Override
            public void onDone(ProfileDTO result) {
                doOnClassroomLeft();
            }
        });
        promise.fail(new FailCallback<RetrofitError>() {
            @Override
            public void onFail(final RetrofitError result) {
                // The dialog text is the cause's toString, or an empty string when there is no
                // error or no cause.
                String resultDescription = (result == null || result.getCause() == null) ? "" : result.getCause().toString();
                handleError(new DialogMessage(resultDescription, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        // A retry while the activity is finishing is dropped, so no new refresh
                        // starts for a closing screen.
                        if (!isFinishing()) {
                            refreshLocalUser();
                        }
                    }
                }));
            }
        });
    }

    /**
     * Does nothing unless the leave completed; otherwise the screen stays open.
     */
    private void setResult() {
        if (classRoomHasLeft) {
            finishWithOk();
        }
    }

    /**
     * Runs on the UI thread because it is reached from a promise callback. The event is posted
     * first, then the flag is set so that setResult passes, and the dialogs are closed before the
     * screen finishes.
     */
    @UiThread
    void doOnClassroomLeft() {
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(false, openedFromIsland));
        classRoomHasLeft = true;
        simplePopupHelper.closeDialogs();
        setResult();
    }

    /**
     * Builds the confirmation dialog with the classroom name in its title; the first listener only
     * closes the dialog and the second starts leaveClassRoom.
     */
    View.OnClickListener getActionForLeaveClassroom() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                simplePopupHelper.showWordInfoDialog(
                        ClassRoomSettingsActivity.this,
                        getResources().getString(R.string.leave_classroom_popup_title, classRoomName),
                        getResources().getString(R.string.leave_classroom_popup_description),
                        getResources().getString(R.string.leave_classroom_popup_negative_button_label),
                        getResources().getString(R.string.leave_classroom_popup_positive_button_label),
                        0,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                simplePopupHelper.closeDialogs();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                leaveClassRoom();
                            }
                        },
                        false,
                        true);
            }
        };
    }

    /**
     * The student parameter is used only to repeat this call on retry; the request itself asks for
     * the simple-user profile scopes.
     */
    @Background
    public void getProfile(final Student student) {
        webServerService.getProfileWithScopes(ProfileScopes.getForSimpleUser(), new Callback<ProfileDTO>() {
            @Override
            public void failure(RetrofitError error) {
                String resultDescription = (error == null || error.getCause() == null) ? "" : error.getCause().toString();
                handleError(new DialogMessage(resultDescription, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
                    @Override
                    public void onRetry() {
                        getProfile(student);
                    }
                }));
            }

            @Override
            public void success(ProfileDTO profileDTO, Response response) {
                // A null or invalid profile ends the chain here, so doOnClassroomLeft is not
                // reached.
                if (profileDTO != null && profileDTO.isValid()) {
                    refreshLocalUser();
                }
            }
        });
    }

    /**
     * Needs student set by init, because its external id and token identify the request; a success
     * is handed to initSettings on the UI thread.
     */
    @Background
    void getStudentSettings() {
        classRoomWebServerService.getStudentSettings((int) student.getExternalId(), classId, student.getToken(), new Callback<StudentSettings>() {
            @Override
            public void success(StudentSettings studentSettings, Response response) {
                initSettings(studentSettings);
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry reruns the same request with the same student and class.
                ClassRoomErrorHandler.handleError(error, ClassRoomSettingsActivity.this, new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        getStudentSettings();
                    }
                });
            }
        });
    }

    /**
     * Order matters: the student must be read before getStudentSettings uses it, and the popup
     * helper must exist before the leave button can open a dialog.
     */
    @AfterViews
    void init() {
        classRoomHasLeft = false;
        student = app.getStudent();
        initNotchIfNeeded();
        simplePopupHelper = new SimplePopupHelper();
        bindTitleBar();
        getStudentSettings();
        leaveClassRoomButton.setOnClickListener(getActionForLeaveClassroom());
    }

    /**
     * The fields are filled from the server before the toggles are bound, so the first toggle
     * change sends the other setting's server value rather than the default false.
     */
    @UiThread
    void initSettings(StudentSettings studentSettings) {
        isNotificationAboutNewAssignments = studentSettings.isNotificationAboutNewAssignments();
        isNotificationBeforeAssignmentDeadline = studentSettings.isNotificationBeforeAssignmentDeadline();

        newAssignmentsReminder.bindToggle(getResourcesForString().getString(R.string.notification_new_assignments),
                studentSettings.isNotificationAboutNewAssignments(), getOnCheckedChangeListenerForNewAssignments());
        deadlineReminder.bindToggle(getResourcesForString().getString(R.string.notification_assignment_deadline),
                studentSettings.isNotificationBeforeAssignmentDeadline(), getOnCheckedChangeListenerForAssignmentsDeadline());

        // The content fades in 200 ms after the settings arrive and takes another 200 ms, so it is
        // fully visible about 400 ms later.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimationHelper.alphaFadeInAnimation(settingsContentContainer, FADE_IN_TIME);
            }
        }, FADE_IN_TIME);
    }

    /**
     * Shows a loading overlay that fades in over FADE_IN_TIME to 0.6 alpha, then asks the server
     * to remove the student from the class.
     */
    @Background
    void leaveClassRoom() {
        final float FADE_IN_ALPHA = 0.6f;
        showXLoading(FADE_IN_TIME, FADE_IN_ALPHA);
        classRoomWebServerService.leaveClassByStudent((int) student.getExternalId(), classId, student.getToken(), new Callback<Student>() {
            @Override
            public void success(Student s, Response response) {
                // Set before the profile chain starts, so a student-not-found event during the
                // rest of the leave cannot open the timeout popup.
                classLeftByUser = true;
                // Continues the chain with the student returned by the server, and an island
                // reload event is posted right away without waiting for the chain.
                getProfile(s);
                ServiceBus.triggerEvent(new ReloadIslandEvent());
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the overlay is hidden and the confirmation dialog closed before the
                // error is shown, and a retry repeats the whole leave.
                hideXLoading();
                simplePopupHelper.closeDialogs();
                ClassRoomErrorHandler.handleError(error, ClassRoomSettingsActivity.this, new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        leaveClassRoom();
                    }
                });
            }
        });
    }

    /**
     * Both subscriptions lead to the same popup; the not-found-in-class event does not override an
     * inherited handler.
     */
    @Override
    @Subscribe
    public void onStudentNotFoundEvent(StudentNotFoundEvent event) {
        showStudentNotFoundPopup();
    }

    @Subscribe
    public void onStudentNotFoundInClassEvent(StudentNotFoundInClassEvent event) {
        showStudentNotFoundPopup();
    }

    /**
     * Shown only while the activity is started and the student has not left on purpose; its single
     * button closes the dialog and finishes the screen.
     */
    @UiThread
    void showStudentNotFoundPopup() {
        if (started && !classLeftByUser) {
            simplePopupHelper.showWordInfoDialog(
                    ClassRoomSettingsActivity.this,
                    getResources().getString(R.string.popup_classroom_service_timeout_title),
                    getResources().getString(R.string.popup_classroom_service_timeout_description),
                    getResources().getString(R.string.popup_classroom_service_timeout_button_label),
                    null,
                    0,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            simplePopupHelper.closeDialogs();
                            finish();
                        }
                    },
                    null,
                    false);
        }
    }

    /**
     * Builds the request from the current fields when it runs, so a retry sends the toggle states
     * at retry time, not those of the failed attempt.
     */
    @Background
    void updateStudentSettings() {
        StudentSettings studentSettings = new StudentSettings(isNotificationAboutNewAssignments, isNotificationBeforeAssignmentDeadline);
        classRoomWebServerService.updateStudentSettings((int) student.getExternalId(), classId, studentSettings,
                student.getToken(), new Callback<StudentSettings>() {
                    @Override
                    public void success(StudentSettings studentSettings, Response response) {
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ClassRoomErrorHandler.handleError(error, ClassRoomSettingsActivity.this, new ClassroomRetryCallback() {
                            @Override
                            public void onRetryRequest() {
                                updateStudentSettings();
                            }
                        });
                    }
                });
    }
}
