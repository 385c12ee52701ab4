package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * A section of a subject and its marking: positiveMark for a correct answer, negativeMark taken
 * off for a wrong one.
 */
public class Section2 implements Serializable {
    private String name;
    private int noOfQue;
    private double positiveMark;
    private double negativeMark;

    public Section2(String name, int noOfQue, double positiveMark, double negativeMark) {
        this.name = name;
        this.noOfQue = noOfQue;
        this.positiveMark = positiveMark;
        this.negativeMark = negativeMark;
    }

    public String getName() {
        return name;
    }

    public int getNoOfQue() {
        return noOfQue;
    }

    public double getPositiveMark() {
        return positiveMark;
    }

    public double getNegativeMark() {
        return negativeMark;
    }
}
