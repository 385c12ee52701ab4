/*
 * Serializable subject record: a name and its Section2 array, whose length SheetTemplate2 stores
 * as that subject's section count.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class Subject2 implements Serializable{
    private String subName;
    private Section2[] sections;

    public Section2[] getSections() {
        return sections;
    }

    public String getSubName() {
        return subName;
    }
    public void setSections(Section2[] sections) {
        this.sections = sections;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }
}
