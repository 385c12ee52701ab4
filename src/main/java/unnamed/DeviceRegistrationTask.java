package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;

/**
 * Registers the device (id, messaging token, platform, app version) for the user; the callback
 * gets the registration the server stored.
 */
public class DeviceRegistrationTask extends StudentApiRequest {
    public UserDeviceDto userDeviceDto;

    public DeviceRegistrationTask(Context context, UserDeviceDto userDeviceDto, ResultCallback callback) {
        super(context, callback);
        this.userDeviceDto = userDeviceDto;
        start(true);
    }

    @Override
    public int getMethod() {
        return Request.Method.POST;
    }

    @Override
    public String getUrl() {
        return apiUrl("/student/devices");
    }

    @Override
    public Object getBodyObject() {
        return userDeviceDto;
    }

    @Override
    public Object parseResponse(String response) {
        return new JsonSerializer().fromJson(response, UserDeviceDto.class);
    }
}
