/*
 * Image view that fits a bitmap inside itself, then lets the user pinch to zoom between minScale
 * and maxZoom and drag to pan, all through one Matrix drawn with MATRIX scale type. setImageBitmap
 * records the bitmap size, and onMeasure uses it to scale and center the image and to reset zoom
 * and the pan limits. The touch listener and ScaleListener then change the same matrix, zoom and
 * offset fields. touchMode decides whether a move pans, and a touch that moves less than 3 px
 * fires performClick.
 */
package com.alveto.evalbeestudent.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ZoomableImageView extends AppCompatImageView {

    /**
     * 0 means idle, 1 means one finger down, and 2 means a second finger or a pinch; set by the
     * touch listener and ScaleListener.
     */
    public int touchMode;
    public Matrix matrix = new Matrix();
    public PointF lastTouch = new PointF();
    public PointF downPoint = new PointF();

    public ScaleGestureDetector scaleDetector;
    public Context context;

    public float viewWidth, viewHeight;
    public float imageWidth, imageHeight;
    /**
     * zoom is relative to the fitted size from onMeasure, so 1.0 is fitted and 4.0 is four times
     * that.
     */
    public float minScale = 1.0f;
    public float maxZoom = 4.0f;
    public float[] matrixValues;
    public float bitmapWidth;
    public float bitmapHeight;
    public float translateX;
    public float translateY;
    /**
     * Pan limits: moves are clamped so the matrix translation stays between -maxOffsetX and 0, and
     * likewise for y; recomputed in onMeasure and on every scale step.
     */
    public float maxOffsetX;
    public float maxOffsetY;

    public float zoom=1.0f;
    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setClickable(true);
        this.context = context;
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The scale detector sees each event first, so touchMode and zoom are already
                // updated when the switch below runs.
                scaleDetector.onTouchEvent(event);

                // x and y are the current matrix translation, the pan position that the deltas
                // below are clamped against.
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                PointF curr = new PointF(event.getX(), event.getY());

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downPoint.set(lastTouch);
                        touchMode = 1;
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downPoint.set(lastTouch);
                        // Resetting the reference point on a second finger keeps the pan from
                        // jumping by the distance between the fingers.
                        touchMode=2;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // One finger pans only when zoomed in, so a drag at fitted size does
                        // nothing; during a pinch, moves always pan.
                        if(touchMode==2 || (touchMode==1&&zoom>minScale)){
                            float deltaX = curr.x - lastTouch.x;
                            float deltaY = curr.y - lastTouch.y;
                            float fitWidth = Math.round(imageWidth * zoom);
                            float fitHeight = Math.round(imageHeight * zoom);
                            // Zoomed image narrower than the view: horizontal movement is dropped
                            // and only y is clamped. For example, y = -10 and deltaY = 25 give y +
                            // deltaY = 15 > 0, so deltaY becomes 10 and the translation stops at
                            // 0.
                            if (fitWidth < viewWidth) {
                                deltaX = 0;
                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxOffsetY)
                                    deltaY = -(y + maxOffsetY);
                            } else if (fitHeight < viewHeight) {
                                deltaY = 0;
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxOffsetX)
                                    deltaX = -(x + maxOffsetX);
                            } else {

                                // Image at least as large as the view both ways: each axis is
                                // clamped on its own.
                                if (x + deltaX > 0)
                                    deltaX = -x;
                                else if (x + deltaX < -maxOffsetX)
                                    deltaX = -(x + maxOffsetX);

                                if (y + deltaY > 0)
                                    deltaY = -y;
                                else if (y + deltaY < -maxOffsetY)
                                    deltaY = -(y + maxOffsetY);
                            }

                            matrix.postTranslate(deltaX, deltaY);
                            // lastTouch advances only when a pan is applied, so the next delta is
                            // measured from this point.
                            lastTouch.set(curr.x, curr.y);
                        }


                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = 0;
                        // Movement is measured from downPoint, the last finger-down position, so a
                        // touch that ends under 3 px from it on both axes counts as a tap.
                        int xDiff = (int) Math.abs(curr.x - downPoint.x);
                        int yDiff = (int) Math.abs(curr.y - downPoint.y);
                        if (xDiff < 3 && yDiff < 3)
                            ZoomableImageView.this.performClick();
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = 0;
                        break;
                }


                // The matrix is reapplied and the view redrawn after every event, even when
                // nothing changed.
                ZoomableImageView.this.setImageMatrix(matrix);
                ZoomableImageView.this.invalidate();
                return true; // indicate event was handled
            }


        });
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the measure specs, so for an AT_MOST spec this is the upper
        // bound rather than the final size.
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Scale the image to fit the view
        float scaleX = viewWidth / bitmapWidth;
        float scaleY = viewHeight / bitmapHeight;
        // The smaller ratio makes the whole bitmap fit, and setImageBitmap must already have run.
        // Example: view 1080x1920 and bitmap 2160x2160 give scaleX 0.5 and scaleY about 0.89, so
        // scale is 0.5 and the image is 1080x1080.
        float scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        // Each measure pass discards any earlier zoom and pan and starts again from the fitted
        // image.
        zoom = 1.0f;

        // Center the image
        float redundantYSpace = viewHeight - (scale * bitmapHeight);
        float redundantXSpace = viewWidth - (scale * bitmapWidth);
        // Continuing the example, redundantYSpace is 1920 - 1080 = 840, so translateY is 420 and
        // translateX is 0, centering the image vertically.
        translateY = redundantYSpace / 2;
        translateX = redundantXSpace / 2;
        matrix.postTranslate(translateX, translateY);

        // imageWidth and imageHeight are the fitted image's on-screen size, 1080x1080 in the
        // example.
        imageWidth = viewWidth - (2 * translateX);
        imageHeight = viewHeight - (2 * translateY);
        float fitWidth = zoom * viewWidth;
        float fitHeight =zoom * viewHeight;
        // At zoom 1 these reduce to -2*translateX and -2*translateY, so maxOffsetX is 0 and
        // maxOffsetY is -840 in the example.
        maxOffsetX = fitWidth - viewWidth - (2 * translateX * zoom);
        maxOffsetY = fitHeight - viewHeight - (2 * translateY * zoom);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Only the size is kept here; onMeasure builds the fitting matrix from these values.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks a pinch so that moves made during it pan even at fitted size.
            touchMode = 2;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float newScaleFactor = detector.getScaleFactor();
            float newZoom = zoom * newScaleFactor;
            // zoom and the applied factor are clamped together so the matrix scale tracks zoom.
            // For example, zoom 3.5 with factor 1.2 would give 4.2, so it is capped at 4.0 with a
            // factor of 4.0 / 3.5, about 1.143.
            if (newZoom > maxZoom) {
                newZoom = maxZoom;
                newScaleFactor = maxZoom / zoom;
            } else if (newZoom < minScale) {
                newZoom = minScale;
                newScaleFactor = minScale / zoom;
            }
            zoom = newZoom;

            // The pan limits follow the new zoom before the matrix is changed.
            float fitWidth = zoom * viewWidth;
            float fitHeight = zoom * viewHeight;
            maxOffsetX = fitWidth - viewWidth - (2 * translateX * zoom);
            maxOffsetY = fitHeight - viewHeight - (2 * translateY * zoom);

            // While the image is still no larger than the view on at least one axis, it scales
            // about the view center so it stays centered; otherwise it scales about the pinch
            // focus.
            if (imageWidth * zoom <= viewWidth || imageHeight * zoom <= viewHeight) {
                matrix.postScale(newScaleFactor, newScaleFactor, viewWidth / 2, viewHeight / 2);

                // Zooming out can leave the image past its limits, so the translation is pulled
                // back on the axis that can pan: y when the image is narrower than the view, x
                // otherwise.
                if (newScaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float x = matrixValues[Matrix.MTRANS_X];
                    float y = matrixValues[Matrix.MTRANS_Y];
                    if (newScaleFactor < 1) {
                        if (Math.round(imageWidth * zoom) < viewWidth) {
                            if (y < -maxOffsetY)
                                matrix.postTranslate(0, -(y + maxOffsetY));
                            else if (y > 0)
                                matrix.postTranslate(0, -y);
                        } else {
                            if (x < -maxOffsetX)
                                matrix.postTranslate(-(x + maxOffsetX), 0);
                            else if (x > 0)
                                matrix.postTranslate(-x, 0);
                        }
                    }
                }
            } else {
                matrix.postScale(newScaleFactor, newScaleFactor, detector.getFocusX(), detector.getFocusY());
                matrix.getValues(matrixValues);
                float x = matrixValues[Matrix.MTRANS_X];
                float y = matrixValues[Matrix.MTRANS_Y];
                // Only zooming out is corrected here; after zooming in about the focus, clamping
                // waits for the next pan move.
                if (newScaleFactor < 1) {
                    if (x < -maxOffsetX)
                        matrix.postTranslate(-(x + maxOffsetX), 0);
                    else if (x > 0)
                        matrix.postTranslate(-x, 0);
                    if (y < -maxOffsetY)
                        matrix.postTranslate(0, -(y + maxOffsetY));
                    else if (y > 0)
                        matrix.postTranslate(0, -y);
                }

            }
            return true;
        }


    }

    /**
     * Changes the upper zoom bound; the current zoom is left as is and only the next pinch step is
     * clamped to the new bound.
     */
    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }
}
