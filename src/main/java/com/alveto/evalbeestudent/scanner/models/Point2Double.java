/*
 * A mutable pair of double coordinates, read and written directly through its fields.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * A point in image pixels.
 */
public class Point2Double implements Serializable {
    public double x;
    public double y;

    public Point2Double(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
