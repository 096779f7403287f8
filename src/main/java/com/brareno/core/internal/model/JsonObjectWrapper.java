/*
 * Keeps a server JSON object whole; the nested Adapter, bound through @JsonAdapter, lets Gson read
 * any value into it and write it back verbatim.
 */
package com.brareno.core.internal.model;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Holds a JSON object of free form as it came from the server.
 */
@JsonAdapter(JsonObjectWrapper.Adapter.class)
public class JsonObjectWrapper {

    private final JsonObject json;

    public JsonObjectWrapper(JsonObject json) {
        this.json = json;
    }

    @Override
    public String toString() {
        return json.toString();
    }

    static final class Adapter extends TypeAdapter<JsonObjectWrapper> {

        @Override
        public void write(JsonWriter out, JsonObjectWrapper value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                // jsonValue writes the stored text raw, so the object appears as nested JSON
                // rather than as a quoted string.
                out.jsonValue(value.json.toString());
            }
        }

        @Override
        public JsonObjectWrapper read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            // A non-object value such as an array, a string or a JSON null yields null rather than
            // an error.
            return element.isJsonObject() ? new JsonObjectWrapper(element.getAsJsonObject()) : null;
        }
    }
}
