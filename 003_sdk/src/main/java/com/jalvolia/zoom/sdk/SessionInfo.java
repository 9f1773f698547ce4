package com.jalvolia.zoom.sdk;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One session report: either telemetry (the native session log with its tags) or a result
 * payload. It is serialized as JSON when cached.
 */
final class SessionInfo {
    @SerializedName("json")
    String recordId;
    @Nullable
    JsonObject payload;
    @SerializedName("tags")
    ArrayList<String> entries;
    @Nullable
    @SerializedName("errorMessage")
    String customId;
    @SerializedName("enrollmentSessionId")
    String summary;
    @SerializedName("diagnosticSessionId")
    String details;
    @SerializedName("diagnosticId")
    String outcome;
    String metadata;

    SessionInfo(String recordId, @Nullable JsonObject payload, ArrayList<String> entries, @Nullable String customId,
                String summary, String details, String outcome, String metadata) {
        this.recordId = recordId;
        this.payload = payload;
        this.entries = entries;
        this.customId = customId;
        this.summary = summary;
        this.details = details;
        this.outcome = outcome;
        this.metadata = metadata;
    }

    final byte[] serialize() {
        return new Gson().toJson(this).getBytes(StandardCharsets.UTF_8);
    }

    static SessionInfo deserialize(byte[] data) {
        return new Gson().fromJson(new String(data, StandardCharsets.UTF_8), SessionInfo.class);
    }
}
