package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.SheetImageDto;

/**
 * Records one uploaded page image of a sheet (the list GetSheetImagesRequest reads). The callback
 * gets the record the server stored.
 */
public class SheetImageUploadRequest extends StudentApiRequest {
    public SheetImageDto sheetImageDto;

    public SheetImageUploadRequest(Context context, SheetImageDto sheetImageDto, ResultCallback callback) {
        super(context, callback);
        this.sheetImageDto = sheetImageDto;
        start(true);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return "https://" + AppUtils.getApiHost() + "/api/sync/exams/" + sheetImageDto.examId + "/sheet-images";
    }

    @Override
    public Object getBodyObject() {
        return sheetImageDto;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, SheetImageDto.class);
    }
}
