package unnamed;

import com.alveto.evalbeestudent.scanner.models.ResultItem;

import java.util.ArrayList;

/**
 * The pages of a several-page sheet scanned so far, in page order: each page's result, markers and
 * image, the highest roll number read and the sheet's page count.
 */
public class MultiPageScanState {
    public static ArrayList<ResultItem> resultItems = new ArrayList<>();
    public static ArrayList dimensions = new ArrayList();
    public static ArrayList bitmaps = new ArrayList();
    public static long rollNumber = 0;
    public static int pageCount = 0;

    public static void clear() {
        resultItems = new ArrayList<>();
        dimensions = new ArrayList();
        bitmaps = new ArrayList();
        rollNumber = 0;
        pageCount = 0;
    }
}
