/*
 * Builds, once when the class is initialized, a shared JSON array of default UI override
 * descriptors, with one object per configuration key. Each object holds the key constant as
 * "type", a short override key, an opaque override value string and an optional numeric
 * minValue/maxValue range. The array is a static field filled by the static block, so code in the
 * package reads the same list in insertion order. After a normal initialization it has eleven
 * entries, and nothing has to be called to populate it beyond first use of the class.
 */
package com.jalvolia.zoom.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

final class OverrideDefaults {
    /**
     * Package-visible and not final, and the static block below appends to it; the JVM runs that
     * block before this field is first read from outside the class, so readers never see it before
     * it is filled.
     */
    static JSONArray overrides = new JSONArray();

    static {
        // Any exception from a put is swallowed by the catch below, so the array keeps whatever
        // entries were appended before the failure and class initialization still succeeds.
        try {
            // One variable is reused for every entry, but each block assigns a fresh JSONObject
            // before filling it, so no two array entries share an object.
            JSONObject defaultOverride;

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.YOUR_ZOOM_IMAGE_OVERRIDE);
            defaultOverride.put("overrideKey", "ac_ryzi");
            defaultOverride.put("overrideValue", "cd0681bd-4522-4177-a3c7-1fa93e14734b");
            // With org.json, putting a null value removes the key, so entries with no range lack
            // minValue and maxValue instead of holding JSON null.
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            // The order of these appends fixes each entry's index in the array, from the image
            // override at index 0 to the oval stroke at index 10.
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.FRAME_SIZE);
            defaultOverride.put("overrideKey", "ac_zfs");
            defaultOverride.put("overrideValue", "740cbdcb-6247-4708-b245-befc912ea0db");
            // These are the float values 0.35 and 0.9 widened to double, so the stored bounds
            // carry float rounding rather than exact decimals.
            defaultOverride.put("minValue", 0.3499999940395355);
            defaultOverride.put("maxValue", 0.8999999761581421);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.FRAME_TOP_MARGIN);
            defaultOverride.put("overrideKey", "ac_zf");
            defaultOverride.put("overrideValue", "925044aa-7782-4873-b195-adaf29906119");
            // Integer bounds here, unlike the double bounds on frame size and transition time, so
            // a reader gets Integer objects unless it converts them.
            defaultOverride.put("minValue", 5);
            defaultOverride.put("maxValue", 30);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.LOW_LIGHT_MODE);
            defaultOverride.put("overrideKey", "ac_llm");
            defaultOverride.put("overrideValue", "1eea0c81-c080-49ab-ac2a-36dd9f4ef56c");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.FEEDBACK_BAR_SIZE);
            defaultOverride.put("overrideKey", "ac_fbs");
            defaultOverride.put("overrideValue", "584cea0a-1f03-4867-8def-9383651f73a0");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.FEEDBACK_BAR_TOP_MARGIN);
            defaultOverride.put("overrideKey", "ac_fbtm");
            defaultOverride.put("overrideValue", "2b6aa362-95d9-4329-af3e-c571bc03fb92");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.GET_READY_TO_ZOOM);
            defaultOverride.put("overrideKey", "ac_grzs");
            defaultOverride.put("overrideValue", "221594c3-109e-4aa7-865d-9390106ba0a5");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.RETRY_SIDE_BY_SIDE);
            defaultOverride.put("overrideKey", "ac_rsbs");
            defaultOverride.put("overrideValue", "c8dc20ea-335b-4727-99e2-43fc3367d6df");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.INTERFACE_ENTRY_TRANSITION_TIME);
            defaultOverride.put("overrideKey", "ac_zitt");
            defaultOverride.put("overrideValue", "42ec6b2f-1f25-43ae-9cb2-fb0359b423c2");
            // Double literals, so this range is stored exactly as 0.1 and 2.0, without the float
            // rounding seen in the frame size bounds.
            defaultOverride.put("minValue", 0.1);
            defaultOverride.put("maxValue", 2.0);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.OPAQUE_BACKGROUNDS);
            defaultOverride.put("overrideKey", "ac_ob");
            defaultOverride.put("overrideValue", "14e8a25e-f5bb-48b5-87f5-0c9e569cf0e6");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);

            defaultOverride = new JSONObject();
            defaultOverride.put("type", UiConfigKey.OPAQUE_OVAL_STROKE);
            defaultOverride.put("overrideKey", "ac_oos");
            defaultOverride.put("overrideValue", "2648289c-8d25-48e5-b6f2-887798e2b0fc");
            defaultOverride.put("minValue", null);
            defaultOverride.put("maxValue", null);
            overrides.put(defaultOverride);
        } catch (Exception e) {
            // Ignore
        }
    }
}
