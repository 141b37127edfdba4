package com.galviren.utilities;

/**
 * A survey screen that shows which question is current (InquiryActivity).
 */
public interface QuestionMarker {
    void refreshCurrentQuestionMarker(int currentQuestion, int numberOfQuestions);
}
