/*
 * Identifies an exam by three strings: class name, exam name and exam date.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class ExamId implements Serializable {
    private String className;
    private String examName;
    private String examDate;


    /**
     * examName comes first in the parameters even though className is declared first.
     */
    public ExamId(String examName, String className, String examDate) {
        this.className = className;
        this.examName = examName;
        this.examDate = examDate;
    }

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    public String getExamName() {
        return examName;
    }

    /**
     * All three strings must be equal. A null field in this object throws NullPointerException,
     * while a null field only in the other makes that comparison false.
     */
    public boolean matchesWith(ExamId examId) {
        return this.className.equals(examId.className) && this.examName.equals(examId.examName) && this.examDate.equals(examId.examDate);
    }
}
