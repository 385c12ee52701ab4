package unnamed;

/**
 * A result computed later. getCompleted returns it once the computation has completed.
 */
public interface DeferredResult {
    Object getCompleted();
}
