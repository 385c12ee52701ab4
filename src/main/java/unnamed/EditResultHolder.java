package unnamed;

import com.alveto.evalbeestudent.scanner.models.SheetDimension;

import java.util.ArrayList;

/**
 * Hands the scanned pages to the edit screen: each page as encoded image bytes, and each page's
 * SheetDimension (its markers), in page order.
 */
public class EditResultHolder {
    public static ArrayList<byte[]> pageImageBytes;
    public static ArrayList<SheetDimension> pageMarkers;
}
