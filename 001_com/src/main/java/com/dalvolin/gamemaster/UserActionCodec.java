/*
 * Converts user actions to and from JSON bytes with Android's JsonReader and JsonWriter. Decoding
 * reads the "list" array of a top-level object and skips any other key. Encoding chooses a form by
 * deviceId: when it is non-empty, guid, device, version and channel are written once as a header;
 * otherwise each action carries its own version and channel. The disk copy uses the per-action
 * form, and uploads with a device id use the header form. An IOException makes either method
 * return null.
 */
package com.dalvolin.gamemaster;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

public class UserActionCodec {

    UserActionCodec() {
    }

    /**
     * Unknown keys are skipped. Missing keys, and a JSON null version or channel, leave id 0,
     * time 0 and null strings.
     */
    private static UserAction readAction(JsonReader reader) throws IOException {
        int id = 0;
        String param = null;
        long time = 0;
        String version = null;
        String channel = null;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("id".equals(name)) {
                id = reader.nextInt();
            } else if ("param".equals(name)) {
                param = reader.nextString();
            } else if ("time".equals(name)) {
                time = reader.nextLong();
            } else if ("version".equals(name) && reader.peek() != JsonToken.NULL) {
                version = reader.nextString();
            } else if ("channel".equals(name) && reader.peek() != JsonToken.NULL) {
                channel = reader.nextString();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return new UserAction(id, param, time, version, channel);
    }

    public List<UserAction> decodeActions(byte[] data) {
        List<UserAction> result = new ArrayList<>(128);
        JsonReader reader = null;
        try {
            // Decoding uses the platform default charset, the same one encodeActions uses in
            // getBytes, so saved bytes read back unchanged.
            reader = new JsonReader(new StringReader(new String(data)));
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("list".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        result.add(readAction(reader));
                    }
                    reader.endArray();
                } else {
                    reader.skipValue();
                }
            }
            // A well-formed object without a "list" key gives an empty list, not null.
            return result;
        } catch (IOException e) {
        } finally {
            // The reader is closed on both the success path and the error path.
            Utils.closeQuietly(reader);
        }
        // Reached only after an IOException.
        return null;
    }

    public byte[] encodeActions(Iterable<UserAction> actions, String deviceId, String guid,
                                String version, String channel) {
        byte[] result = null;
        JsonWriter writer = null;
        // A non-empty device id selects the header form used for uploads.
        boolean isServerSide = !TextUtils.isEmpty(deviceId);
        try {
            StringWriter stringWriter = new StringWriter(16384);
            writer = new JsonWriter(stringWriter);
            writer.beginObject();
            if (isServerSide) {
                // The header values cover every action in the call; uploads pass the batch's
                // shared version and channel here.
                writer.name("guid").value(guid);
                writer.name("device").value(deviceId);
                writer.name("version").value(version);
                writer.name("channel").value(channel);
            }
            writer.name("list").beginArray();
            for (UserAction action : actions) {
                writer.beginObject();
                writer.name("id").value(action.id);
                // A null or empty param is left out, so an empty param decodes back as null.
                if (!TextUtils.isEmpty(action.param)) {
                    writer.name("param").value(action.param);
                }
                writer.name("time").value(action.timestamp);
                // Without a header, each action carries its own version and channel; null values
                // are written as JSON null, which readAction maps back to null.
                if (!isServerSide) {
                    writer.name("version").value(action.version);
                    writer.name("channel").value(action.channel);
                }
                writer.endObject();
            }
            writer.endArray();
            writer.endObject();
            writer.flush();
            // Bytes use the platform default charset, the same one decodeActions reads with.
            result = stringWriter.toString().getBytes();
        } catch (IOException e) {
        } finally {
            Utils.closeQuietly(writer);
        }
        // Null only when writing threw an IOException.
        return result;
    }

}
