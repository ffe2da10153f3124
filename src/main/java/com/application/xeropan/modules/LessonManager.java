package com.application.xeropan.modules;

import android.content.Context;

import com.application.xeropan.ContentActivity_;
import com.application.xeropan.chat.ChatBotActivity_;
import com.application.xeropan.models.dto.LessonDTO;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.enums.SubscriptionState;
import com.application.xeropan.models.viewmodel.LessonVM;

import org.androidannotations.annotations.EBean;

/**
 * Starts a lesson in the screen its type needs: a chatbot lesson in ChatBotActivity, any other in
 * ContentActivity. A locked lesson (or one without a subscription state) is not started; the
 * caller is told through onLessonLocked and usually offers PRO.
 */
@EBean
public class LessonManager {

    public interface LessonCallback {
        void onLessonLocked();

        void onLessonStarted();
    }

    public void startLesson(Context context, LessonVM lesson, int requestCode, LessonCallback callback) {
        startLesson(context, lesson, requestCode, callback, null, false, null);
    }

    public void startLesson(Context context, LessonVM lesson, int requestCode, LessonCallback callback,
                            String assignmentId, boolean showClassMatesResults, String classCode) {
        startLesson(context, lesson, requestCode, callback, assignmentId, showClassMatesResults, classCode, -1);
    }

    /**
     * The activity is started for requestCode when context is an Activity; the assignment id,
     * classmates flag and class code travel to the lesson screen for classroom assignments, the
     * thematic id (-1: none) for a lesson started from its thematic.
     */
    public void startLesson(Context context, LessonVM lesson, int requestCode, LessonCallback callback,
                            String assignmentId, boolean showClassMatesResults, String classCode, int thematicId) {
        if (lesson == null) {
            return;
        }
        if (lesson.getSubscriptionState() == null || lesson.getSubscriptionState().equals(SubscriptionState.LOCKED)) {
            if (callback != null) {
                callback.onLessonLocked();
            }
            return;
        }
        if (LessonType.CHAT_BOT.equals(lesson.getLessonType())) {
            ChatBotActivity_.intent(context)
                    .lesson((LessonDTO) lesson)
                    .showClassMatesResults(showClassMatesResults)
                    .assignmentId(assignmentId)
                    .classCode(classCode)
                    .thematicId(thematicId)
                    .startForResult(requestCode);
        } else {
            ContentActivity_.intent(context)
                    .lessonType(lesson.getLessonType())
                    .id(lesson.getId())
                    .title(lesson.getName())
                    .showClassMatesResults(showClassMatesResults)
                    .assignmentId(assignmentId)
                    .classCode(classCode)
                    .thematicId(thematicId)
                    .startForResult(requestCode);
        }
        if (callback != null) {
            callback.onLessonStarted();
        }
    }
}
