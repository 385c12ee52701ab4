/*
 * Describes one of a user's devices: user id, device id, device token, platform string and integer
 * app version. There is a full constructor and an empty one for deserializers.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class UserDeviceDto implements Serializable {
    public String userId;
    public String deviceId;
    public String deviceToken;
    public String platform;
    public int appVersion;

    public UserDeviceDto() {
    }

    public UserDeviceDto(String userId, String deviceId, String deviceToken, String platform, int appVersion) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.deviceToken = deviceToken;
        this.platform = platform;
        this.appVersion = appVersion;
    }
}
