/*
 * Builds rows of Android views that show bubble images cut from a scanned sheet for one answer,
 * laid out to suit the answer's type. The constructor runs buildOptionViews at once. That method
 * dispatches on the answer type to one layout builder. Each builder first calls cropBubbleBitmaps
 * to cut one square bitmap per option point from the sheet image. It then wraps those bitmaps in
 * LinearLayout rows, either as a wrapping FlexboxLayout of fixed-size bubbles or as equal weighted
 * cells, and appends each row to optionViews, which callers read through getOptionViews. Every row
 * starts with an empty ImageView in the label position. All pixel sizes come from dpToPx.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.BubblePointCalculator;
import com.alveto.evalbeestudent.scanner.models.DecimalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.MatrixOptionPayload;
import com.alveto.evalbeestudent.scanner.models.NumericalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

public class AnswerBubbleBuilder {

    public AnswerValue answerValue;
    public Context context;
    /**
     * Holds the finished LinearLayout rows in the order they were built. Every build call appends
     * to it and nothing clears it, so calling buildOptionViews a second time adds another full set
     * after the first.
     */
    public ArrayList optionViews = new ArrayList();

    /**
     * The size of bubbles to be displayed
     */
    public int bubbleSizeDp = 32;
    /**
     * The width reserved for bubble to display
     */
    public int bubbleWidthDp = 40;

    /**
     * All views are built during construction, so optionViews is complete when the constructor
     * returns. The template, calculator and bitmap are used only for that build and are not
     * stored.
     */
    public AnswerBubbleBuilder(Context context,
                               AnswerValue answerValue,
                               SheetTemplate2 sheetTemplate2,
                               BubblePointCalculator bubblePointCalculator,
                               Bitmap bitmap) {
        this.context = context;
        this.answerValue = answerValue;
        buildOptionViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
    }

    /**
     * The seven choice types all share buildSingleRowViews. DECIMAL and MATRIX get grid builders.
     * NUMARICAL goes to buildSmallNumericalViews, which may hand off to buildNumericalViews. A
     * type not listed here adds no rows.
     */
    public final void buildOptionViews(Context context,
                                  AnswerValue answerValue,
                                  SheetTemplate2 sheetTemplate2,
                                  BubblePointCalculator bubblePointCalculator,
                                  Bitmap bitmap) {
        switch (answerValue.getType()) {
            case TRUEORFALSE:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case THREEOPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case FOUROPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case FIVEOPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case SIXOPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case EIGHTOPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case TENOPTION:
                buildSingleRowViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case DECIMAL:
                buildDecimalViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case NUMARICAL:
                buildSmallNumericalViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
            case MATRIX:
                buildMatrixViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
                break;
        }
    }

    /**
     * Lays out a decimal answer as 10 rows, or 11 when decimalAllowed is set, with one bubble per
     * digit column in each row. It can also add a leading row holding only the sign bubble.
     * Bitmaps are read row-major as row * digits + column, and the sign bubble is the last bitmap.
     * With 3 digits, row 4 shows bitmaps 12, 13 and 14.
     */
    public final void buildDecimalViews(Context context, AnswerValue answerValue, SheetTemplate2 sheetTemplate2, BubblePointCalculator bubblePointCalculator, Bitmap bitmap) {
        LinearLayout linearLayout;
        LinearLayout.LayoutParams layoutParams;
        int j;
        FlexboxLayout.LayoutParams layoutParamsFlex;
        FlexboxLayout flexboxLayout;
        ImageView imageView;

        DecimalOptionPayload decimalOptionPayload = BitmapConverter.toDecimalPayload(answerValue.getPayload());
        Bitmap[] optionBitmaps = cropBubbleBitmaps(answerValue, sheetTemplate2, bubblePointCalculator, bitmap);

        int padPx = dpToPx(8, context);
        int bubbleSizePx = dpToPx(bubbleSizeDp, context);


        // BUild views
        int numberOfOptions = 10;

        // The extra row means the grid needs 11 * digits bitmaps instead of 10 * digits, and any
        // sign bubble comes after them.
        if(decimalOptionPayload.decimalAllowed)
            numberOfOptions = 11;

        int numberOfDigits = decimalOptionPayload.digits;

        // For negative sign options
        if(decimalOptionPayload.hasNegetive) {
            // The sign row uses the same blank label cell and flexbox as the grid rows, but holds
            // only the last bitmap. It is added before the loop, so it appears above the digit
            // rows.
            linearLayout = new LinearLayout(context);

            // The label cell is bubbleWidthDp wide and bubbleSizeDp tall.
            int bubbleWidth = dpToPx(bubbleWidthDp, context);
            layoutParams = new LinearLayout.LayoutParams(bubbleWidth, bubbleSizePx);
            layoutParams.setMargins(padPx, padPx, padPx, padPx);
            // Add empty view for option number
            linearLayout.addView(new ImageView(context), layoutParams);

            flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection.ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            layoutParamsFlex = new FlexboxLayout.LayoutParams(bubbleSizePx, bubbleSizePx);
            layoutParamsFlex.setMargins(padPx, padPx, padPx, padPx);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(optionBitmaps[optionBitmaps.length - 1]);
            flexboxLayout.addView(imageView, layoutParamsFlex);
            // Zero base width with weight 1 lets the flexbox take whatever width the fixed label
            // cell leaves. Bubbles that do not fit in that width wrap onto further lines.
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            linearLayout.addView(flexboxLayout, layoutParams);
            optionViews.add(linearLayout);
        }

        for (int row = 0; row < numberOfOptions; row++) {
            linearLayout = new LinearLayout(context);

            int bubbleWidth = dpToPx(bubbleWidthDp, context);
            layoutParams = new LinearLayout.LayoutParams(bubbleWidth, bubbleSizePx);
            layoutParams.setMargins(padPx, padPx, padPx, padPx);
            // Add empty view for option number
            linearLayout.addView(new ImageView(context), layoutParams);

            // Add bubbles in flex box
            flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection.ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            // One LayoutParams object is shared by every bubble in the row. Each bubble is a
            // bubbleSizePx square with 8 dp margins on all sides.
            layoutParamsFlex = new FlexboxLayout.LayoutParams(bubbleSizePx, bubbleSizePx);
            layoutParamsFlex.setMargins(padPx, padPx, padPx, padPx);
            for (j = 0; j < numberOfDigits; j++) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(optionBitmaps[row * numberOfDigits + j]);
                flexboxLayout.addView(imageView, layoutParamsFlex);
            }
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            linearLayout.addView(flexboxLayout, layoutParams);
            optionViews.add(linearLayout);
        }
    }

    /**
     * Lays out a numerical answer in lines of five bubble cells. Each of the 10 option values gets
     * linesPerValue lines, and cells past the digit count stay as empty ImageViews so the columns
     * line up. Bitmaps are read as value * digits + column. An optional first line shows the sign
     * bubble, which is the last bitmap.
     */
    public final void buildNumericalViews(Context context, AnswerValue answerValue, SheetTemplate2 sheetTemplate2, BubblePointCalculator bubblePointCalculator, Bitmap bitmap) {

        NumericalOptionPayload numericalOptionPayload = BitmapConverter.toNumericalPayload(answerValue.getPayload());
        Bitmap[] optionBitmaps = cropBubbleBitmaps(answerValue, sheetTemplate2, bubblePointCalculator, bitmap);

        // Width for each cell
        LinearLayout.LayoutParams linearLayoutParamsWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        // This single LayoutParams object is reused for every cell of every line. Each cell has
        // zero base width, weight 1 and a 16 dp right margin.
        linearLayoutParamsWeight.rightMargin = dpToPx(16, context);
        linearLayoutParamsWeight.weight = 1f;

        int padPx = dpToPx(8, context);

        // For negative sign options
        LinearLayout linearLayout ;
        if(numericalOptionPayload.hasNegetive) {
            linearLayout = new LinearLayout(context);

            // Add empty view for option number
            // The blank first cell has the same weight as the bubbles, so each line splits into
            // six equal cells.
            linearLayout.addView(new ImageView(context), linearLayoutParamsWeight);

            ImageView imageView;
            int i ;
            for (i = 0; i < 5; i++) {
                imageView = new ImageView(context);

                // Only the cell with i == 1, the second bubble cell, gets the sign bitmap. The
                // other four cells are empty placeholders that keep it in line with the digit
                // columns below.
                if(i == 1) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setAdjustViewBounds(true);
                    imageView.setImageBitmap(optionBitmaps[optionBitmaps.length - 1]);
                }
                linearLayout.addView(imageView, linearLayoutParamsWeight);
            }

            linearLayout.setPadding(padPx,padPx, padPx,padPx);

            optionViews.add(linearLayout);
        }

        int linesPerValue = (numericalOptionPayload.digits - 1) / 5 + 1;

        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < linesPerValue; j++) {
                linearLayout = new LinearLayout(context);

                // Add empty view for option number
                linearLayout.addView(new ImageView(context), linearLayoutParamsWeight);

                int k;
                ImageView imageView;
                boolean isOptionValid ;
                for (k = 0; k < 5; k++) {
                    imageView = new ImageView(context);
                    // This check stops a partly filled last line from reading into the next
                    // value's bitmaps.
                    isOptionValid = (j * 5 + k) < numericalOptionPayload.digits;

                    if(isOptionValid) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setAdjustViewBounds(true);
                        imageView.setImageBitmap(optionBitmaps[i * numericalOptionPayload.digits + j * 5 + k]);
                    }
                    linearLayout.addView(imageView, linearLayoutParamsWeight);
                }

                linearLayout.setPadding(padPx,padPx, padPx,padPx);

                optionViews.add(linearLayout);
            }
        }
    }

    /**
     * Lays out a matrix answer as one row per primary option, each holding secondaryOptions
     * bubbles in a wrapping flexbox. Bitmaps are read row-major as row * secondaryOptions +
     * column, so row 2 of a 4 x 5 grid shows bitmaps 10 to 14.
     */
    public final void buildMatrixViews(Context context, AnswerValue answerValue, SheetTemplate2 sheetTemplate2, BubblePointCalculator bubblePointCalculator, Bitmap bitmap) {
        int padPx = dpToPx(8, context);
        int bubbleSizePx = dpToPx(bubbleSizeDp, context);

        int numberOfOptions = 4;
        int numberOfSubOptions = 5;
        LinearLayout linearLayout;
        LinearLayout.LayoutParams layoutParams;
        int j;
        FlexboxLayout.LayoutParams layoutParamsFlex;
        FlexboxLayout flexboxLayout;
        ImageView imageView;

        MatrixOptionPayload optionPayload= BitmapConverter.toMatrixPayload(answerValue.getPayload());
        // When the payload does not convert to a matrix payload, the grid keeps its 4 x 5
        // defaults.
        if(optionPayload != null){
            numberOfOptions = optionPayload.primaryOptions;
            numberOfSubOptions = optionPayload.secondaryOptions;
        }
        Bitmap[] optionBitmaps = cropBubbleBitmaps(answerValue, sheetTemplate2, bubblePointCalculator, bitmap);

        for (int row = 0; row < numberOfOptions; row++) {
            linearLayout = new LinearLayout(context);

            int bubbleWidth = dpToPx(bubbleWidthDp, context);
            layoutParams = new LinearLayout.LayoutParams(bubbleWidth, bubbleSizePx);
            layoutParams.setMargins(padPx, padPx, padPx, padPx);
            // Add empty view for option number
            linearLayout.addView(new ImageView(context), layoutParams);

            // Add bubbles in flex box
            flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection.ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            layoutParamsFlex = new FlexboxLayout.LayoutParams(bubbleSizePx, bubbleSizePx);
            layoutParamsFlex.setMargins(padPx, padPx, padPx, padPx);
            for (j = 0; j < numberOfSubOptions; j++) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(optionBitmaps[row * numberOfSubOptions + j]);
                flexboxLayout.addView(imageView, layoutParamsFlex);
            }
            layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            linearLayout.addView(flexboxLayout, layoutParams);
            optionViews.add(linearLayout);
        }
    }

    /**
     * Builds an unsigned single-digit numerical answer directly as two lines of five weighted
     * cells. Signed or multi-digit answers go to buildNumericalViews instead. A null payload also
     * takes the two-line path.
     */
    public final void buildSmallNumericalViews(Context context, AnswerValue answerValue, SheetTemplate2 sheetTemplate2, BubblePointCalculator bubblePointCalculator, Bitmap bitmap) {

        NumericalOptionPayload numericalOptionPayload = BitmapConverter.toNumericalPayload(answerValue.getPayload());

        // If there are more digits or negative
        if(numericalOptionPayload != null && (numericalOptionPayload.hasNegetive || numericalOptionPayload.digits > 1)){
            // The return keeps the two-line layout from being appended after the full numerical
            // layout.
            buildNumericalViews(context, answerValue, sheetTemplate2, bubblePointCalculator, bitmap);
            return;
        }

        Bitmap[] optionBitmaps = cropBubbleBitmaps(answerValue, sheetTemplate2, bubblePointCalculator, bitmap);

        // Width for each cell
        LinearLayout.LayoutParams linearLayoutParamsWeight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayoutParamsWeight.rightMargin = dpToPx(16, context);
        linearLayoutParamsWeight.weight = 1f;

        int padPx = dpToPx(8, context);

        LinearLayout linearLayout ;

        // Two rows of five bubbles for a single digit
        for (int i = 0; i < 2; i++) {
            linearLayout = new LinearLayout(context);

            // Add empty view for option number
            linearLayout.addView(new ImageView(context), linearLayoutParamsWeight);

            int k;
            ImageView imageView;
            for (k = 0; k < 5; k++) {
                imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(optionBitmaps[i * 5 + k]);
                linearLayout.addView(imageView, linearLayoutParamsWeight);
            }

            linearLayout.setPadding(padPx,padPx, padPx,padPx);

            optionViews.add(linearLayout);
        }
    }

    /**
     * Puts every cropped bubble, in option-point order, into one wrapping flexbox after a blank
     * label cell, adding exactly one row to optionViews. The bubble count comes from the option
     * points, so this method needs no per-type count.
     */
    public final void buildSingleRowViews(Context context,
                                     AnswerValue answerValue,
                                     SheetTemplate2 sheetTemplate2,
                                     BubblePointCalculator bubblePointCalculator,
                                     Bitmap bitmap) {

        Bitmap[] optionBitmaps = cropBubbleBitmaps(answerValue, sheetTemplate2, bubblePointCalculator, bitmap);

        int padPx = dpToPx(8, context);
        int bubbleSizePx = dpToPx(bubbleSizeDp, context);

        LinearLayout linearLayout = new LinearLayout(context);

        int bubbleWidth = dpToPx(bubbleWidthDp, context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bubbleWidth, bubbleSizePx);
        layoutParams.setMargins(padPx, padPx, padPx, padPx);
        // Add empty view for option number
        linearLayout.addView(new ImageView(context), layoutParams);

        // Add bubbles in flex box
        FlexboxLayout flexboxLayout = new FlexboxLayout(context);
        flexboxLayout.setFlexDirection(FlexDirection.ROW);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);

        FlexboxLayout.LayoutParams layoutParamsFlex = new FlexboxLayout.LayoutParams(bubbleSizePx, bubbleSizePx);
        layoutParamsFlex.setMargins(padPx, padPx, padPx, padPx);

        for (int i = 0; i < optionBitmaps.length; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setAdjustViewBounds(true);
            imageView.setImageBitmap(optionBitmaps[i]);
            flexboxLayout.addView(imageView, layoutParamsFlex);
        }
        layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        linearLayout.addView(flexboxLayout, layoutParams);
        optionViews.add(linearLayout);
    }


    /**
     * Multiplies by display density and truncates toward zero. For example, 32 dp at density 2.75
     * gives 88 px, and 8 dp at density 1.33 gives 10.64, which becomes 10 px.
     */
    public final int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Looks up the template's answer option by the answer's question number. It then asks the
     * calculator for that option's centre points, passing column 0's width in bubbles, and cuts a
     * square around each point. The bubble size is cast to int before doubling, so a size of 11.7
     * gives a 22 px square, and a centre at (100.9, 50.2) crops from (89, 39). Bitmap.createBitmap
     * throws IllegalArgumentException when a square reaches outside the image.
     */
    public final Bitmap[] cropBubbleBitmaps(AnswerValue answerValue, SheetTemplate2 sheetTemplate2, BubblePointCalculator bubblePointCalculator, Bitmap imageBitmap) {
        int bubbleSize = (int) bubblePointCalculator.getSheetDimension().getBubbleSize() * 2;
        AnswerOption answerOption = sheetTemplate2.getAnswerOptions().get(answerValue.getQuestionNumber());
        Point2Double[] optionPoints = bubblePointCalculator.getOptionPoints(answerOption, sheetTemplate2.getColumnWidthInBubbles(0));
        Bitmap[] bitmaps = new Bitmap[optionPoints.length];
        for (int i = 0; i < optionPoints.length; i++) {
            Point2Double point2Double = optionPoints[i];
            bitmaps[i] = Bitmap.createBitmap(imageBitmap, (int) point2Double.x - (bubbleSize / 2), (int) point2Double.y - (bubbleSize / 2), bubbleSize, bubbleSize);
        }
        return bitmaps;
    }


    /**
     * Returns the list itself, so changes the caller makes also change this builder's rows.
     */
    public ArrayList getOptionViews() {
        return optionViews;
    }
}
