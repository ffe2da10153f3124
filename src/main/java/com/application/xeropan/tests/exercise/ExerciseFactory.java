package com.application.xeropan.tests.exercise;

import com.application.xeropan.core.TestFragment;
import com.application.xeropan.models.tests.TestDTO;

/**
 * The exercise page for a test, by its type: 3 choose the right answer, 12 put the words in
 * order, 14 write the answer. Other types have no page (null).
 */
public final class ExerciseFactory {

    public static final int TYPE_CHOICE = 3;
    public static final int TYPE_WORD_ORDER = 12;
    public static final int TYPE_WRITE = 14;

    private ExerciseFactory() {
    }

    public static TestFragment build(TestDTO test) {
        switch (test.getTestType()) {
            case TYPE_CHOICE:
                return ChoiceTestFragment_.builder().test(test).build();
            case TYPE_WORD_ORDER:
                return WordOrderTestFragment_.builder().test(test).build();
            case TYPE_WRITE:
                return WriteTestFragment_.builder().test(test).build();
            default:
                return null;
        }
    }
}
