package unnamed;

import android.graphics.Bitmap;

import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;

/**
 * The last page the scanner read, for the checked-sheet screen: its result, the markers found on
 * it and the captured image.
 */
public class ScanResultHolder {
    public static ResultItem resultItem;
    public static SheetDimension sheetDimension;
    public static Bitmap capturedBitmap;

    public static void clear() {
        resultItem = null;
        sheetDimension = null;
        capturedBitmap = null;
    }
}
