/*
 * Gson adapter that stores a TranscriptEntry as a positional JSON array rather than an object:
 * event name, nickname, text, party id and party type, with an optional sixth chat identifier
 * accepted on read. The constructor builds two lookup maps between ChatEvent constants and their
 * wire names, taking a constant's SerializedName value when present and its Java name otherwise.
 * Write and read both go through these maps and match elements by position, so the element order
 * in the two methods must stay in step.
 */
package com.drarimex.contact2.data.gson;

import com.drarimex.contact2.data.api.pojo.ChatEvent;
import com.drarimex.contact2.data.api.pojo.ChatPartyType;
import com.drarimex.contact2.data.api.pojo.TranscriptEntry;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Serializes and deserializes a {@link TranscriptEntry}, replacing the default {@link ChatEvent} enum serialization.
 * In {@link ChatEvent} enum values are annotated with their serialized name.
 */
public class TranscriptEntryTypeAdapter extends TypeAdapter<TranscriptEntry> {

    /**
     * Wire name to constant; a name not present here, or a null name, reads back as a null event.
     */
    private final Map<String, ChatEvent> nameToConstant = new HashMap<>();
    private final Map<ChatEvent, String> constantToName = new HashMap<>();

    public TranscriptEntryTypeAdapter() {
        for (ChatEvent constant : ChatEvent.class.getEnumConstants()) {
            try {
                String value = constant.name();
                // Each enum constant is a public field named after the constant, so this lookup
                // finds it and the catch is not expected to run.
                SerializedName annotation = ChatEvent.class.getField(value).getAnnotation(SerializedName.class);
                if (annotation != null) {
                    value = annotation.value();
                }
                nameToConstant.put(value, constant);
                constantToName.put(constant, value);
            } catch (NoSuchFieldException e) {
                throw new AssertionError();
            }
        }
    }

    @Override
    public void write(JsonWriter out, TranscriptEntry value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }

        out.beginArray();
        ChatEvent chatEvent = value.getChatEvent();
        out.value(chatEvent == null ? null : constantToName.get(chatEvent));
        out.value(value.getNickname());
        out.value(value.getText());
        out.value(value.getPartyId());
        // Party type goes out as the Java constant name, matching ChatPartyType.valueOf on read.
        out.value(value.getChatPartyType().name());
        out.endArray();
    }

    @Override
    public TranscriptEntry read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }

        in.beginArray();
        final String eventName = nextStringOrNull(in);
        final ChatEvent chatEvent = nameToConstant.get(eventName);
        final String nickname = nextStringOrNull(in);
        final String text = nextStringOrNull(in);
        final String partyId = nextStringOrNull(in);
        final ChatPartyType chatPartyType = ChatPartyType.valueOf(in.nextString());
        String chatIdentifier = null;
        // The sixth element is optional, so a five-element array still parses, with a null chat
        // identifier.
        if (in.hasNext()) {
            chatIdentifier = in.nextString();
        }
        in.endArray();

        return new TranscriptEntry(chatEvent, nickname, text, partyId, chatPartyType, chatIdentifier);
    }

    /** The next string, or null where write emitted JSON null for a null field. */
    private static String nextStringOrNull(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        return in.nextString();
    }
}
