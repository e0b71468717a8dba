package com.pelrofen.idcard;

import org.json.JSONObject;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes JSON text to a stream as it goes: objects, arrays, names, string values and whole
 * JSONObjects. Commas between members come by themselves; endItem ends an array's element.
 */
public class JsonWriter {
	private final Writer out;
	private boolean needComma;

	public JsonWriter(Writer out) {
		this.out = out;
	}

	private void separate() throws IOException {
		if (needComma) {
			out.write(',');
		}
		needComma = false;
	}

	public void beginObject() throws IOException {
		separate();
		out.write('{');
	}

	public void endObject() throws IOException {
		out.write('}');
		needComma = true;
	}

	public void beginArray() throws IOException {
		separate();
		out.write('[');
	}

	public void endArray() throws IOException {
		out.write(']');
		needComma = true;
	}

	public JsonWriter name(String name) throws IOException {
		separate();
		out.write(JSONObject.quote(name));
		out.write(':');
		return this;
	}

	public JsonWriter value(String value) throws IOException {
		separate();
		out.write(value == null ? "null" : JSONObject.quote(value));
		needComma = true;
		return this;
	}

	public JsonWriter writeObject(JSONObject object) throws IOException {
		separate();
		out.write(object == null ? "null" : object.toString());
		needComma = true;
		return this;
	}

	/** Ends an element of an array: the next one is set off by a comma. */
	public void endItem() {
		needComma = true;
	}

	public void close() throws IOException {
		out.close();
	}
}
