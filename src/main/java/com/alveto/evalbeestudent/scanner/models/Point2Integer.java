package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * A position on the template grid: x is the 1-based column, y the 1-based row.
 */
public class Point2Integer implements Serializable {
    public int x;
    public int y;

    public Point2Integer(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * A new point dy rows lower; this one is left as it is.
     */
    public Point2Integer addy(int dy) {
        return new Point2Integer(x, y + dy);
    }
}
