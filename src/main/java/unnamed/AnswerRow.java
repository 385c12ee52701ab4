/*
 * Immutable value object: its four strings are fixed in the constructor and read through getters,
 * with no setters or logic.
 */
package unnamed;

/**
 * One line of the report's answer analysis, all as display text.
 */
public class AnswerRow {
    private String questionNumber;
    private String attemptedAnswer;
    private String correctAnswer;
    private String marks;

    /**
     * Arguments are stored as given, nulls included, and cannot change afterwards.
     */
    public AnswerRow(String questionNumber, String attemptedAnswer, String correctAnswer, String marks) {
        this.questionNumber = questionNumber;
        this.attemptedAnswer = attemptedAnswer;
        this.correctAnswer = correctAnswer;
        this.marks = marks;
    }

    public String getQuestionNumber() {
        return questionNumber;
    }

    public String getAttemptedAnswer() {
        return attemptedAnswer;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public String getMarks() {
        return marks;
    }
}
