package com.jalvolia.zoom.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfigPayload implements ZoomEncryptStrings {

    private static char[] decodeTable = new char[]{};

    @SerializedName("json")
    String label;
    @SerializedName("tags")
    ArrayList<String> tags;
    @SerializedName("enrollmentSessionId")
    String endpoint;
    @SerializedName("errorMessage")
    String token;
    @SerializedName("diagnosticSessionId")
    String locale;
    @SerializedName("diagnosticId")
    String region;

    ConfigPayload(String label, ArrayList<String> tags, String endpoint, String token, String locale, String region) {
        this.label = label;
        this.tags = tags;
        this.endpoint = endpoint;
        this.token = token;
        this.locale = locale;
        this.region = region;
    }

    final byte[] toBytes() throws Exception {
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(this, this.getClass());
        return json.getBytes(decodeString(new int[]{}, "", true).intern());
    }

    static ConfigPayload fromBytes(byte[] bytes) throws Exception {
        String json = new String(bytes, 0, bytes.length, decodeString(new int[]{}, "", true).intern());
        ConfigPayload instance = (ConfigPayload) Primitives.wrap(ConfigPayload.class).cast(new GsonBuilder().disableHtmlEscaping().create().fromJson(json, ConfigPayload.class));
        return instance;
    }

    public ConfigPayload() {
    }

    public final void writeTo(Gson gson, JsonWriter writer, cm factory) {
        try {
            writer.beginObject();
            if (label != null) {
                factory.ɩ(writer, 10);
                writer.value(label);
            }

            if (tags != null) {
                factory.ɩ(writer, 6);
                cn.ı(gson, new TypeToken<ArrayList<String>>() {}, tags).write(writer, tags);
            }

            if (endpoint != null) {
                factory.ɩ(writer, 0);
                writer.value(endpoint);
            }

            if (token != null) {
                factory.ɩ(writer, 4);
                writer.value(token);
            }

            if (locale != null) {
                factory.ɩ(writer, 8);
                writer.value(locale);
            }

            if (region != null) {
                factory.ɩ(writer, 21);
                writer.value(region);
            }

            writer.endObject();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void readFrom(Gson gson, JsonReader reader, co factory) {
        try {
            reader.beginObject();

            while (true) {
                while (reader.hasNext()) {
                    int nextId = factory.ǃ(reader);
                    boolean isNotNull = reader.peek() != JsonToken.NULL;
                    switch (nextId) {
                        case 1:
                            if (isNotNull) {
                                label = reader.peek() == JsonToken.BOOLEAN ?
                                        Boolean.toString(reader.nextBoolean()) : reader.nextString();
                            } else {
                                label = null;
                                reader.nextNull();
                            }
                            break;
                        case 10:
                            if (isNotNull) {
                                tags = (ArrayList<String>) gson.getAdapter(new TypeToken<ArrayList<String>>() {}).read(reader);
                            } else {
                                tags = null;
                                reader.nextNull();
                            }
                            break;
                        case 11:
                            if (isNotNull) {
                                region = reader.peek() == JsonToken.BOOLEAN ?
                                        Boolean.toString(reader.nextBoolean()) : reader.nextString();
                            } else {
                                region = null;
                                reader.nextNull();
                            }
                            break;
                        case 14:
                            if (isNotNull) {
                                token = reader.peek() == JsonToken.BOOLEAN ? Boolean.toString(reader.nextBoolean()) : reader.nextString();
                            } else {
                                token = null;
                                reader.nextNull();
                            }
                            break;
                        case 22:
                            if (isNotNull) {
                                endpoint = reader.peek() == JsonToken.BOOLEAN ?
                                        Boolean.toString(reader.nextBoolean()) : reader.nextString();
                            } else {
                                endpoint = null;
                                reader.nextNull();
                            }
                            break;
                        case 25:
                            if (isNotNull) {
                                locale = reader.peek() == JsonToken.BOOLEAN ?
                                        Boolean.toString(reader.nextBoolean()) : reader.nextString();
                            } else {
                                locale = null;
                                reader.nextNull();
                            }
                            break;
                        default:
                            reader.skipValue();
                    }
                }

                reader.endObject();
                return;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Decodes an entry of the encoded string table.
    private static String decodeString(int[] params, String original, boolean onlyMode) {
        try {
            byte[] flags = original != null ? original.getBytes("") : null;
            int offset = params[0];
            int length = params[1];
            int shift = params[2];
            int rotation = params[3];
            char[] unscrambleResult = new char[length];
            System.arraycopy(decodeTable, offset, unscrambleResult, 0, length);
            if (flags != null) {
                char previous = '\u0000';
                for (int i = 0; i < length; ++i) {
                    if (flags[i] == 1) {
                        unscrambleResult[i] = (char) (unscrambleResult[i] * 2 + 1 - previous);
                    } else {
                        unscrambleResult[i] = (char) (unscrambleResult[i] * 2 - previous);
                    }

                    previous = unscrambleResult[i];
                }
            }

            if (rotation > 0) {
                char[] copy = Arrays.copyOf(unscrambleResult, length);
                System.arraycopy(copy, 0, unscrambleResult, length - rotation, rotation);
                System.arraycopy(copy, rotation, unscrambleResult, 0, length - rotation);
            }

            if (onlyMode) {
                char[] reversed = new char[length];

                for (int i = 0; i < length; ++i) {
                    reversed[i] = unscrambleResult[length - i - 1];
                }

                unscrambleResult = reversed;
            }

            if (shift > 0) {
                for (int i = 0; i < length; ++i) {
                    unscrambleResult[i] -= params[2];
                }
            }

            return new String(unscrambleResult);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Rethrows the given throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
