package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * The app's thin wrapper over gson. A null string reads as null.
 */
public class JsonSerializer {
    private final Gson gson = new Gson();

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public String serialize(Object object) {
        return toJson(object);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, typeOfT);
    }
}
