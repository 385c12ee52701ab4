package unnamed;

/**
 * Told how many reads of the same sheet ResultCollector holds so far.
 */
public interface ResultCountListener {
    void onResultCountChanged(int count);
}
