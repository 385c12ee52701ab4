/*
 * Describes a sheet header: a profile name, a list of labels, an optional title and instruction,
 * and an empty height. The no-arg constructor fills in a default profile named "Default" with no
 * labels, a null title and instruction, and a height of 0. The labels list is returned by
 * reference, so callers can add labels directly.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

public class HeaderProfile implements Serializable {
    private String headerProfileName;
    /**
     * This initializer runs before each constructor body, and both constructors then reassign the
     * list.
     */
    ArrayList<HeaderLabel> labels = new ArrayList<>();
    private String title;
    private String instruction;
    private int emptyHeight;

    public HeaderProfile() {
        this.labels = new ArrayList<>();
        emptyHeight = 0;
        headerProfileName = "Default";
        title = null;
        instruction = null;
        labels = new ArrayList<>();
    }
    /**
     * The given list replaces the initializer's list as is, so passing null leaves getLabels
     * returning null.
     */
    public HeaderProfile(String profileName, ArrayList<HeaderLabel>labels, String title, String instruction, int emptyHeight) {
        this.labels = labels;
        this.headerProfileName = profileName;
        this.title = title;
        this.instruction = instruction;
        this.emptyHeight = emptyHeight;
    }

    public int getEmptyHeight() {
        return emptyHeight;
    }

    public String getHeaderProfileName() {
        return headerProfileName;
    }

    public String getInstruction() {
        return instruction;
    }

    public ArrayList<HeaderLabel> getLabels() {
        return labels;
    }

    public String getTitle() {
        return title;
    }

    public void setEmptyHeight(int emptyHeight) {
        this.emptyHeight = emptyHeight;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
