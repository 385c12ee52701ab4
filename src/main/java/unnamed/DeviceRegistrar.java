package unnamed;

import android.content.Context;

import com.alveto.evalbeestudent.clients.dataModels.UserDeviceDto;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Registers this device for the signed-in user with the messaging token stored under "fcmId" (null
 * before one is fetched). The callback gets the stored UserDeviceDto, or null when it failed.
 */
public class DeviceRegistrar {

    public DeviceRegistrar(Context context, Callback callback, String androidId) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            callback.onResult(null);
            return;
        }
        String token = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .getString("fcmId", null);
        UserDeviceDto userDeviceDto = new UserDeviceDto(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                androidId, token, "ANDROID", AppUtils.getVersionCode());
        new DeviceRegistrationTask(context, userDeviceDto, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                callback.onResult(success ? data : null);
            }
        });
    }
}
