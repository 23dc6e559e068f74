/*
 * Bridges Gson and DataItem's index-based streaming. The constructor keeps the Gson instance and
 * the field reader and writer. write passes them to DataItem.write, and read builds a new DataItem
 * and fills it through DataItem.read.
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

/**
 * Gson adapter that writes a Java null as JSON null and otherwise hands the object and the field
 * writer to DataItem's own write().
 */
public final class DataItemAdapter extends TypeAdapter implements JsonFieldAdapter {

	public DataItemAdapter(Gson gson, JsonFieldReader reader, JsonFieldWriter writer)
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
		// The null token is consumed so the reader stays in step, and the result is a Java null
		// rather than an empty item.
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
