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
        this.names = names.clone();
    }

    /**
     * Writes the name of the field with the given index.
     * @throws IllegalArgumentException when no name has that index
     */
    public void writeFieldName(JsonWriter out, int index) throws IOException {
        if (index < 0 || index >= names.length || names[index] == null) {
            throw new IllegalArgumentException("No field name for index " + index);
        }
        out.name(names[index]);
    }
}
