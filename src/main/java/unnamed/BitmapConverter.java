package unnamed;

import android.graphics.Bitmap;

import com.alveto.evalbeestudent.scanner.models.DecimalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.MatrixOptionPayload;
import com.alveto.evalbeestudent.scanner.models.NumericalOptionPayload;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

/**
 * Reads an option's payload JSON into its payload class, and encodes a page bitmap as bytes.
 */
public class BitmapConverter {

    /**
     * The page as JPEG bytes (quality 90), which BitmapFactory.decodeByteArray reads back.
     */
    public static byte[] convert(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /**
     * Null for a null payload or one that is not JSON of the class.
     */
    public static DecimalOptionPayload toDecimalPayload(String payload) {
        return read(payload, DecimalOptionPayload.class);
    }

    public static NumericalOptionPayload toNumericalPayload(String payload) {
        return read(payload, NumericalOptionPayload.class);
    }

    public static MatrixOptionPayload toMatrixPayload(String payload) {
        return read(payload, MatrixOptionPayload.class);
    }

    private static <T> T read(String payload, Class<T> type) {
        try {
            return new Gson().fromJson(payload, type);
        } catch (Exception e) {
            return null;
        }
    }
}
