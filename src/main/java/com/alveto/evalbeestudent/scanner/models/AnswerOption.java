package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * One block on the sheet: a question's bubbles, the roll-number block or the exam-set block. column
 * and row (1-based) give its top-left grid cell on page pageIndex; subIndex and payload depend on
 * the type (payload is the JSON of the type's option payload).
 */
public class AnswerOption implements Serializable {

    public enum AnswerOptionType {SUBJECTIVE, THREEOPTION, FOUROPTION, FIVEOPTION, SIXOPTION, EIGHTOPTION, TENOPTION, TRUEORFALSE, NUMARICAL, DECIMAL, MATRIX, EXAMSET_BLOCK, ID_BLOCK}

    public AnswerOptionType type;
    public int questionNumber;
    public int column;
    public int row;
    public int subIndex;
    public int pageIndex;
    public int subjectId;
    public int sectionId;
    public String payload;

    public AnswerOption(AnswerOptionType type, int questionNumber, int column, int row, int subIndex, int pageIndex, int subjectId, int sectionId, String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.column = column;
        this.row = row;
        this.subIndex = subIndex;
        this.pageIndex = pageIndex;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.payload = payload;
    }
}
