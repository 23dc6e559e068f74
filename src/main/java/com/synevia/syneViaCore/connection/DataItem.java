/*
 * Holds one field of a message: its layout settings, the content decoded from raw bytes, and an
 * optional map of named sub fields that form a tree. decodeContent turns bytes into the content
 * string according to the encoding setting, and addToTree mirrors the item and its sub fields into
 * a Swing tree. There are two serialization paths. toJson runs plain Gson on a copy of the item
 * and splices the sub fields in by hand. write and read instead stream the persisted fields by
 * numeric field index through a field writer and reader, and pass the sub field map to a map
 * adapter.
 */
package com.synevia.syneViaCore.connection;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.synevia.syneViaCore.Main.HexCodec;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;

import generated.json.adapters.AdapterRegistry;
import generated.json.adapters.JsonFieldReader;
import generated.json.adapters.JsonFieldWriter;

/**
 * one field of a message, decoded from bytes and possibly having sub fields
 */
public class DataItem implements Cloneable {
	// ATTN!!! These fields are stored in JSON, their serialization is done in write() and read() below!!!
	private String name = "Default Name";
	private String format = "fixed 10";
	private String encoding = "ascii";  // ascii, ebcdic, bcd, binary, hex
	private String value;
	private String align = "left";
	private String padding = "spaces";
	private String tag = "";
	/**
	 * Only read() changes length, so it stays -1 when the JSON has no index 1 entry or holds null
	 * there.
	 */
	private int length = -1;
	private String type = "ISO";
	private String content = "";

	// these are transient
	private transient DefaultMutableTreeNode treeNode;
	/**
	 * level, flag and treeNode are transient, so the plain Gson in toJson skips them; write() also
	 * leaves them out, so after read() they keep their defaults, and nothing in this class changes
	 * flag.
	 */
	private transient int level = 0;
	private transient String flag = "false";

	/**
	 * Not transient, so write() and read() carry it under field index 23; null means no sub
	 * fields. Gson reads and writes it under "fields", the key toJson() writes.
	 */
	@SerializedName("fields")
	private Map<String, DataItem> subFields = null;

	/**
	 * Builds a one-line JSON-like text for this item. For an item A with one sub field B, the
	 * result is Gson's object for A's own fields, then ,fields:{ newline, two tabs, B:<B's
	 * toJson>, newline, tab, } before A's closing brace. Sub field keys come from each child's
	 * name rather than its map key, and they are unquoted, so reading the text back needs a
	 * lenient parser. The result is "{}" if cloning fails.
	 */
	final public String toJson(){
		Gson gson = new Gson();
		String ret = "{}";
		DataItem copy;
		try {
			// Object.clone gives a shallow copy, so nulling fields on the copy below leaves this
			// item's own sub fields and tree node in place.
			copy = (DataItem) this.clone();

			String sub = "";
			if (this.subFields!=null && this.subFields.size()>0) {
				sub = "{\n";
				for (Map.Entry<String, DataItem> entry : this.subFields.entrySet())
				{

					DataItem i = entry.getValue();
					sub+="\t\t"+i.name+":"+i.toJson()+",\n";
				}
				// Cuts the comma and newline that follow the last sub field.
				sub = sub.substring(0,sub.length()-2);
				sub += "\n";
				sub += "\t}";
				System.out.println("DBG:sub:"+sub);
			}

			// Keeps Gson from serializing the sub field map, since the sub fields were already
			// rendered by hand above.
			copy.subFields = null;
			copy.treeNode = null;

			ret = gson.toJson(copy);
			// Strips newline characters so the Gson part stays on one line.
			ret = ret.replaceAll("\n","");

			if (sub!="") {
				// Puts the sub field text just before the final closing brace of the Gson output.
				ret = ret.substring(0, ret.lastIndexOf("}")) + ",fields:"+sub+"}";
			}

		}  catch (CloneNotSupportedException e1) {
			e1.printStackTrace();
		}

		return ret;
	}


    @Override
    public String toString()
    {
        return this.name;
    }


	final public void setLevel(int level) {
		this.level = level;
	}

	final public int getLevel() {
		return level;
	}

	final public String getFormat() {
		return format;
	}

	final public void setFormat(String format) {
		this.format = format;
	}

	final public String getEncoding() {
		return encoding;
	}

	final public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	final public String getValue() {
		return value;
	}

	final public void setValue(String value) {
		this.value = value;
	}

	final public String getAlign() {
		return align;
	}

	final public void setAlign(String align) {
		this.align = align;
	}

	final public String getPadding() {
		return padding;
	}

	final public void setPadding(String padding) {
		this.padding = padding;
	}

	final public String getTag() {
		return content;
	}

	final public void setTag(String tag) {
		this.content = tag;
	}

	final public int getLength() {
		return length;
	}

	final public String getType() {
		return type;
	}

	/**
	 * Makes a fresh node wrapping this item under root, replacing any earlier treeNode. It then
	 * recurses, so each sub field hangs under this node in map iteration order.
	 */
	final public void addToTree(DefaultMutableTreeNode root)
	{
		this.treeNode = new DefaultMutableTreeNode(this);
		root.add(treeNode);
		if (this.subFields != null && this.subFields.size()>0){
			for (Map.Entry<String, DataItem> entry : this.subFields.entrySet())
			{
				DataItem i = entry.getValue();

				i.addToTree(this.treeNode);
			}
		}
	}

    final public String getName()
    {
        return name;
    }

    final public void setName(String name) {
		this.name = name;
	}

	final public DefaultMutableTreeNode getTreeNode() {
		return treeNode;
	}

	final public void setTreeNode(DefaultMutableTreeNode treeNode) {
		this.treeNode = treeNode;
	}

	/**
	 * Sets content by the encoding setting. bcd and binary both yield HexCodec's hex string of the
	 * bytes. hex reads the bytes as ASCII hex text, converts that back to bytes and reads those as
	 * ASCII. An unknown encoding falls back to ASCII and is logged. An unsupported charset leaves
	 * content unchanged, and a null encoding throws NullPointerException at the first comparison.
	 */
	final public void decodeContent(byte[] b) {
		try{
			if (encoding.equals("ascii")){
				this.content = new String(b,"ASCII");
			} else if (encoding.equals("ebcdic")){
				// CP1047 is an EBCDIC code page looked up by name at run time; a JVM lacking it
				// ends in the catch below.
				this.content = new String(b,"CP1047");
			} else if (encoding.equals("bcd")){
				this.content = HexCodec.toHexString(b);
			} else if (encoding.equals("binary")){
				this.content = HexCodec.toHexString(b);
			} else if (encoding.equals("hex")){
				String v = new String(b,"ASCII");
				byte[] bb = HexCodec.hexToBytes(v);
				this.content = new String(bb,"ASCII");
			} else {
				this.content = new String(b,"ASCII");
				Log.logSystem("Item:"+this.name +", encoding:"+this.encoding+" was not found and set to ASCII!");
			}

		} catch (UnsupportedEncodingException e){
			Log.logSystem("Unsupported encoding:"+this.name+", encoding:"+this.encoding);
			e.printStackTrace();
		}

	}

	final public Map<String,DataItem> getSubFields(){
		return subFields;
	}

	final public String getFlag(){
		return flag;
	}

	/**
	 * True for any non-null map, even an empty one.
	 */
	final public boolean hasSubFields(){
		if (subFields!=null)
			return true;
		else
			return false;
	}

    /**
     * this function is used to handle XML data items with attributes
     * @return TRUE when the type of the first sub field starts with XML_ATT
     */
	public final boolean isXmlAttribute(){
		// Needs a non-null, non-empty map: null throws NullPointerException and empty throws
		// ArrayIndexOutOfBoundsException. "First" means first in the map's iteration order.
		DataItem firstItem = (DataItem) subFields.values().toArray()[0];
		if (firstItem.type.startsWith("XML_ATT"))
			return true;
		else
			return false;
	}

    /**
     * Writes one JSON object whose keys are chosen by fieldWriter from numeric indices: name 20,
     * format 2, encoding 21, value 25, align 3, padding 16, tag 15, length 1, type 14, content 10,
     * sub fields 23. read() must map the same indices back. Null strings come out as JSON null.
     */
    public final void write(com.google.gson.Gson gson, JsonWriter writer, JsonFieldWriter fieldWriter) throws IOException {
        writer.beginObject();
        // these identity checks are always true, so every field is written
        if((Object) this != this.name) {
            fieldWriter.writeFieldName(writer, 20);
            writer.value(this.name);
        }

        if((Object) this != this.format) {
            fieldWriter.writeFieldName(writer, 2);
            writer.value(this.format);
        }

        if((Object) this != this.encoding) {
            fieldWriter.writeFieldName(writer, 21);
            writer.value(this.encoding);
        }

        if((Object) this != this.value) {
            fieldWriter.writeFieldName(writer, 25);
            writer.value(this.value);
        }

        if((Object) this != this.align) {
            fieldWriter.writeFieldName(writer, 3);
            writer.value(this.align);
        }

        if((Object) this != this.padding) {
            fieldWriter.writeFieldName(writer, 16);
            writer.value(this.padding);
        }

        if((Object) this != this.tag) {
            fieldWriter.writeFieldName(writer, 15);
            writer.value(this.tag);
        }

        fieldWriter.writeFieldName(writer, 1);
        // length is a primitive int, so it is written without a check.
        writer.value(Integer.valueOf(this.length));
        if((Object) this != this.type) {
            fieldWriter.writeFieldName(writer, 14);
            writer.value(this.type);
        }

        if((Object) this != this.content) {
            fieldWriter.writeFieldName(writer, 10);
            writer.value(this.content);
        }

        if(this != this.subFields) {
            fieldWriter.writeFieldName(writer, 23);
            // Sub fields go through the adapter that AdapterRegistry returns for DataItemMapType,
            // which also receives a null map.
            TypeAdapter adapter = AdapterRegistry.getAdapter(gson, new DataItemMapType(), this.subFields);
            adapter.write(writer, this.subFields);
        }

        writer.endObject();
    }

    /**
     * Fills this object from one JSON object using write()'s indices. Fields missing from the JSON
     * keep their current values, so a new DataItem keeps its declared defaults, and a repeated key
     * overwrites the earlier value.
     */
    public final void read(com.google.gson.Gson gson, JsonReader reader, JsonFieldReader fieldReader) throws IOException {
        reader.beginObject();

        while(reader.hasNext()) {
            int fieldIndex = fieldReader.readFieldIndex(reader);
            // Peeked once per field so each case knows whether it must consume a null token.
            boolean notNull = reader.peek() != JsonToken.NULL;
            switch(fieldIndex) {
                case 1:
                    if(notNull) {
                        try {
                            // nextInt also accepts a quoted integer; 2.5 or "abc" raise
                            // NumberFormatException, rethrown as JsonSyntaxException. A null
                            // leaves length unchanged.
                            this.length = reader.nextInt();
                        } catch (NumberFormatException e) {
                            throw new JsonSyntaxException(e);
                        }
                    } else {
                        reader.nextNull();
                    }
                    continue;
                case 2:
                    if(notNull) {
                        // A boolean is stored as "true" or "false". nextString also accepts
                        // numbers and keeps their text, so 10 arrives as "10".
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.format = reader.nextString();
                        } else {
                            this.format = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        // A JSON null replaces the declared default with null instead of keeping
                        // it.
                        this.format = null;
                        reader.nextNull();
                    }
                    continue;
                case 3:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.align = reader.nextString();
                        } else {
                            this.align = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.align = null;
                        reader.nextNull();
                    }
                    continue;
                case 10:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.content = reader.nextString();
                        } else {
                            this.content = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.content = null;
                        reader.nextNull();
                    }
                    continue;
                case 14:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.type = reader.nextString();
                        } else {
                            this.type = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.type = null;
                        reader.nextNull();
                    }
                    continue;
                case 15:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.tag = reader.nextString();
                        } else {
                            this.tag = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.tag = null;
                        reader.nextNull();
                    }
                    continue;
                case 16:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.padding = reader.nextString();
                        } else {
                            this.padding = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.padding = null;
                        reader.nextNull();
                    }
                    continue;
                case 20:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.name = reader.nextString();
                        } else {
                            this.name = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.name = null;
                        reader.nextNull();
                    }
                    continue;
                case 21:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.encoding = reader.nextString();
                        } else {
                            this.encoding = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.encoding = null;
                        reader.nextNull();
                    }
                    continue;
                case 23:
                    if(notNull) {
                        // Gson's adapter for Map<String, DataItem> builds a fresh map of items; a
                        // JSON null clears the sub fields.
                        TypeAdapter adapter = gson.getAdapter(new DataItemMapType());
                        this.subFields = (Map)adapter.read(reader);
                    } else {
                        this.subFields = null;
                        reader.nextNull();
                    }
                    continue;
                case 25:
                    if(notNull) {
                        if(reader.peek() != JsonToken.BOOLEAN) {
                            this.value = reader.nextString();
                        } else {
                            this.value = Boolean.toString(reader.nextBoolean());
                        }
                    } else {
                        this.value = null;
                        reader.nextNull();
                    }
                    continue;
                default:
                    // Unknown indices are skipped whole, nested objects and arrays included.
                    reader.skipValue();
            }
        }

        reader.endObject();
    }
}
