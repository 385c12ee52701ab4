package unnamed;

/**
 * A single-result listener: dialogs, request senders and tasks report their outcome through it.
 */
public interface Callback {
    void onResult(Object result);
}
