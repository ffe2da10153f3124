package com.application.xeropan.interfaces;

import android.view.View;

import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.responses.LessonResultResponse;

/**
 * What an evaluation screen asks of the activity that hosts a lesson (the lesson player or the
 * chatbot conversation).
 */
public interface ContentController {

    /**
     * FINISH_WITH_LESSON_RESULT closes the lesson and hands its result back; FINISH_RETRY_LESSON
     * starts the same lesson again.
     */
    enum FinishType {
        FINISH_WITH_LESSON_RESULT,
        FINISH_RETRY_LESSON
    }

    interface ShopErrorCallback {
        void onShopError();
    }

    void showFullScreenSalesPopup();

    LessonResultResponse getEvaluatedLessonResult();

    void finishContent(FinishType finishType, LessonDTO lessonDTO);

    View getShopContainer();

    void onBillingError(ShopErrorCallback shopErrorCallback);

    int getThematicId();

    boolean isStartFromContentStart();
}
