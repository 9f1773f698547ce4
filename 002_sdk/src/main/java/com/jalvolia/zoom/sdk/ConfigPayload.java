package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.ah;
import com.jalvolia.zoom.sdk.libs.ai;
import com.jalvolia.zoom.sdk.libs.bl;
import com.jalvolia.zoom.sdk.libs.cc;
import com.jalvolia.zoom.sdk.libs.cd;
import com.jalvolia.zoom.sdk.libs.ck;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;
import com.jalvolia.zoom.sdk.libs.cr;

import java.util.ArrayList;
import java.util.Arrays;

public class ConfigPayload implements ZoomEncryptStrings {

    private static char[] decodeTable = new char[]{};

    String label;
    ArrayList<String> tags;
    String endpoint;
    String token;
    String locale;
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
        String json = new ai().ˋ().ˊ().ˋ(this, this.getClass());
        return json.getBytes(decodeString(new int[]{}, "", true).intern());
    }

    static ConfigPayload fromBytes(byte[] bytes) throws Exception {
        String json = new String(bytes, 0, bytes.length, decodeString(new int[]{}, "", true).intern());
        ConfigPayload instance = (ConfigPayload) bl.ˏ(ConfigPayload.class).cast(new ai().ˋ().ˊ().ˊ(json, ConfigPayload.class));
        return instance;
    }

    public ConfigPayload() {
    }

    public final void writeTo(ah gson, ck writer, cr factory) {
        try {
            writer.ˎ();
            if (label != null) {
                factory.ॱ(writer, 10);
                writer.ॱ(label);
            }

            if (tags != null) {
                factory.ॱ(writer, 6);
                cn.ॱ(gson, new StringListTypeToken(), tags).ॱ(writer, tags);
            }

            if (endpoint != null) {
                factory.ॱ(writer, 0);
                writer.ॱ(endpoint);
            }

            if (token != null) {
                factory.ॱ(writer, 4);
                writer.ॱ(token);
            }

            if (locale != null) {
                factory.ॱ(writer, 8);
                writer.ॱ(locale);
            }

            if (region != null) {
                factory.ॱ(writer, 21);
                writer.ॱ(region);
            }

            writer.ˋ();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public final void readFrom(ah gson, cc reader, co factory) {
        try {
            reader.ˊ();

            while (true) {
                while (reader.ॱ()) {
                    int nextId = factory.ˊ(reader);
                    boolean isNotNull = reader.ᐝ() != cd.NULL;
                    switch (nextId) {
                        case 1:
                            if (isNotNull) {
                                label = reader.ᐝ() == cd.BOOLEAN ?
                                        Boolean.toString(reader.ʽ()) : reader.ॱॱ();
                            } else {
                                label = null;
                                reader.ʼ();
                            }
                            break;
                        case 10:
                            if (isNotNull) {
                                tags = (ArrayList<String>) gson.ॱ(new StringListTypeToken()).ˋ(reader);
                            } else {
                                tags = null;
                                reader.ʼ();
                            }
                            break;
                        case 11:
                            if (isNotNull) {
                                region = reader.ᐝ() == cd.BOOLEAN ?
                                        Boolean.toString(reader.ʽ()) : reader.ॱॱ();
                            } else {
                                region = null;
                                reader.ʼ();
                            }
                            break;
                        case 14:
                            if (isNotNull) {
                                token = reader.ᐝ() == cd.BOOLEAN ? Boolean.toString(reader.ʽ()) : reader.ॱॱ();
                            } else {
                                token = null;
                                reader.ʼ();
                            }
                            break;
                        case 22:
                            if (isNotNull) {
                                endpoint = reader.ᐝ() == cd.BOOLEAN ?
                                        Boolean.toString(reader.ʽ()) : reader.ॱॱ();
                            } else {
                                endpoint = null;
                                reader.ʼ();
                            }
                            break;
                        case 25:
                            if (isNotNull) {
                                locale = reader.ᐝ() == cd.BOOLEAN ?
                                        Boolean.toString(reader.ʽ()) : reader.ॱॱ();
                            } else {
                                locale = null;
                                reader.ʼ();
                            }
                            break;
                        default:
                            reader.ˊॱ();
                    }
                }

                reader.ˏ();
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
