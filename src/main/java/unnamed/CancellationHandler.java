package unnamed;

/**
 * Told when a CancellableContinuation is cancelled; cause may be null.
 */
public interface CancellationHandler {
    void invoke(Throwable cause);
}
