/*
 * Converts ZoomApiManager.ConfigResponse objects to and from JSON for Gson, covering the
 * response's result and settings members and handing each nested value to another adapter. write
 * emits a JSON object with result first and settings second. read walks the object's members,
 * turns each one into an int with fieldNames.ǃ, and fills the field that int selects. The Gson
 * instance and the two helpers given to the constructor are kept for both directions. A JSON null
 * on either side maps to a null response.
 */
package com.jalvolia.zoom.sdk;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;
import com.jalvolia.zoom.sdk.libs.ct;

import java.io.IOException;

/**
 * Type adapter that writes and reads {@link ZoomApiManager.ConfigResponse} as JSON.
 */
public final class CodeTypeAdapter extends TypeAdapter implements ct {
    /**
     * Used by both directions: write passes it to cn.ı, and read asks it directly for the nested
     * adapters.
     */
    private Gson gson;
    private co fieldNames;
    private cm writerHelper;

    public CodeTypeAdapter(Gson gson, co fieldNames, cm writerHelper) {
        this.gson = gson;
        this.fieldNames = fieldNames;
        this.writerHelper = writerHelper;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object obj) throws IOException {
        // A null response is written as the JSON null literal, not as an empty object.
        if (obj == null) {
            jsonWriter.nullValue();
            return;
        }
        ZoomApiManager.ConfigResponse code = (ZoomApiManager.ConfigResponse) obj;
        Gson gson = this.gson;
        cm writerHelper = this.writerHelper;
        JsonWriter jsonWriter2 = jsonWriter;
        Gson gson2 = gson;
        ZoomApiManager.ConfigResponse code2 = code;
        // Members are written in a fixed order, result and then settings, and each is preceded by
        // a writerHelper.ɩ call with its own number (27 for result, 10 for settings).
        jsonWriter2.beginObject();

        cm writerHelper2 = writerHelper;
        JsonWriter jsonWriter3 = jsonWriter2;
        Gson gson3 = gson2;
        ZoomApiManager.ConfigResponse code3 = code2;
        if ((Object) code2 != code3.result) {
            writerHelper2.ɩ(jsonWriter3, 27);
            ZoomApiManager.ConfigResponse.ResponseResult resultData = code3.result;
            cn.ı(gson3, ZoomApiManager.ConfigResponse.ResponseResult.class, resultData).write(jsonWriter3, resultData);
        }

        if ((Object) code3 != code3.settings) {
            writerHelper2.ɩ(jsonWriter3, 10);
            ZoomApiManager.SettingsData settingsData = code3.settings;
            cn.ı(gson3, ZoomApiManager.SettingsData.class, settingsData).write(jsonWriter3, settingsData);
        }
        jsonWriter2.endObject();
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // The null token is consumed so the reader moves past it, and null is returned rather than
        // an empty response.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        ZoomApiManager.ConfigResponse code = new ZoomApiManager.ConfigResponse();
        Gson gson = this.gson;
        co fieldNames = this.fieldNames;
        JsonReader jsonReader2 = jsonReader;
        Gson gson2 = gson;
        ZoomApiManager.ConfigResponse code2 = code;
        jsonReader2.beginObject();
        while (jsonReader2.hasNext()) {
            // The returned int picks the target field: 19 fills result, 21 fills settings, and any
            // other value has its value skipped, so unknown members do not stop parsing.
            int fieldIndex = fieldNames.ǃ(jsonReader2);
            JsonReader jsonReader3 = jsonReader2;
            Gson gson3 = gson2;
            ZoomApiManager.ConfigResponse code3 = code2;
            // Checked before dispatch, so an explicit JSON null sets the field to null and is
            // consumed with nextNull instead of being passed to the nested adapter.
            boolean notNull = jsonReader3.peek() != JsonToken.NULL;
            if (fieldIndex != 19) {
                if (fieldIndex != 21) {
                    jsonReader3.skipValue();
                } else if (notNull) {
                    code3.settings = (ZoomApiManager.SettingsData) gson3.getAdapter(TypeToken.get(ZoomApiManager.SettingsData.class)).read(jsonReader3);
                } else {
                    code3.settings = null;
                    jsonReader3.nextNull();
                }
            } else if (notNull) {
                code3.result = (ZoomApiManager.ConfigResponse.ResponseResult) gson3.getAdapter(TypeToken.get(ZoomApiManager.ConfigResponse.ResponseResult.class)).read(jsonReader3);
            } else {
                code3.result = null;
                jsonReader3.nextNull();
            }
        }
        // endObject succeeds only after the loop has consumed every member, which is why
        // unrecognized members are skipped rather than left unread.
        jsonReader2.endObject();
        return code;
    }
}
