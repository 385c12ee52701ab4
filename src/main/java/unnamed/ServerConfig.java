package unnamed;

/**
 * Where the app's backend is. The host (with its port) comes from the system property "app.api.host", which
 * points at the server on this machine; without it, localhost's port 8443.
 */
public class ServerConfig {
    public static String getHost() {
        return System.getProperty("app.api.host", "localhost:8443");
    }

    /** The backend's host name alone, for the services that add a port of their own. */
    public static String getServerHost() {
        return System.getProperty("app.server.host", "localhost");
    }
}
