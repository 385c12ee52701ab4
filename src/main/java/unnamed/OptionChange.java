package unnamed;

/**
 * A change made on an answer row: the question, whether it is a decimal answer, the cells now
 * marked, and for a decimal range its JSON and the payload.
 */
public class OptionChange {
    public int questionNo;
    public boolean isDecimal;
    public boolean[] markedOptions;
    public String markedPayload;
    public String payload;

    public OptionChange(int questionNo, boolean isDecimal, boolean[] markedOptions, String markedPayload, String payload) {
        this.questionNo = questionNo;
        this.isDecimal = isDecimal;
        this.markedOptions = markedOptions;
        this.markedPayload = markedPayload;
        this.payload = payload;
    }
}
