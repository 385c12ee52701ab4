// Stand-in for Firebase Auth's GetTokenResult (plain stand-in, not the real library): the result of
// FirebaseUser.getIdToken.
package unnamed;

public class AuthTokenResult {
    private final String token;

    public AuthTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
