package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Where the sheet markers of one page lie in an image: sheetMarkers[markerRow][markerColumn], one
 * marker row every five grid rows and one marker at each column boundary. bubbleSize is a bubble's
 * diameter in image pixels. predictedMarkers holds the (column, row) indices of markers that were
 * not found but predicted from their neighbours.
 */
public class SheetDimension implements Serializable {
    public Point2Double[][] sheetMarkers;
    public double bubbleSize;
    public ArrayList<Point2Integer> predictedMarkers;

    public SheetDimension(Point2Double[][] sheetMarkers, double bubbleSize, ArrayList<Point2Integer> predictedMarkers) {
        this.sheetMarkers = sheetMarkers;
        this.bubbleSize = bubbleSize;
        this.predictedMarkers = predictedMarkers;
    }

    public Point2Double[][] getSheetMarkers() {
        return sheetMarkers;
    }

    public double getBubbleSize() {
        return bubbleSize;
    }

    public ArrayList<Point2Integer> getPredictedMarkers() {
        return predictedMarkers;
    }
}
