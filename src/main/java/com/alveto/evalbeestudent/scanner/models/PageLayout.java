package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * Grid of one page: rows (one marker row every five, so 5k + 1 rows) and the width of each column
 * in bubbles.
 */
public class PageLayout implements Serializable {
    private int rows;
    private int columns;
    private int[] columnWidthInBubbles;

    public PageLayout(int rows, int columns, int[] columnWidthInBubbles) {
        this.rows = rows;
        this.columns = columns;
        this.columnWidthInBubbles = columnWidthInBubbles;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int[] getColumnWidthInBubbles() {
        return columnWidthInBubbles;
    }
}
