/*
 * Gson adapter that writes a Joda DateTime as a UTC-formatted string through TimeHelper and reads
 * it back by parsing ISO text, passing JSON null through as null in both directions.
 */
package com.drarimex.contact2.data.gson;

import com.drarimex.contact2.utils.TimeHelper;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.joda.time.DateTime;

/**
 * Serializes Joda {@link DateTime} values into strings, and vice versa.
 */
public class DateTimeTypeAdapter extends TypeAdapter<DateTime> {

    @Override
    public void write(JsonWriter out, DateTime value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.value(TimeHelper.formatUtc(value));
    }

    @Override
    public DateTime read(JsonReader in) throws IOException {
        // A null token must be consumed with nextNull so the reader moves past it.
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        String jsonValue = in.nextString();
        return TimeHelper.parseIsoDateTime(jsonValue);
    }
}
