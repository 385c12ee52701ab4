package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Continuation that can be resumed with a value or an exception and notified on cancellation.
 */
public interface CancellableContinuation extends Continuation {
    boolean isActive();

    /**
     * The token returned here is what completeResume expects next.
     */
    Object tryResume(Object value, Object idempotent, CancellationHandler onCancellation);

    /**
     * Also returns a token, for completeResume.
     */
    Object tryResumeWithException(Throwable exception);

    void completeResume(Object token, CancellationHandler handler);

    void invokeOnCancellation(CancellationHandler handler);

    void resume(Object value);

    void dispatchResume(CoroutineDispatcher dispatcher, Object value);

    void dispatchException(CoroutineDispatcher dispatcher, Throwable throwable);
}
