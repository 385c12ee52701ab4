package unnamed;

/**
 * Addresses of the help material the scanner screens open.
 */
public class HelpLinks {
    /** The video that shows how to scan a sheet so its markers are found. */
    public static String videoUrl = "https://site.example/help/scan-sheet-video";
}
