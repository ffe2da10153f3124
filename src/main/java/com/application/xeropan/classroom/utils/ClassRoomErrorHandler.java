package com.application.xeropan.classroom.utils;

import com.application.xeropan.classroom.model.StudentNotFoundEvent;
import com.application.xeropan.core.ServiceBus;
import com.application.xeropan.core.XActivity;
import com.application.xeropan.core.event.StudentNotFoundInClassEvent;
import com.application.xeropan.interfaces.ClassroomRetryCallback;
import com.application.xeropan.models.dto.BaseResponseDTO;
import com.application.xeropan.utils.DialogErrorMessageAdapter;
import com.application.xeropan.utils.DialogMessage;

import retrofit.RetrofitError;

/**
 * Handles a failed classroom service call. The service answers 404 when it does not know the
 * student and 403 when the student is no longer in the class; both are posted on the ServiceBus
 * (StudentNotFoundEvent, StudentNotFoundInClassEvent) for the open classroom screens. Any other
 * failure shows the error dialog (with the message the service answered, if any), whose retry
 * button calls retryCallback.
 */
public final class ClassRoomErrorHandler {

    static final int STUDENT_NOT_FOUND = 404;
    static final int STUDENT_NOT_IN_CLASS = 403;

    private ClassRoomErrorHandler() {
    }

    public static void handleError(RetrofitError error, XActivity activity, final ClassroomRetryCallback retryCallback) {
        int status = error != null && error.getResponse() != null ? error.getResponse().getStatus() : 0;
        if (status == STUDENT_NOT_FOUND) {
            ServiceBus.triggerEvent(new StudentNotFoundEvent());
            return;
        }
        if (status == STUDENT_NOT_IN_CLASS) {
            ServiceBus.triggerEvent(new StudentNotFoundInClassEvent());
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseResponseDTO answer = error != null && error.getKind() == RetrofitError.Kind.HTTP
                ? (BaseResponseDTO) error.getBodyAs(BaseResponseDTO.class) : null;
        String message = answer != null && answer.getErrorMessage() != null ? answer.getErrorMessage()
                : error != null && error.getCause() != null ? error.getCause().toString() : "";
        activity.handleError(new DialogMessage(message, DialogMessage.DialogType.ERROR, new DialogErrorMessageAdapter() {
            @Override
            public void onRetry() {
                if (retryCallback != null) {
                    retryCallback.onRetryRequest();
                }
            }
        }));
    }
}
