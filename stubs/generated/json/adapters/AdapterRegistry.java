package generated.json.adapters;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

/**
 * Stand-in for the adapter lookup a Gson optimizer generated (the generated code is not
 * available). Both methods hand on to Gson; the value about to be written is ignored.
 */
public final class AdapterRegistry {

    private AdapterRegistry() {
    }

    public static <T> TypeAdapter<T> getTypeAdapter(Gson gson, Class<T> type, Object value) {
        return gson.getAdapter(type);
    }

    public static <T> TypeAdapter<T> getAdapter(Gson gson, TypeToken<T> type, Object value) {
        return gson.getAdapter(type);
    }
}
