// Stand-in for Firebase Auth's AuthCredential (plain stand-in, not the real library): a Google credential.
package unnamed;

public class LoginCredential {
    private final String idToken;

    LoginCredential(String idToken) {
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }
}
