package com.application.xeropan.core.event;

import com.application.xeropan.models.tests.TestDTO;

/**
 * The user asked to see the correct answer of this test after a wrong answer.
 */
public class WrongAnswerSelected extends Event {

    private final TestDTO test;

    public WrongAnswerSelected(TestDTO test) {
        this.test = test;
    }

    public TestDTO getTest() {
        return test;
    }
}
