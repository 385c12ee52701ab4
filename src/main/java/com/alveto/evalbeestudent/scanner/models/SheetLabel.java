package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * A text printed on a page, starting at a grid cell (1-based column and row).
 */
public class SheetLabel implements Serializable {
    public String text;
    public int pageIndex;
    public int column;
    public int row;

    public SheetLabel(String text, int pageIndex, int column, int row) {
        this.text = text;
        this.pageIndex = pageIndex;
        this.column = column;
        this.row = row;
    }
}
