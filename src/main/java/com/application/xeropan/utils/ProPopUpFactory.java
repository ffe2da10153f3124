package com.application.xeropan.utils;

import android.content.Context;

import com.application.xeropan.R;
import com.application.xeropan.models.DialogItemVM;
import com.application.xeropan.models.UxDialogProVM;
import com.application.xeropan.models.enums.LessonType;
import com.application.xeropan.models.viewmodel.LessonVM;

/**
 * Builds the PRO upsell popups: one per locked feature (Type). Each has its own title and
 * message, the PRO mark, a button that leads to the shop and a "not now" link.
 */
public final class ProPopUpFactory {

    /**
     * The locked feature a popup is about. An enum, so it can travel as a fragment argument.
     */
    public enum Type {
        TIMER_PRO(R.string.pro_popup_timer_title, R.string.pro_popup_timer_message),
        MINI_GRAMMAR_PRO(R.string.pro_popup_mini_grammar_title, R.string.pro_popup_mini_grammar_message),
        GRAMMAR_PRO(R.string.pro_popup_grammar_title, R.string.pro_popup_grammar_message),
        CATALOGUE_PRO(R.string.pro_popup_catalogue_title, R.string.pro_popup_catalogue_message),
        EXPRESSION_CATEGORIES_PRO(R.string.pro_popup_expression_categories_title, R.string.pro_popup_expression_categories_message),
        FAVOURITES_PRO(R.string.pro_popup_favourites_title, R.string.pro_popup_favourites_message),
        SPEAK_BOT_TALK_PRO(R.string.pro_popup_speak_bot_talk_title, R.string.pro_popup_speak_bot_talk_message),
        SPEAK_BOT_EXP_LEARNER_PRO(R.string.pro_popup_speak_bot_exp_learner_title, R.string.pro_popup_speak_bot_exp_learner_message),
        CLASSROOM_ASSIGNMENT_PRO(R.string.pro_popup_classroom_assignment_title, R.string.pro_popup_classroom_assignment_message);

        private final int titleRes;
        private final int messageRes;

        Type(int titleRes, int messageRes) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
        }
    }

    private ProPopUpFactory() {
    }

    /**
     * The popup of type. The button (ctaTitle) calls onCta, the "not now" link and closing call
     * onCancel. teacherImageUrl is given for the classroom popups, whose message then says the
     * teacher set the lesson; the picture itself is not shown (the dialog has no image loader).
     */
    public static UXDialogManager create(Context context, Type type, String teacherImageUrl, String ctaTitle,
                                         UXDialogManager.DialogWithCheckBoxHandler.DialogNextCallback onCta,
                                         UXDialogManager.DialogWithCheckBoxHandler.DialogCancelCallback onCancel) {
        String message = context.getString(type.messageRes);
        if (type == Type.CLASSROOM_ASSIGNMENT_PRO && teacherImageUrl != null) {
            message = context.getString(R.string.pro_popup_classroom_assignment_teacher_message);
        }
        return new UXDialogManager.Builder()
                .setTitle(context.getString(type.titleRes))
                .setMessage(message)
                .addDialogItem(new UxDialogProVM(DialogItemVM.DialogItemType.ITEM_PRO))
                .setNextButtonText(ctaTitle)
                .setCancelButtonText(context.getString(R.string.pro_popup_not_now))
                .setNextButtonListener(onCta)
                .setCancelCallback(onCancel)
                .showCloseButton()
                .build();
    }

    /**
     * The popup for a locked lesson: grammar, chatbot and word-learner lessons have their own;
     * every other lesson gets the catalogue popup. Null for no lesson type.
     */
    public static Type getProPopupTypeByLessonType(LessonVM lesson) {
        if (lesson == null || lesson.getLessonType() == null) {
            return null;
        }
        LessonType lessonType = lesson.getLessonType();
        switch (lessonType) {
            case GRAMMAR:
            case GRAMMAR_PRACTICE:
                return Type.GRAMMAR_PRO;
            case CHAT_BOT:
                return Type.SPEAK_BOT_TALK_PRO;
            case EXPRESSION_LEARNER:
                return Type.SPEAK_BOT_EXP_LEARNER_PRO;
            default:
                return Type.CATALOGUE_PRO;
        }
    }
}
