/*
 * Builds a UrlRequestSender from EmailData and an API client for the app's base URL, then waits
 * until its callback fires.
 */
package unnamed;

import static org.junit.Assert.assertNull;

import android.content.Context;

import com.alveto.evalbeestudent.HomeTestSupport;
import com.alveto.evalbeestudent.clients.dataModels.EmailData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The contact query: a query the server refuses reaches the listener as null. */
@RunWith(RobolectricTestRunner.class)
public class QueryRequestTest {

    @Test
    public void aRefusedQueryDeliversNull() {
        StubServer.ensureStarted();
        Context context = RuntimeEnvironment.getApplication();
        // One-element arrays let the lambda store results that the test reads afterwards.
        boolean[] answered = new boolean[1];
        // Starts as a non-null marker so assertNull proves the callback really delivered null,
        // while answered separates not yet called from called with null.
        Object[] failed = {"unset"};
        new UrlRequestSender(new EmailData(HomeTestSupport.STUDENT, "Report", null, "IN"),
                new ApiClientBuilder(context, AppUtils.getBaseUrl()).build(), result -> {
            failed[0] = result;
            answered[0] = true;
        });
        HomeTestSupport.waitUntil(() -> answered[0]);
        assertNull(failed[0]);
    }
}
