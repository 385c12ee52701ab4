package unnamed;

/**
 * Build-time facts about the app.
 */
public class AppConfig {
    public static final int versionCode = 20;
}
