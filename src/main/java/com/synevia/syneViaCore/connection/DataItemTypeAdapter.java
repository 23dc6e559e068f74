/*
 * Maps Java null to JSON null in both directions. Any other value is written through
 * DataItem.write, and JSON input is read into a new DataItem through DataItem.read, using the
 * stored Gson and field reader or writer.
 */
package com.synevia.syneViaCore.connection;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import generated.json.adapters.JsonFieldAdapter;
import generated.json.adapters.JsonFieldReader;
import generated.json.adapters.JsonFieldWriter;

public final class DataItemTypeAdapter extends TypeAdapter implements JsonFieldAdapter {

	public DataItemTypeAdapter(Gson gson, JsonFieldReader reader, JsonFieldWriter writer)
	{
		this.gson = gson;
		this.reader = reader;
		this.writer = writer;
	}

	@Override
	public final void write(JsonWriter jsonwriter, Object obj)
		throws IOException
	{
		if(obj == null)
		{
			jsonwriter.nullValue();
			return;
		} else
		{
			DataItem item = (DataItem)obj;
			item.write(gson, jsonwriter, writer);
			return;
		}
	}

	@Override
	public final Object read(JsonReader jsonreader)
		throws IOException
	{
		// Consuming the null token leaves the reader positioned at the next value.
		if(jsonreader.peek() == JsonToken.NULL)
		{
			jsonreader.skipValue();
			return null;
		}
		DataItem item = new DataItem();
		item.read(gson, jsonreader, reader);
		return item;
	}

	private Gson gson;
	private JsonFieldReader reader;
	private JsonFieldWriter writer;
}
