package com.alveto.evalbeestudent.scanner.models;

public class ScannerUtil {

    /**
     * Point n of d evenly spaced points from a (n = 0) to b (n = d - 1), e.g. n = 5 of d = 13 lies
     * 5/12 of the way.
     */
    public static Point2Double interpolatePoint(Point2Double a, Point2Double b, int n, int d) {
        double f = (double) n / (double) (d - 1);
        return new Point2Double(a.x + (b.x - a.x) * f, a.y + (b.y - a.y) * f);
    }
}
