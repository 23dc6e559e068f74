package generated.json.adapters;

/**
 * Stand-in for the marker interface a Gson optimizer generated (the generated code is not
 * available). It marks adapters that read and write fields by index; it has no members.
 */
public interface JsonFieldAdapter {
}
