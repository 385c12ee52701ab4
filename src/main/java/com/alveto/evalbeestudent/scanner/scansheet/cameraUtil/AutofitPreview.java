/*
 * A TextureView that, once given a width-to-height ratio, shrinks one side of its measured size so
 * it keeps that ratio inside the space offered; with no ratio set it takes the full offered size.
 */
package com.alveto.evalbeestudent.scanner.scansheet.cameraUtil;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutofitPreview extends TextureView {

    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutofitPreview(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public AutofitPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void setAspectRatio(int width, int height) {
        // Zero is allowed and turns the ratio off, as onMeasure then uses the offered size
        // unchanged.
        if(width<0 || height <0){
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if(ratioWidth == 0 || ratioHeight == 0){
            setMeasuredDimension(width,height);
        } else {
            // Integer maths: with 1080 x 1920 offered and ratio 3:4, 1920*3/4 = 1440 exceeds 1080,
            // so the view measures 1080 x 1080*4/3 = 1440; otherwise the height is kept and the
            // width shrunk.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
