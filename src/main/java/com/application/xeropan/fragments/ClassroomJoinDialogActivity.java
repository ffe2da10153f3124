package com.application.xeropan.fragments;

import android.view.View;

import com.application.xeropan.ClassRoomOnboardingActivity_;
import com.application.xeropan.R;
import com.application.xeropan.SimpleWebViewActivity_;
import com.application.xeropan.classroom.model.ClassRoom;
import com.application.xeropan.classroom.model.ClassRoomJoinOrLeaveEvent;
import com.application.xeropan.classroom.model.ReloadIslandEvent;
import com.application.xeropan.classroom.model.Student;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.DialogItemWithCheckBoxVM;
import com.application.xeropan.models.dto.ProfileDTO;
import com.application.xeropan.models.dto.UserDTO;
import com.application.xeropan.shop.logic.SalesFlowManager;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;
import com.application.xeropan.utils.I18nHelper_;
import com.application.xeropan.utils.UXDialogManager;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Join a class by its code, as a dialog over a see-through screen. The code comes from the
 * classRoomCode extra or, without it, from the stored classroom code of an invitation link. The
 * class is looked up (getClassByCode) and the student is asked in a popup (Join / Not now).
 * In an EU country the join first needs consent: a dialog with the privacy policy and the terms
 * (both required, each with a link to its page) and an "accept all" row. The join
 * (joinClass with the user's id and access token) stores the student, reloads the user and tells
 * the app (ClassRoomJoinOrLeaveEvent, with the onboarding still to come), then the class onboarding
 * continues with the topic chooser. A user without a name goes to the onboarding's name chooser
 * instead, which joins the class itself. Declining forgets the stored code.
 */
@EActivity(R.layout.activity_classroom_join_dialog)
public class ClassroomJoinDialogActivity extends XActivity {

    /**
     * Runs a join again (ClassroomJoinRetryCallback calls it when the user retries a failed join).
     */
    public interface JoinCallback {
        void retryJoin(ClassRoom classRoom, boolean forceReload);
    }

    private static final int LOADING_FADE_IN = 200;

    @Extra
    String classRoomCode;

    @Bean
    SalesFlowManager salesFlowManager;

    private ClassRoom classRoom;
    private UXDialogManager uXDialogManager;

    @AfterViews
    void init() {
        if (classRoomCode == null) {
            classRoomCode = app.getSettings().getClassRoomCode();
        }
        if (classRoomCode == null || app.getCurrentUser() == null) {
            finish();
            return;
        }
        showXLoading(LOADING_FADE_IN);
        lookUpClassRoom();
    }

    @Background
    void lookUpClassRoom() {
        classRoomWebServerService.getClassByCode(classRoomCode, new Callback<ClassRoom>() {
            @Override
            public void success(ClassRoom foundClassRoom, Response response) {
                hideXLoading();
                if (foundClassRoom == null) {
                    forgetCode();
                    finish();
                    return;
                }
                showJoinPopup(foundClassRoom);
            }

            @Override
            public void failure(RetrofitError error) {
                hideXLoading();
                ClassRoomErrorHandler.handleError(error, ClassroomJoinDialogActivity.this, new ClassroomRetryCallback() {
                    @Override
                    public void onRetryRequest() {
                        lookUpClassRoom();
                    }
                });
            }
        });
    }

    @UiThread
    void showJoinPopup(ClassRoom foundClassRoom) {
        classRoom = foundClassRoom;
        String teacherName = foundClassRoom.getTeacher() != null ? foundClassRoom.getTeacher().getFullName() : "";
        simplePopupHelper.showWordInfoDialog(this,
                getResources().getString(R.string.join_to_classroom_popup_title, teacherName),
                getResources().getString(R.string.join_to_classroom_popup_description),
                getResources().getString(R.string.join_to_classroom_popup_button),
                getResources().getString(R.string.join_to_classroom_popup_cancel_button),
                0,
                new ClassroomJoinPopupJoinClickListener(this),
                new ClassroomJoinPopupDeclineClickListener(this),
                false,
                false,
                false);
    }

    /**
     * "Join" in the join popup.
     */
    public void onJoinClick(View view) {
        simplePopupHelper.closeDialogs();
        if (app.isEuCountry()) {
            showConsentDialog();
        } else {
            continueWithJoin();
        }
    }

    /**
     * "Not now" in the join popup.
     */
    public void onDeclineClick(View view) {
        simplePopupHelper.closeDialogs();
        forgetCode();
        finish();
    }

    private void showConsentDialog() {
        DialogItemVM privacyItem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResources().getString(R.string.classroom_join_consent_privacy), true)
                .setOptionId("opt_in_classroom_privacy")
                .setClickableText(getResources().getString(R.string.classroom_join_consent_privacy_link))
                .setClickableStringColorRes(getResources().getColor(R.color.ux_general_blue))
                .setClickableStringCallback(new ClassroomJoinPrivacyPolicyLinkCallback(this))
                .build();
        DialogItemVM termsItem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResources().getString(R.string.classroom_join_consent_terms), true)
                .setOptionId("opt_in_classroom_terms")
                .setClickableText(getResources().getString(R.string.classroom_join_consent_terms_link))
                .setClickableStringColorRes(getResources().getColor(R.color.ux_general_blue))
                .setClickableStringCallback(new ClassroomJoinTermsLinkCallback(this))
                .build();
        DialogItemVM acceptAllItem = new DialogItemWithCheckBoxVM
                .ItemBuilder(DialogItemVM.DialogItemType.ITEM_WITH_CHECK_BOX, getResources().getString(R.string.classroom_join_consent_accept_all), false)
                .withTopDivider()
                .acceptAllItem()
                .setClickableStringCallback(() -> new ClassroomJoinDialogViewClickListener(uXDialogManager).onClick(null))
                .highlighted()
                .build();
        uXDialogManager = new UXDialogManager.Builder()
                .setTitle(getResources().getString(R.string.classroom_join_consent_title))
                .setMessage(getResources().getString(R.string.classroom_join_consent_message))
                .setNextButtonText(getResources().getString(R.string.join_to_classroom_popup_button))
                .setCancelButtonText(getResources().getString(R.string.join_to_classroom_popup_cancel_button))
                .addDialogItem(privacyItem)
                .addDialogItem(termsItem)
                .addDialogItem(acceptAllItem)
                .setNextButtonListener(new ClassroomJoinDialogNextCallback(this))
                .setCancelCallback(() -> onDeclineClick(null))
                .build();
        simplePopupHelper.showUXDialog(this, uXDialogManager, false);
    }

    /**
     * The "accept all" row of the consent dialog checks every item.
     */
    public static void onDialogViewClick(UXDialogManager uXDialogManager, View view) {
        if (uXDialogManager != null) {
            uXDialogManager.handleAcceptAllTextClick();
        }
    }

    /**
     * The privacy policy link of the consent dialog.
     */
    public void openPrivacyPolicy() {
        SimpleWebViewActivity_.intent(this)
                .title(getResources().getString(R.string.classroom_join_consent_privacy_link))
                .url(I18nHelper_.getInstance_(this).getPPLink())
                .hideCoin(true)
                .start();
    }

    /**
     * The terms link of the consent dialog.
     */
    public void openTerms() {
        SimpleWebViewActivity_.intent(this)
                .title(getResources().getString(R.string.classroom_join_consent_terms_link))
                .url(I18nHelper_.getInstance_(this).getTocLink())
                .hideCoin(true)
                .start();
    }

    /**
     * "Join" in the consent dialog (the required items are checked: the dialog enables the button
     * only then).
     */
    public void onDialogNext(List items) {
        simplePopupHelper.closeDialogs();
        if (uXDialogManager != null) {
            uXDialogManager.removeAllViews();
        }
        continueWithJoin();
    }

    private void continueWithJoin() {
        UserDTO user = app.getCurrentUser();
        if (user == null || user.getName() == null || user.getName().trim().isEmpty()) {
            // The name chooser asks for the name and joins the class itself.
            ClassRoomOnboardingActivity_.intent(this).classRoom(classRoom).start();
            forgetCode();
            finish();
            return;
        }
        join(classRoom, false);
    }

    void join(ClassRoom classRoomToJoin, boolean forceReload) {
        showXLoading(LOADING_FADE_IN);
        joinClass(classRoomToJoin, forceReload);
    }

    @Background
    void joinClass(ClassRoom classRoomToJoin, boolean forceReload) {
        classRoomWebServerService.joinClass(classRoomToJoin.getCode(), app.getCurrentUser().getId(), app.getAccessToken(),
                new JoinRequestCallback(classRoomToJoin, forceReload));
    }

    /**
     * The answer of the join request; a failure offers a retry of the same join.
     */
    class JoinRequestCallback implements Callback<Student>, JoinCallback {
        private final ClassRoom classRoomToJoin;
        private final boolean forceReload;

        JoinRequestCallback(ClassRoom classRoomToJoin, boolean forceReload) {
            this.classRoomToJoin = classRoomToJoin;
            this.forceReload = forceReload;
        }

        @Override
        public void success(Student student, Response response) {
            app.setStudent(student);
            if (forceReload) {
                ServiceBus.triggerEvent(new ReloadIslandEvent());
            }
            loadStudent(student, true);
        }

        @Override
        public void failure(RetrofitError error) {
            hideXLoading();
            ClassRoomErrorHandler.handleError(error, ClassroomJoinDialogActivity.this,
                    new ClassroomJoinRetryCallback(this, classRoomToJoin, forceReload));
        }

        @Override
        public void retryJoin(ClassRoom classRoom, boolean forceReload) {
            join(classRoom, forceReload);
        }
    }

    /**
     * Reloads the user after the join, so the class membership shows everywhere.
     */
    @Background
    void loadStudent(Student student, boolean showErrors) {
        salesFlowManager.refreshUser()
                .done(new ClassroomJoinStudentDoneCallback(this, student, showErrors))
                .fail(new ClassroomJoinStudentFailCallback(this, student, showErrors));
    }

    public void onStudentLoaded(Student student, boolean showErrors, ProfileDTO profileDTO) {
        onJoined();
    }

    /**
     * A failed reload offers a retry when showErrors is set; otherwise the join goes on with the
     * user as it was.
     */
    public void onStudentLoadFailed(final Student student, boolean showErrors, RetrofitError error) {
        if (!showErrors) {
            onJoined();
            return;
        }
        hideXLoading();
        String message = (error != null && error.getCause() != null) ? error.getCause().toString() : "";
        handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                showXLoading(LOADING_FADE_IN);
                loadStudent(student, true);
            }
        }));
    }

    @UiThread
    void onJoined() {
        hideXLoading();
        forgetCode();
        ServiceBus.triggerEvent(new ClassRoomJoinOrLeaveEvent(true, classRoom, true));
        ClassRoomOnboardingActivity_.intent(this).classRoom(classRoom).joined(true).start();
        finish();
    }

    /**
     * The error popups' Cancel closes the screen too, which has nothing else to show.
     */
    @Override
    public void handleError(final DialogMessage dialogMessage) {
        final DialogErrorMessageAdapter adapter = dialogMessage.getAdapter();
        super.handleError(new DialogMessage(dialogMessage.getMessage(), dialogMessage.getType(), new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                adapter.onRetry();
            }

            @Override
            public void onCancel() {
                adapter.onCancel();
                finish();
            }
        }));
    }

    private void forgetCode() {
        app.getSettings().setClassRoomCode(null);
        app.getSettings().setNeedsToJoinClassAfterRestart(false);
    }
}
