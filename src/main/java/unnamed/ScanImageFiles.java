package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Where page images are kept: one folder per exam under the app's external files folder
 * directoryName, one JPEG per roll number and page.
 */
public class ScanImageFiles {
    public static String directoryName = "SheetImages";

    public static String getImageFolderPath(Context context, long examId) {
        File root = context.getApplicationContext().getExternalFilesDir(directoryName);
        return new File(root, String.valueOf(examId)).getAbsolutePath();
    }

    /**
     * e.g. folder/1024_0.jpg for roll number 1024, page 0.
     */
    public static String getImagePath(String imageFolderPath, long rollNo, int pageIndex) {
        return new File(imageFolderPath, rollNo + "_" + pageIndex + ".jpg").getAbsolutePath();
    }

    /**
     * False when there was no such file or it could not be deleted.
     */
    public static boolean deleteImageFile(String imagePath) {
        File file = new File(imagePath);
        return file.exists() && file.delete();
    }
}
