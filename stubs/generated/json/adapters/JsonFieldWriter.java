package generated.json.adapters;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for the field-name writer a Gson optimizer generated (the generated code is not
 * available). Field names are given by index: the index is the position in the names passed to
 * the constructor.
 */
public final class JsonFieldWriter {
    private final String[] names;

    public JsonFieldWriter(String... names) {
        this.names = names;
    }

    /**
     * Writes the name of the field with the given index.
     */
    public void writeFieldName(JsonWriter out, int index) throws IOException {
        out.name(names[index]);
    }
}
