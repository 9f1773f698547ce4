/*
 * Wraps an org.json JSONObject as a record of named fields that can be built from bytes and
 * written back to bytes. fromBytes or newEmpty creates an instance. The instance methods then
 * read, write, increment or reset single fields, and toBytes serializes the result. Every field
 * key, and the charset name used in both directions, is built at call time by decryptString from
 * the shared static table. A getter and its setter therefore agree only because they pass
 * identical arguments.
 */
package com.jalvolia.zoom.sdk;

import org.json.JSONException;
import org.json.JSONObject;

final class JsonPayload implements ZoomEncryptStrings {
    /**
     * Only the constructor assigns it; every accessor changes this one object in place.
     */
    private JSONObject json;
    private static long xorSeed;
    /**
     * The callers' offset and length pairs cover consecutive slices: 0 plus 5, 5 plus 20, 25 plus
     * 7, and so on up to 260 plus 16, so the highest index read is 275.
     */
    private static char[] stringTable;
    
    static JsonPayload fromBytes(final byte[] array) throws Exception {
        // Uses the same charset-name arguments as toBytes, so bytes written there decode here;
        // malformed JSON surfaces as a JSONException from the JSONObject constructor.
        return new JsonPayload(new JSONObject(new String(array, 0, array.length, decryptString(5, '\0', 0).intern())));
    }
    
    private JsonPayload(final JSONObject json) {
        this.json = json;
    }
    
    final void putString(final String str) throws JSONException {
        // Shares its key with getString, which throws when the key is missing instead of returning
        // a default.
        this.json.put(decryptString(20, '\0', 5).intern(), (Object)str);
    }
    
    final String getString() throws JSONException {
        return this.json.getString(decryptString(20, '\0', 5).intern());
    }
    
    public final void putText(final String str) throws JSONException {
        this.json.put(decryptString(7, '\u565b', 25).intern(), (Object)str);
    }
    
    public final String getText() throws JSONException {
        return this.json.getString(decryptString(7, '\u565b', 25).intern());
    }
    
    final Boolean hasEntry() {
        // Checks the same key that putText and getText use, so callers can avoid getText's
        // exception on an absent field.
        return this.json.has(decryptString(7, '\u565b', 25).intern());
    }
    
    final void putBoolean(final Boolean b) throws JSONException {
        this.json.put(decryptString(14, '\0', 32).intern(), (Object)b);
    }
    
    final long getLong() throws Exception {
        // getLong and putLong share one key, and putTimestamp and getLongWithDefault share a
        // different one; both getters return 0 when their key is missing.
        return this.json.optLong(decryptString(11, '\ud286', 46).intern(), 0L);
    }
    
    final void putLong(final long n) throws Exception {
        this.json.put(decryptString(11, '\ud286', 46).intern(), n);
    }
    
    final int getInt() throws JSONException {
        return this.json.optInt(decryptString(16, '\0', 57).intern(), 0);
    }
    
    public static JsonPayload newEmpty() throws Exception {
        return new JsonPayload(new JSONObject());
    }
    
    final int incrementInt() throws JSONException {
        // A missing key counts as 0, so the first call stores and returns 1; getInt and
        // putFlagState use this same key.
        final int n = this.json.optInt(decryptString(16, '\0', 57).intern(), 0) + 1;
        this.json.put(decryptString(16, '\0', 57).intern(), n);
        return n;
    }
    
    final void putTimestamp(final long n) throws Exception {
        this.json.put(decryptString(12, '\0', 73).intern(), n);
    }
    
    final long getLongWithDefault() throws JSONException {
        return this.json.optLong(decryptString(12, '\0', 73).intern(), 0L);
    }
    
    final void putFlagState() throws JSONException {
        this.json.put(decryptString(16, '\0', 57).intern(), 0);
    }
    
    final int getIntValue() throws JSONException {
        return this.json.optInt(decryptString(20, '\u1e52', 85).intern());
    }
    
    final int incrementIntValue() throws JSONException {
        final int n = this.json.optInt(decryptString(20, '\u1e52', 85).intern()) + 1;
        this.json.put(decryptString(20, '\u1e52', 85).intern(), n);
        return n;
    }
    
    final int decrementClamped() throws JSONException {
        // Never goes below zero: a stored 3 becomes 2, while 0 or a missing key becomes 0 and is
        // written back.
        final int max = Math.max(0, this.json.optInt(decryptString(20, '\u1e52', 85).intern()) - 1);
        this.json.put(decryptString(20, '\u1e52', 85).intern(), max);
        return max;
    }
    
    final void clearFlag() throws JSONException {
        this.json.put(decryptString(20, '\u1e52', 85).intern(), 0);
    }
    
    final int getIntOrZero() throws JSONException {
        return this.json.optInt(decryptString(40, '\0', 105).intern());
    }
    
    final void incrementCount() throws JSONException {
        final int n = this.json.optInt(decryptString(40, '\0', 105).intern()) + 1;
        this.json.put(decryptString(40, '\0', 105).intern(), n);
    }
    
    final void decrementIfPositive() throws JSONException {
        final int optInt = this.json.optInt(decryptString(40, '\0', 105).intern());
        // Unlike decrementClamped, this writes nothing when the value is 0 or missing, so a
        // missing key stays missing.
        if (optInt > 0) {
            this.json.put(decryptString(40, '\0', 105).intern(), optInt - 1);
        }
    }
    
    final void putFlag() throws JSONException {
        this.json.put(decryptString(40, '\0', 105).intern(), 0);
    }
    
    final int getIntWithDefault() throws JSONException {
        return this.json.optInt(decryptString(39, '\ubd00', 145).intern(), 0);
    }
    
    final void incrementTotal() throws JSONException {
        final int n = this.json.optInt(decryptString(39, '\ubd00', 145).intern(), 0) + 1;
        this.json.put(decryptString(39, '\ubd00', 145).intern(), n);
    }
    
    final void resetTotal() throws JSONException {
        this.json.put(decryptString(39, '\ubd00', 145).intern(), 0);
    }
    
    final int getRetryCount() throws JSONException {
        return this.json.optInt(decryptString(47, '\ud434', 184).intern());
    }
    
    final void incrementRetry() throws JSONException {
        final int n = this.json.optInt(decryptString(47, '\ud434', 184).intern()) + 1;
        this.json.put(decryptString(47, '\ud434', 184).intern(), n);
    }
    
    final void resetRetry() throws JSONException {
        this.json.put(decryptString(47, '\ud434', 184).intern(), 0);
    }
    
    final Boolean getBoolean() throws JSONException {
        return this.json.getBoolean(decryptString(14, '\0', 32).intern());
    }
    
    final void putCodeAndMessage(final int n, final String s) throws JSONException {
        // Writes two separate keys; the message key here is not the one putMessage and getMessage
        // use.
        this.json.put(decryptString(11, '\0', 231).intern(), n);
        this.json.put(decryptString(8, '\ud1e3', 242).intern(), (Object)s);
    }
    
    final void putMessage(final String s) throws JSONException {
        this.json.put(decryptString(10, '\ubdd5', 250).intern(), (Object)s);
    }
    
    final String getMessage() throws JSONException {
        // Returns null, not an empty string, when the key is absent.
        return this.json.optString(decryptString(10, '\ubdd5', 250).intern(), (String)null);
    }
    
    final void putLabel(final String s) throws JSONException {
        this.json.put(decryptString(16, '\uc988', 260).intern(), (Object)s);
    }
    
    final String getLabel() throws JSONException {
        return this.json.getString(decryptString(16, '\uc988', 260).intern());
    }
    
    final byte[] toBytes() {
        try {
            return this.json.toString().getBytes(decryptString(5, '\0', 0).intern());
        }
        catch (Exception ex) {
            // The failure is caught after printing, so callers must handle a null result.
            ex.printStackTrace();
            return null;
        }
    }
    
    static {
        JsonPayload.xorSeed = -658770255113490518L;
        JsonPayload.stringTable = new char[0];
    }
    
    // Decodes a string from the XOR-masked character table
    private static String decryptString(final int n, final char c, final int n2) {
        // n is the result length, n2 the start offset into stringTable, and c a mask XORed into
        // every character.
        final char[] array = new char[n];
        int n3 = 0;
        while (n3 < n) {
            // The long product wraps on overflow and the cast keeps only the low 16 bits; at index
            // 0 the product is 0, so the first character is just stringTable[n2] ^ c.
            array[n3] = (char)(JsonPayload.stringTable[n3 + n2] ^ JsonPayload.xorSeed * n3 ^ c);
            ++n3;
        }
        return new String(array);
    }
}
