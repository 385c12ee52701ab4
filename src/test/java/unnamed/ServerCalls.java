package unnamed;



import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;

/**
 * Test support: the stub server, a signed-in student, and waiting for a request's callback while the main looper
 * (where volley and the auth stand-in deliver) runs.
 */
final class ServerCalls {
    static final String STUDENT = "asha@student.example";

    /** One request outcome as the ResultCallback reported it. */
    static final class Outcome implements ResultCallback {
        volatile boolean done;
        boolean success;
        int status;
        Object data;

        @Override
        public void onResult(boolean success, int status, Object data) {
            this.success = success;
            this.status = status;
            this.data = data;
            this.done = true;
        }

        @SuppressWarnings("unchecked")
        <T> T await() {
            ServerCalls.await(() -> done);
            return (T) data;
        }
    }

    interface Condition {
        boolean met();
    }

    private ServerCalls() {
    }

    static void freshServer() {
        stubserver.StubServer.ensureStarted();
        stubserver.StubServer.reset();
    }

    /** Signs in as the OTP flow ends: with the custom token the server hands out for the address. */
    static void signIn(String email) {
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken(email));
        await(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
    }

    static void await(Condition condition) {
        com.alveto.evalbeestudent.HomeTestSupport.waitUntil(condition::met);
    }
}
