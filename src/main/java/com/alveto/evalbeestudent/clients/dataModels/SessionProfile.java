/*
 * Holds a session id, a config data string and a config id. The fields are private, set only
 * through the constructors and readable only through the getters, and the empty constructor serves
 * deserializers.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class SessionProfile implements Serializable {
    private String id;
    private String configData;
    private String configId;

    public SessionProfile(String id, String configData, String configId) {
        this.id = id;
        this.configData = configData;
        this.configId = configId;
    }

    public SessionProfile() {
    }

    public String getConfigData() {
        return configData;
    }

    public String getConfigId() {
        return configId;
    }

    public String getId() {
        return id;
    }
}
