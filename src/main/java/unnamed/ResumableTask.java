/*
 * Coroutine that also acts as a DeferredResult. The true passed to the base constructor links it
 * to its parent job, and getCompleted returns the completed value the base coroutine holds.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

public class ResumableTask extends AbstractCoroutine implements DeferredResult {
    public ResumableTask(CoroutineContext coroutineContext, boolean active) {
        super(coroutineContext, true, active);
    }

    @Override
    public Object getCompleted() {
        return getCompletedInternal$kotlinx_coroutines_core();
    }
}
