/*
 * Builds the tappable answer-bubble rows for one question of a scanned sheet and reports each edit
 * to a listener. The constructor picks a row builder from the key's type. Each builder adds one or
 * more horizontal rows to rows, each a fixed-width question label followed by a wrapping flexbox
 * of option cells, and stores the cells in optionViews indexed by each cell's sub-index.
 * markedStates uses the same indexing: a tap flips one entry, repaints the cells through
 * applyMarks and passes the array to the listener. For decimal keys, addDecimalRow instead builds
 * two bound inputs when initializing is false, and a valid pair typed into them is sent out as a
 * JSON range.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.DecimalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.DecimalRange;
import com.alveto.evalbeestudent.scanner.models.LabelProfile;
import com.alveto.evalbeestudent.scanner.models.MatrixOptionPayload;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;

import java.util.ArrayList;

import unnamed.AnswerSorter;
import unnamed.AppUtils;
import unnamed.BitmapConverter;
import unnamed.OptionChange;
import unnamed.OptionView;

/**
 * Nothing here attaches the rows to a parent; callers read getRows() after construction and add
 * each row to their own container.
 */
public class AnswerOptionGrid {
    public AnswerOptionKey key;
    /**
     * May be null; every send checks it first.
     */
    public OnOptionChangeListener listener;
    public Context context;
    /**
     * One flag per cell, in optionViews order. applyMarks only paints when both arrays have equal
     * length, so the key's marked values must count the same cells the builder creates, e.g. 4 for
     * a four-label choice row or 20 for a default 4x5 matrix.
     */
    public boolean[] markedStates;
    /**
     * Set by the builder that ran; it stays null for the range-input layout, which makes
     * applyMarks do nothing.
     */
    public OptionView[] optionViews;
    public AnswerOption option;
    /**
     * One entry per on-screen row: matrix and numeric questions add several, choice and true/false
     * questions add one.
     */
    public ArrayList<LinearLayout> rows = new ArrayList<>();

    public LabelProfile profile;
    /**
     * Created only by the range layout: index 0 holds the lower bound, index 1 the upper.
     */
    public EditText rangeInputs[];

    /**
     * addDecimalRow checks this flag to choose the digit-bubble grid over the range inputs.
     */
    public boolean initializing = false;

    /**
     * Converted to pixels with AppUtils.dpToPx each time a row is built, so changing these after
     * construction does not resize rows already built.
     */
    public int optionSize = 32; // in dp
    public int labelWidth = 40; // in dp

    public AnswerOptionGrid(Context context, AnswerValue answerValue , AnswerOption option , OnOptionChangeListener listener, LabelProfile profile) {
        this.context = context;
        this.key = new AnswerOptionKey(answerValue);
        this.listener = listener;
        this.option = option;
        this.profile = profile;
        // Must come before buildRow, since a DECIMAL key reads this flag to pick its layout.
        initializing = true;
        markedStates = AnswerSorter.copyOf(this.key.getMarkedValues());
        // clickListener is assigned by a field initializer, which runs before the constructor
        // body, so it is already set here even though it is declared below.
        buildRow(this.context, this.key, option, this.clickListener, this.profile);
        // Paints the stored marks onto the freshly built cells; if the counts differ, nothing is
        // painted.
        applyMarks(optionViews, markedStates);
    }
    



    /**
     * Each cell carries its own sub-index, so one listener serves every cell. For a matrix with 5
     * columns, a tap at row 1, column 2 has subIndex 7 and flips markedStates[7]. Several cells
     * can be marked at once, because a tap never clears the others.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            OptionView optionView = (OptionView) v;
            int questionNo = optionView.getQuestionNo();
            int subIndex = optionView.getSubIndex();
            markedStates[subIndex] = !markedStates[subIndex];
            applyMarks(optionViews, markedStates);
            if (listener != null) {
                // The change carries the question number stored on the tapped cell and no range.
                listener.onOptionChanged(new OptionChange(questionNo, false, markedStates, null, null));
            }
        }
    };

    private void buildRow(Context context, AnswerOptionKey key, AnswerOption option, View.OnClickListener clickListener
            , LabelProfile profile) {
        // All six multiple-choice sizes share addChoiceRow because the cell count comes from the
        // label profile, not from the type. A type not listed here builds nothing, leaving
        // optionViews null and rows empty.
        switch (key.getType()) {
            case FOUROPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
            case FIVEOPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
            case THREEOPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
            case TRUEORFALSE:
                addTrueFalseRow(context, key, clickListener,this.profile);
                break;
            case MATRIX:
                addMatrixRow(context, key, clickListener, this.profile);
                break;
            case DECIMAL:
                addDecimalRow(context, key, clickListener, this.profile);
                break;
            case SIXOPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
            case EIGHTOPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
            case TENOPTION:
                addChoiceRow(context, key, clickListener,this.profile);
                break;
        }
    }


    private void addChoiceRow(Context context, AnswerOptionKey key, View.OnClickListener clickListener, LabelProfile profile) {

        // An 8dp margin on every side puts neighbouring cells 16dp apart.
        int optionSep = AppUtils.dpToPx(8, context);
        int optionSize = AppUtils.dpToPx(this.optionSize, context);

        LinearLayout linearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(optionSize, optionSize);
        buttonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

        int labelSize = AppUtils.dpToPx(labelWidth,context);
        // The label has a fixed width and the same height as a cell, so it lines up with the first
        // line of cells.
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
        labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);

        OptionView label = new OptionView(context);
        label.setText("" + key.getQuestionNumber());
        label.setTextColor(Color.BLACK);
        linearLayout.addView(label, labelParams);
        label.setGravity(Gravity.CENTER);
        FlexboxLayout flexboxLayout = new FlexboxLayout(context);
        flexboxLayout.setFlexDirection(FlexDirection .ROW);
        flexboxLayout.setFlexWrap(FlexWrap.WRAP);

        FlexboxLayout.LayoutParams gridButtonParams = new FlexboxLayout.LayoutParams(optionSize, optionSize);
        gridButtonParams.setMargins(optionSep, optionSep, optionSep, optionSep);
        // The profile decides how many cells the row gets; the array length drives both the loop
        // and the size of optionViews.
        String []options = profile.getOptionLabels(key);
        OptionView[] buttons = new OptionView[options.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new OptionView(context);
            buttons[i].setQuestionNo(key.getQuestionNumber());
            // Sub-index i ties this cell to markedStates[i].
            buttons[i].setSubIndex(i);
            buttons[i].setOnClickListener(clickListener);
            buttons[i].setText(options[i]);
            buttons[i].setGravity(Gravity.CENTER);
            flexboxLayout.addView(buttons[i], gridButtonParams);

        }
        // Zero width with weight 1 lets the flexbox take all the space left after the label; cells
        // wrap onto further lines when that space runs out.
        LinearLayout.LayoutParams flexBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        flexBoxParams.weight = 1;
        linearLayout.addView(flexboxLayout, flexBoxParams);
        rows.add(linearLayout);
        optionViews = buttons;
    }


    private void addTrueFalseRow(Context context, AnswerOptionKey key, View.OnClickListener clickListener , LabelProfile profile) {
        LinearLayout linearLayout = new LinearLayout(context);

        int optionSep = AppUtils.dpToPx(8, context);
        int optionSize = AppUtils.dpToPx(this.optionSize, context);

        // Exactly two answer cells: index 0 and index 1 take the first two true/false labels.
        OptionView[] buttons = new OptionView[2];

        OptionView label = new OptionView(context);
        label.setText("" + key.getQuestionNumber());
        label.setTextColor(Color.BLACK);
        // A wrap_content width with weight 2 on all three cells (two answers plus the trailing
        // blank) splits the leftover width equally among them.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, optionSize);
        buttonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

        int labelSize = AppUtils.dpToPx(labelWidth,context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
        labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);

        buttonParams.weight = 2;
        linearLayout.addView(label, labelParams);
        label.setGravity(Gravity.CENTER);

        for (int i = 0; i < 2; i++) {
            buttons[i] = new OptionView(context);
            buttons[i].setQuestionNo(key.getQuestionNumber());
            buttons[i].setSubIndex(i);
            buttons[i].setOnClickListener(clickListener);
            // Fetched on every pass, but only entries 0 and 1 are read.
            String[] options = profile.getTrueOrFalseLabel();
            buttons[i].setText(options[i]);
            buttons[i].setGravity(Gravity.CENTER);
            linearLayout.addView(buttons[i], buttonParams);
        }
        // Empty trailing cell keeps the row aligned with the other option rows
        linearLayout.addView(new OptionView(context), buttonParams);
        rows.add(linearLayout);
        // The blank trailing cell is left out of optionViews, so markedStates needs exactly two
        // entries.
        optionViews = buttons;
    }
    private void addMatrixRow(Context context, AnswerOptionKey key, View.OnClickListener clickListener , LabelProfile profile) {
        int optionSep = AppUtils.dpToPx(8, context);
        int optionSize = AppUtils.dpToPx(this.optionSize, context);

        // A null payload falls back to 4 primary rows of 5 secondary cells.
        MatrixOptionPayload matrixOptionPayload = BitmapConverter.toMatrixPayload(key.getPayload());
        int primary = 4;
        int secondary = 5;
        if(matrixOptionPayload!= null){
            primary = matrixOptionPayload.primaryOptions;
            secondary = matrixOptionPayload.secondaryOptions;
        }

        // Flattened row-major: primary row i and secondary column j sit at i*secondary+j, so in a
        // 4x5 grid the last cell is index 19.
        OptionView[] buttons = new OptionView[primary*secondary];

        // Needs at least as many primary labels as rows and as many secondary labels as columns.
        String[] primaryLabels = profile.getMatrixPrimary();
        String[] secondaryLabels = profile.getMatrixSecondary();

        for (int i = 0; i < primary; i++) {

            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(optionSize, optionSize);
            buttonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            int labelSize = AppUtils.dpToPx(labelWidth,context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
            labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            OptionView label = new OptionView(context);
            // Each row label is the question number followed by that row's primary label.
            label.setText(key.getQuestionNumber() + primaryLabels[i]);
            label.setTextColor(Color.BLACK);
            linearLayout.addView(label, labelParams);
            label.setGravity(Gravity.CENTER);

            FlexboxLayout flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection .ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            FlexboxLayout.LayoutParams gridButtonParams = new FlexboxLayout.LayoutParams(optionSize, optionSize);
            gridButtonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            for (int j = 0; j < secondary; j++) {
                int index = i*secondary+j;
                buttons[index] = new OptionView(context);
                buttons[index].setQuestionNo(key.getQuestionNumber());
                buttons[index].setSubIndex(index);
                buttons[index].setOnClickListener(clickListener);
                buttons[index].setText(secondaryLabels[j]);
                buttons[index].setGravity(Gravity.CENTER);
                flexboxLayout.addView(buttons[index], gridButtonParams);

            }
            LinearLayout.LayoutParams flexBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            flexBoxParams.weight = 1;
            linearLayout.addView(flexboxLayout, flexBoxParams);

            rows.add(linearLayout);
        }
        optionViews = buttons;
    }

    private void addDecimalRow(Context context, AnswerOptionKey key, View.OnClickListener clickListener , LabelProfile profile) {

        // While initializing is set, DECIMAL keys get the digit-bubble grid; the range-input
        // layout below is built only when the flag is false.
        if(this.initializing){
            addNumericRow(context, key, clickListener, profile);
            return;
        }

        int optionSep = AppUtils.dpToPx(8, context);
        int optionSize = AppUtils.dpToPx(this.optionSize, context);
        int labelSize = AppUtils.dpToPx(labelWidth,context);

        // Two rows: k=0 is the lower bound (">="), k=1 the upper bound ("<="). Only the first
        // row's label shows the question number.
        rangeInputs = new EditText[2];

        for(int k=0;k<2;k++) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
            labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            OptionView label = new OptionView(context);
            if(k==0)
                label.setText("" + key.getQuestionNumber());
            else
                label.setText("");
            label.setTextColor(Color.BLACK);
            linearLayout.addView(label, labelParams);
            label.setGravity(Gravity.CENTER);

            FlexboxLayout flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection .ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            FlexboxLayout.LayoutParams gridButtonParams = new FlexboxLayout.LayoutParams(optionSize, optionSize);
            gridButtonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            if(k==0)
                textView.setText(">=");
            else
                textView.setText("<=");
            flexboxLayout.addView(textView, gridButtonParams);

            // Each input is four cells wide.
            FlexboxLayout.LayoutParams gridInputParams = new FlexboxLayout.LayoutParams(optionSize*4, ViewGroup.LayoutParams.WRAP_CONTENT);
            gridInputParams.setMargins(optionSep, optionSep, optionSep, optionSep);
            rangeInputs[k] = new EditText(context);
            // onTextChanged fires on every keystroke, so the pair is revalidated, and possibly
            // sent, each time either input changes.
            rangeInputs[k].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    onRangeEdited();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Signed decimal keyboard input; a lone "-" or "." can still be typed, and it then
            // fails parsing in getDecimalRange.
            rangeInputs[k].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            rangeInputs[k].setGravity(Gravity.CENTER);
            // Caps each entry at 10 characters.
            rangeInputs[k].setFilters(new InputFilter[] { new InputFilter.LengthFilter(10)});

            flexboxLayout.addView(rangeInputs[k], gridInputParams);

            LinearLayout.LayoutParams flexBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            flexBoxParams.weight = 1;
            linearLayout.addView(flexboxLayout, flexBoxParams);

            rows.add(linearLayout);

        }
    }

    /**
     * Sends only when getDecimalRange returns a value; partial or invalid input leaves error
     * markers on the inputs and sends nothing.
     */
    private void onRangeEdited() {
        String range = getDecimalRange();
        if(range!=null){
            if(this.listener!=null){
                this.listener.onOptionChanged(new OptionChange(option.questionNumber,false,null,range,null));
            }
        }
    }

    private void addNumericRow(Context context, AnswerOptionKey key, View.OnClickListener clickListener , LabelProfile profile) {

        int optionSep = AppUtils.dpToPx(8, context);
        int optionSize = AppUtils.dpToPx(this.optionSize, context);

        // Each row holds one symbol and each column one digit position, so digits sets the column
        // count.
        DecimalOptionPayload payload = BitmapConverter.toDecimalPayload(key.getPayload());
        // Ten digit rows, plus one more row for the point when decimals are allowed.
        int noOfOptions = 10;
        if(payload.decimalAllowed)
            noOfOptions += 1;
        int optionsPerRow = payload.digits;

        // Example: 3 digits with both the point and the minus allowed gives 11 rows × 3 = 33 digit
        // cells plus 1 minus cell = 34, and the minus cell takes index 33.
        int buttonCount = noOfOptions * optionsPerRow;
        if(payload.hasNegetive)
            buttonCount += 1;
        OptionView[] buttons = new OptionView[buttonCount];

        // The minus row is added to rows first, so it shows above the digit rows, yet its cell is
        // stored at the last index so that digit cells start at 0.
        if(payload.hasNegetive) {
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(optionSize, optionSize);
            buttonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            int labelSize = AppUtils.dpToPx(labelWidth,context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
            labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);
            // A blank label cell keeps the minus aligned with the digit columns.
            linearLayout.addView(new OptionView(context), labelParams);

            FlexboxLayout flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection .ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            FlexboxLayout.LayoutParams gridButtonParams = new FlexboxLayout.LayoutParams(optionSize, optionSize);
            gridButtonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            OptionView button = new OptionView(context);
            button.setText("-");
            button.setTextColor(Color.BLACK);
            button.setGravity(Gravity.CENTER);
            button.setSubIndex(buttonCount-1);
            button.setOnClickListener(clickListener);
            button.setQuestionNo(key.getQuestionNumber());
            buttons[buttonCount-1] = button;
            flexboxLayout.addView(button, gridButtonParams);
            LinearLayout.LayoutParams flexBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            flexBoxParams.weight = 1;
            linearLayout.addView(flexboxLayout, flexBoxParams);

            rows.add(linearLayout);
        }

        // When the point is allowed, the first ten profile labels are copied in behind "."; at
        // least ten labels are needed.
        String[] options = profile.getNumericalOptionLabels();
        String[] labelsWithPoint = new String[noOfOptions];
        // With decimals allowed the point becomes the first option row
        if(payload.decimalAllowed){
            labelsWithPoint[0] = ".";
            for(int k=0;k<10; k++)
                labelsWithPoint[k+1] = options[k];
            options = labelsWithPoint;
        }

        // One row per symbol; row i, column j is stored at i*digits+j. With 3 digits and the point
        // row first, the second column of the first digit row is index 4.
        for (int i = 0; i < options.length; i++) {

            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(optionSize, optionSize);
            buttonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            int labelSize = AppUtils.dpToPx(labelWidth,context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, optionSize);
            labelParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            OptionView label = new OptionView(context);
            // Only the first symbol row shows the question number; the other labels stay blank.
            if(i==0)
                label.setText("" + key.getQuestionNumber());
            label.setTextColor(Color.BLACK);
            linearLayout.addView(label, labelParams);
            label.setGravity(Gravity.CENTER);

            FlexboxLayout flexboxLayout = new FlexboxLayout(context);
            flexboxLayout.setFlexDirection(FlexDirection .ROW);
            flexboxLayout.setFlexWrap(FlexWrap.WRAP);

            FlexboxLayout.LayoutParams gridButtonParams = new FlexboxLayout.LayoutParams(optionSize, optionSize);
            gridButtonParams.setMargins(optionSep, optionSep, optionSep, optionSep);

            for (int j = 0; j < optionsPerRow; j++) {
                int index = i*optionsPerRow+j;
                buttons[index] = new OptionView(context);
                buttons[index].setQuestionNo(key.getQuestionNumber());
                buttons[index].setSubIndex(index);
                buttons[index].setOnClickListener(clickListener);
                // Every cell in a row shows that row's symbol; the column gives the digit
                // position.
                buttons[index].setText(options[i]);
                buttons[index].setGravity(Gravity.CENTER);
                flexboxLayout.addView(buttons[index], gridButtonParams);

            }
            LinearLayout.LayoutParams flexBoxParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            flexBoxParams.weight = 1;
            linearLayout.addView(flexboxLayout, flexBoxParams);

            rows.add(linearLayout);
        }
        optionViews = buttons;
    }

    /**
     * Returns null for any non-DECIMAL key. Otherwise both inputs must be filled, checked in order
     * so only the first empty one gets an error. Both are then parsed, and an upper bound below
     * the lower is rejected. Example: 2.5 and 7 give DecimalRange(2.5, 7.0) serialized by Gson; 5
     * and 3 mark the first input and return null; equal bounds pass.
     */
    public String getDecimalRange() {
        if(key.getType() != AnswerOption.AnswerOptionType.DECIMAL) return null;
        try{
            for(int k=0;k<rangeInputs.length;k++) {
                if(rangeInputs[k].getText().toString().length()<1){
                    rangeInputs[k].setError(this.context.getString(R.string.enter_valid_number));
                    return null;
                }
            }

            // parseDouble throws on text such as "-" or "1.2.3"; the catch then marks both inputs
            // and returns null.
            double left = Double.parseDouble(rangeInputs[0].getText().toString());
            double right = Double.parseDouble(rangeInputs[1].getText().toString());
            if(right<left){
                rangeInputs[0].setError(this.context.getString(R.string.msg_enter_valid_range));
                return null;
            }else{
                // Clearing the errors once the pair is valid removes markers left from earlier
                // keystrokes.
                rangeInputs[0].setError(null);
                rangeInputs[1].setError(null);
            }
            DecimalRange range = new DecimalRange(left,right);
            return new Gson().toJson(range);
        }catch(Exception e){
            rangeInputs[0].setError(this.context.getString(R.string.enter_valid_number));
            rangeInputs[1].setError(this.context.getString(R.string.enter_valid_number));
        }
        return null;
    }

    private void applyMarks(OptionView[] views, boolean[] states) {
        // A missing array or a length mismatch skips painting entirely rather than painting only
        // some of the cells.
        if(views==null || states == null || views.length != states.length) return;
        for (int k = 0; k < views.length; k++) {
            // A marked cell gets the selection drawable with white text; an unmarked cell gets the
            // cell background with black text.
            if (states[k]) {
                views[k].setBackgroundResource(R.drawable.option_select);
                views[k].setTextColor(this.context.getResources().getColor(R.color.colorWhite));
            } else {
                views[k].setBackgroundResource(R.drawable.cellview_background);
                views[k].setTextColor(this.context.getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<LinearLayout> getRows() {
        return rows;
    }

    /**
     * Called once per tap, and once per valid range edit.
     */
    public interface OnOptionChangeListener {
        void onOptionChanged(OptionChange optionChange);
    }
}
