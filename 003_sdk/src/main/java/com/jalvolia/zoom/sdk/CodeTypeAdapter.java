package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.ag;
import com.jalvolia.zoom.sdk.libs.av;
import com.jalvolia.zoom.sdk.libs.cd;
import com.jalvolia.zoom.sdk.libs.ce;
import com.jalvolia.zoom.sdk.libs.cf;
import com.jalvolia.zoom.sdk.libs.cg;
import com.jalvolia.zoom.sdk.libs.cm;
import com.jalvolia.zoom.sdk.libs.cn;
import com.jalvolia.zoom.sdk.libs.co;
import com.jalvolia.zoom.sdk.libs.ct;

import java.io.IOException;

/**
 * Type adapter that writes and reads {@link ZoomApiManager.ApiResponse} as JSON.
 */
public final class CodeTypeAdapter extends av implements ct {
    private ag gson;
    private co fieldNames;
    private cm writerHelper;

    /**
     * fieldNames is used only when reading and writerHelper only when writing; gson serves both
     * directions.
     */
    public CodeTypeAdapter(ag gson, co fieldNames, cm writerHelper) {
        this.gson = gson;
        this.fieldNames = fieldNames;
        this.writerHelper = writerHelper;
    }

    @Override
    public final void Ι(cg jsonWriter, Object obj) throws IOException {
        // A null object returns here, before any field of the response is looked at.
        if (obj == null) {
            jsonWriter.І();
            return;
        }
        ZoomApiManager.ApiResponse code = (ZoomApiManager.ApiResponse) obj;
        ag gson = this.gson;
        cm writerHelper = this.writerHelper;
        cg jsonWriter2 = jsonWriter;
        ag gson2 = gson;
        ZoomApiManager.ApiResponse code2 = code;
        jsonWriter2.ı();

        cm writerHelper2 = writerHelper;
        cg jsonWriter3 = jsonWriter2;
        ag gson3 = gson2;
        ZoomApiManager.ApiResponse code3 = code2;
        // Result is emitted before settings, each preceded by its own writerHelper call with a
        // fixed number.
        if (code2 != code3.result) {
            writerHelper2.ɩ(jsonWriter3, 27);
            ZoomApiManager.ApiResponse.ResultData resultData = code3.result;
            cn.ı(gson3, ZoomApiManager.ApiResponse.ResultData.class, resultData).Ι(jsonWriter3, resultData);
        }

        if (code3 != code3.settings) {
            writerHelper2.ɩ(jsonWriter3, 10);
            ZoomApiManager.SettingsData settingsData = code3.settings;
            cn.ı(gson3, ZoomApiManager.SettingsData.class, settingsData).Ι(jsonWriter3, settingsData);
        }
        jsonWriter2.ǃ();
    }

    @Override
    public final Object ı(cf jsonReader) throws IOException {
        // A top-level NULL token yields a null response instead of an empty ApiResponse.
        if (jsonReader.ɹ() == cd.NULL) {
            jsonReader.ɾ();
            return null;
        }
        ZoomApiManager.ApiResponse code = new ZoomApiManager.ApiResponse();
        ag gson = this.gson;
        co fieldNames = this.fieldNames;
        cf jsonReader2 = jsonReader;
        ag gson2 = gson;
        ZoomApiManager.ApiResponse code2 = code;
        jsonReader2.ɩ();
        while (jsonReader2.ǃ()) {
            // Index 19 maps to result and 21 to settings; every other index leaves the response
            // unchanged.
            int fieldIndex = fieldNames.ǃ(jsonReader2);
            cf jsonReader3 = jsonReader2;
            ag gson3 = gson2;
            ZoomApiManager.ApiResponse code3 = code2;
            // The token is checked before dispatching, so a NULL value sets the field to null
            // instead of being passed to gson.
            boolean notNull = jsonReader3.ɹ() != cd.NULL;
            if (fieldIndex != 19) {
                if (fieldIndex != 21) {
                    jsonReader3.ɾ();
                } else if (notNull) {
                    code3.settings = (ZoomApiManager.SettingsData) gson3.ɩ(ce.Ι(ZoomApiManager.SettingsData.class)).ı(jsonReader3);
                } else {
                    code3.settings = null;
                    jsonReader3.Ӏ();
                }
            } else if (notNull) {
                code3.result = (ZoomApiManager.ApiResponse.ResultData) gson3.ɩ(ce.Ι(ZoomApiManager.ApiResponse.ResultData.class)).ı(jsonReader3);
            } else {
                code3.result = null;
                jsonReader3.Ӏ();
            }
        }
        jsonReader2.ı();
        // Fields absent from the input keep whatever the no-argument ApiResponse constructor set.
        return code;
    }
}
