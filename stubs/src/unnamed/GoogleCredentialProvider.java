// Stand-in for Firebase Auth's GoogleAuthProvider (plain stand-in, not the real library).
package unnamed;

public final class GoogleCredentialProvider {
    private GoogleCredentialProvider() {
    }

    public static LoginCredential getCredential(String idToken, String accessToken) {
        return new LoginCredential(idToken);
    }
}
