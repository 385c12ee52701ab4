package unnamed;

/**
 * Completion flag that a worker thread polls while an asynchronous callback runs; startTime is when
 * the wait began, so the caller can give up after a timeout.
 */
public class WaitState {
    public volatile boolean done = false;
    public volatile boolean success = false;
    public final long startTime = System.currentTimeMillis();
}
