package com.application.xeropan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.application.xeropan.classroom.model.AssignmentResponse;
import com.application.xeropan.classroom.utils.ClassRoomDataHolder;
import com.application.xeropan.classroom.utils.ClassRoomErrorHandler;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.responses.LessonResultResponse;
import com.application.xeropan.net.SampleTestWebServerService;
import com.application.xeropan.net.SampleTestWebServerService_;
import com.application.xeropan.shop.logic.ShopProvider;
import com.application.xeropan.tests.LessonSettingsManager;
import com.application.xeropan.tests.TestVolumeHelper;
import com.badoo.mobile.util.WeakHandler;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * What the lesson player and the chatbot conversation share: the lesson settings, sample lessons
 * (lessons tried without an account: sampleLessonId is not -1), the open assignments refreshed
 * after an assignment's result, the full-screen sales popup and the bug report mail.
 */
@EActivity
public abstract class BaseContentActivity extends XActivity {

    @Bean
    protected TestVolumeHelper testVolumeHelper;

    protected LessonSettingsManager lessonSettingsManager;
    protected SampleTestWebServerService sampleTestWebServerService;
    protected WeakHandler weakHandler;

    protected int sampleLessonId = -1;
    protected String sampleLessonLanguageCode;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessonSettingsManager = new LessonSettingsManager(app.getSettings(), isSampleLesson() ? null : app.getCurrentUser());
        sampleTestWebServerService = SampleTestWebServerService_.getInstance_(this);
    }

    public boolean isSampleLesson() {
        return sampleLessonId != -1;
    }

    public LessonSettingsManager getLessonSettingsManager() {
        return lessonSettingsManager;
    }

    protected abstract void showResult(LessonResultResponse lessonResultResponse);

    /**
     * After an assignment's lesson is evaluated, the student's open assignments of the class are
     * fetched again (the lesson may have closed one) and then the result is shown. A failure offers
     * a retry through the classroom error dialog.
     */
    @Background
    protected void getOpenAssignments(final LessonResultResponse lessonResult) {
        if (app.getStudent() == null) {
            showResult(lessonResult);
            return;
        }
        classRoomWebServerService.getOpenAssignmentsByStudent((int) app.getStudent().getExternalId(), app.getSettings().getClassRoomCode(), new Callback<AssignmentResponse>() {
            @Override
            public void success(AssignmentResponse assignmentResponse, Response response) {
                if (assignmentResponse != null && assignmentResponse.isValid()) {
                    ClassRoomDataHolder.setOpenAssignments(assignmentResponse);
                }
                showResult(lessonResult);
            }

            @Override
            public void failure(RetrofitError error) {
                ClassRoomErrorHandler.handleError(error, BaseContentActivity.this, new LessonResultRetryCallback(BaseContentActivity.this, lessonResult));
            }
        });
    }

    /**
     * The retry of getOpenAssignments, with the result it was given.
     */
    public void onRetry(LessonResultResponse lessonResult) {
        if (!isFinishing()) {
            getOpenAssignments(lessonResult);
        }
    }

    /**
     * Opens the shop in the given container as the full-screen sales popup.
     */
    public void initAndShowFullScreenSalesPopup(RelativeLayout shopContainer) {
        if (getShop() != null) {
            getShop().showFullScreenSalesPopup();
        } else {
            initShopFragment(shopContainer, ShopProvider.ProvideFor.TIMER);
        }
    }

    /**
     * A mail to the support address about the lesson, with a picture of the screen attached when
     * asked for.
     */
    public void sendEmailWithScreenshot(boolean withScreenshot) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.lesson_report_bug_email)});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.lesson_report_bug_subject));
        if (withScreenshot) {
            Uri screenshot = takeScreenshot();
            if (screenshot != null) {
                intent.putExtra(Intent.EXTRA_STREAM, screenshot);
            }
        }
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.lesson_report_bug_subject)));
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, getString(R.string.Lesson_ReportBug_Error), Toast.LENGTH_LONG).show();
        }
    }

    private Uri takeScreenshot() {
        View root = getWindow().getDecorView().getRootView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String url = MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, "screenshot", null);
        return url != null ? Uri.parse(url) : null;
    }
}
