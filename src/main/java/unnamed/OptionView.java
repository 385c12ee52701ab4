package unnamed;

import android.content.Context;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One tappable cell of an answer row: it knows the question it belongs to and its position
 * (sub-index) among that question's cells.
 */
public class OptionView extends AppCompatTextView {
    private int questionNo;
    private int subIndex;

    public OptionView(Context context) {
        super(context);
    }

    public int getQuestionNo() {
        return questionNo;
    }

    public void setQuestionNo(int questionNo) {
        this.questionNo = questionNo;
    }

    public int getSubIndex() {
        return subIndex;
    }

    public void setSubIndex(int subIndex) {
        this.subIndex = subIndex;
    }
}
