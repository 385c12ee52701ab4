package unnamed;

/**
 * Receives what a filter dialog applies (an ExamFilterDto for the exam list).
 */
public interface FilterCallback {
    void onFilterResult(Object result);
}
