package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.SheetImageDto;

/**
 * Records one uploaded page image of a sheet (the list GetSheetImagesRequest reads). The callback
 * gets the record the server stored.
 */
public class SheetImageUploadRequest extends StudentApiRequest {
    public SheetImageUploadRequest(Context context, SheetImageDto sheetImageDto, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, "https://" + AppUtils.getApiHost() + "/api/sync/exams/" + sheetImageDto.examId + "/sheet-images",
                sheetImageDto, SheetImageDto.class, true);
    }
}
