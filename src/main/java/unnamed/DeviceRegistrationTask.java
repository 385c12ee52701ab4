package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;

/**
 * Registers the device (id, messaging token, platform, app version) for the user; the callback
 * gets the registration the server stored.
 */
public class DeviceRegistrationTask extends StudentApiRequest {
    public DeviceRegistrationTask(Context context, UserDeviceDto userDeviceDto, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.POST, apiUrl("/student/devices"), userDeviceDto, UserDeviceDto.class, true);
    }
}
