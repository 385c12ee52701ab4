/*
 * Horizontal badge that shows an optional tinted icon followed by a text label on a tinted rounded
 * background. init runs from the XML constructor and only creates the label and image views
 * without attaching them, so nothing shows until setBadgeContent is called. That method detaches
 * each view before adding it again, so a repeated call replaces the content rather than failing
 * because the view already has a parent.
 */
package com.alveto.evalbeestudent.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alveto.evalbeestudent.R;

import unnamed.AppUtils;

public class CustomBadgeView extends LinearLayout {

    public TextView label;
    public ImageView badgeImage;
    public Context context;
    public CustomBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context) {
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
        // 8 dp left and right and 4 dp top and bottom, converted to pixels for the screen density.
        setPadding(AppUtils.dpToPx(8,context), AppUtils.dpToPx(4,context), AppUtils.dpToPx(8,context), AppUtils.dpToPx(4,context));
        setGravity(Gravity.CENTER_VERTICAL);
        label = new TextView(context);
        badgeImage = new ImageView(context);
    }

    public void setImage(int drawableResId) {
        badgeImage.setImageResource(drawableResId);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void setBadgeContent(String label, int imageResId, int color, int backgroundColor){
        // An image id of 0 means no icon: the image view is not added and the label stands alone.
        if(imageResId!=0){
            badgeImage.setImageResource(imageResId);
            // color is a color resource id, resolved here; SRC_IN paints the icon's opaque pixels
            // entirely in that color.
            badgeImage.setColorFilter(ContextCompat.getColor(context,color), PorterDuff.Mode.SRC_IN);
            LinearLayout.LayoutParams params = new LayoutParams(AppUtils.dpToPx(16,context),AppUtils.dpToPx(16,context));
            params.setMargins(0,0,AppUtils.dpToPx(8,context),0);
            params.gravity = Gravity.CENTER_VERTICAL;
            // Removing the view first avoids the IllegalStateException addView throws for a child
            // that already has a parent, as on a second call.
            if(badgeImage.getParent()!=null){
                ((ViewGroup)badgeImage.getParent()).removeView(badgeImage);
            }
            addView(badgeImage,params);
        }
        this.label.setText(label);
        // The style is applied before the color so that the explicit color set next wins over any
        // color in the style.
        this.label.setTextAppearance(R.style.TextView_Label_14);
        this.label.setTextColor(getResources().getColor(color,null));
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(this.label.getParent()!=null){
            ((ViewGroup)this.label.getParent()).removeView(this.label);
        }
        addView(this.label,params);
        // The tint list stays on the view and colors the rounded drawable once it becomes the
        // background on the next line.
        setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context,backgroundColor)));
        setBackgroundResource(R.drawable.rounded_edge);
    }
}
