package generated.json.adapters;

import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the field-name reader a Gson optimizer generated (the generated code is not
 * available). It maps a JSON name to its index: the position in the names passed to the
 * constructor.
 */
public final class JsonFieldReader {
    private final Map<String, Integer> indices = new HashMap<>();

    public JsonFieldReader(String... names) {
        for (int i = 0; i < names.length; i++) {
            indices.put(names[i], i);
        }
    }

    /**
     * Reads the next name and returns its index, or -1 when the name is unknown (the caller then
     * skips the value).
     */
    public int readFieldIndex(JsonReader in) throws IOException {
        Integer index = indices.get(in.nextName());
        return index == null ? -1 : index;
    }
}
