package com.application.xeropan;

import android.text.TextUtils;
import android.widget.EditText;

import com.application.xeropan.core.XActivity;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Developer screen that starts test lessons from the server's debug endpoint: the lesson whose
 * number is typed in, or with no number the tests of every lesson as one lesson; "standalone"
 * starts all of them without the theory pages.
 */
@EActivity(R.layout.activity_test_test)
public class TestTestActivity extends XActivity {

    /**
     * Sent with every debug request.
     */
    static final int DEBUG_TOKEN = 1;

    @ViewById
    EditText testNumber;

    /**
     * Whether the lesson being started skips its theory pages.
     */
    private boolean standalone;

    @Click(R.id.startTests)
    void start() {
        if (TextUtils.isEmpty(testNumber.getText())) {
            showXLoading();
            startDownloadLessons(false);
        } else {
            showXLoading();
            startSpecificLesson();
        }
    }

    @Click(R.id.startStandaloneTests)
    void startStandalone() {
        showXLoading();
        startDownloadLessons(true);
    }

    /**
     * Loads the tests of all lessons as one lesson.
     */
    @Background
    void startDownloadLessons(boolean isStandalone) {
        standalone = isStandalone;
        webServerService.getDebugTests(null, DEBUG_TOKEN, new TestLessonCallback());
    }

    /**
     * Loads the tests of the lesson with the typed number.
     */
    @Background
    void startSpecificLesson() {
        standalone = false;
        Integer lessonId;
        try {
            lessonId = Integer.valueOf(testNumber.getText().toString().trim());
        } catch (NumberFormatException e) {
            showError();
            return;
        }
        webServerService.getDebugTests(new Integer[]{lessonId}, DEBUG_TOKEN, new TestLessonCallback());
    }

    @UiThread
    void startLesson(LessonDTO lessonDTO) {
        hideXLoading();
        ContentActivity_.intent(this)
                .lesson(lessonDTO)
                .lessonType(lessonDTO.getLessonType())
                .id(lessonDTO.getId())
                .title(lessonDTO.getName())
                .startFromContentStart(!standalone)
                .start();
    }

    private void showError() {
        hideXLoading();
        handleError(new DialogMessage(getString(R.string.test_test_error), DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter()));
    }

    private class TestLessonCallback implements Callback<LessonDTO> {
        @Override
        public void success(LessonDTO lessonDTO, Response response) {
            if (lessonDTO != null) {
                startLesson(lessonDTO);
            } else {
                showError();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            showError();
        }
    }
}
