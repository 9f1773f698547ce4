/*
 * Builds OkHttp requests for the SDK's API. encryptObject serializes a body to JSON with Gson and
 * posts it, and newBuilder returns a builder for other calls; both go through
 * buildFromPrefixedString. That method strips a 3- or 4-character prefix, parses the URL and adds
 * fixed headers, plus a SHA-256 header derived from ZoomApiClient.serverHost when auth is
 * requested. Header names and values come from decryptString, which needs xorKey to be set by the
 * static initializer before any other member runs.
 */
package com.jalvolia.zoom.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.jalvolia.zoom.sdk.libs.cq;

import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

final class Code implements ZoomEncryptStrings {
   /**
    * Key mixed into every decryptString output character; it is set once by initXorKey.
    */
   private static long xorKey;
   /**
    * Media type for every JSON body posted by encryptObject, parsed once when the class loads.
    */
   private static final MediaType cipherKey;
   private static int lastPosition = 1;
   private static int position = 0;

   static {
      // Must run first, because the next statement calls decryptString, which reads xorKey.
      initXorKey();
      cipherKey = MediaType.parse(decryptString("").intern());
      int counter = position + 121;
      lastPosition = counter % 128;
      if(counter % 2 != 0) {
      }

   }

   static Request encryptObject(String url, Object body) throws CryptoException {
      // With HTML escaping off, characters such as < and = reach the server unescaped.
      Gson serializer = (new GsonBuilder()).disableHtmlEscaping().create();
      String json;
      // A null body is sent as the JSON literal null rather than as an empty body.
      if(body == null) {
         json = serializer.toJson(JsonNull.INSTANCE);
      } else {
         // Serializing by the runtime class keeps subclass fields that the declared type would
         // miss.
         json = serializer.toJson(body, body.getClass());
         int counter = position + 5;
         lastPosition = counter % 128;
         if(counter % 2 != 0) {
         }
      }

      MediaType mediaType = cipherKey;
      Charset charset = Util.UTF_8;
      if(mediaType != null) {
         int counter = lastPosition + 93;
         position = counter % 128;
         if(counter % 2 != 0) {
         }

         // When the media type names no charset, the body is encoded as UTF-8 and the media type
         // is re-parsed with a suffix appended.
         if((charset = mediaType.charset(null)) == null) {
            charset = Util.UTF_8;
            mediaType = MediaType.parse((new StringBuilder()).append(mediaType).append("").toString());
            counter = lastPosition + 93;
            position = counter % 128;
            if(counter % 2 != 0) {
            }
         }
      }

      RequestBody requestBody = RequestBody.create(mediaType, json.getBytes(charset));
      // Passing true adds the host-hash header, so this throws CryptoException when
      // ZoomApiClient.serverHost is null.
      return buildFromPrefixedString(url, Boolean.valueOf(true)).post(requestBody).build();
   }

   /**
    * Delegates to buildFromPrefixedString with auth on, for callers that set their own method and
    * body.
    */
   static Request.Builder newBuilder(String url) throws CryptoException {
      int counter = position + 23;
      lastPosition = counter % 128;
      Request.Builder builder;
      switch(counter % 2) {
      case 0:
         builder = buildFromPrefixedString(url, Boolean.valueOf(true));
         // calls through a null reference and so always throws NullPointerException
         ((Code)null).superHashCode();
         return builder;
      default:
         builder = buildFromPrefixedString(url, Boolean.valueOf(true));
         return builder;
      }
   }

   static Request.Builder buildFromPrefixedString(String url, Boolean includeAuth) throws CryptoException {
      Request.Builder builder = new Request.Builder();
      // A null URL is rejected before any prefix check.
      if(url == null) {
         throw new NullPointerException("");
      } else {
         int counter;
         // The two prefixes are matched case-insensitively and checked in order; on a match,
         // exactly 3 or 4 leading characters are dropped.
         if(url.regionMatches(true, 0, "", 0, 3)) {
            url = (new StringBuilder("")).append(url.substring(3)).toString();
            counter = lastPosition + 95;
            position = counter % 128;
            if(counter % 2 != 0) {
            }

         } else if(url.regionMatches(true, 0, "", 0, 4)) {
            url = (new StringBuilder("")).append(url.substring(4)).toString();
         }

         HttpUrl parsedUrl;
         // An unparseable URL becomes an IllegalArgumentException carrying the URL, not a
         // CryptoException.
         if((parsedUrl = HttpUrl.parse(url)) == null) {
            throw new IllegalArgumentException((new StringBuilder("")).append(url).toString());
         } else {
            builder = builder.url(parsedUrl).header(decryptString("").intern(), DeviceMetrics.userStringVersion).header(decryptString("").intern(), ZoomApiClient.buildUserAgent(DeviceMetrics.userStringVersion)).header(decryptString("").intern(), decryptString("").intern());
            // True maps to mode 0, which adds the host-hash header and then falls through to the
            // shared return; false returns at once.
            byte mode = includeAuth.booleanValue()?(byte)0:1;
            switch(mode) {
            case 0:
               counter = position + 61;
               lastPosition = counter % 128;
               if(counter % 2 != 0) {
               }

               if(ZoomApiClient.serverHost == null) {
                  throw new CryptoException(decryptString("").intern());
               }

               try {
                  String source;
                  source = (new StringBuilder()).append(decryptString("").intern()).append(ZoomApiClient.serverHost).toString();
                  // The header value is the lowercase hex SHA-256 of a fixed prefix followed by
                  // the server host; any failure is rethrown as CryptoException without the
                  // original cause.
                  String hash = CryptoHelper.sha256Hex(source);
                  hash = hash.toLowerCase();
                  builder.header(decryptString("").intern(), hash);
               } catch (Exception e) {
                  throw new CryptoException(decryptString("").intern());
               }
            default:
               return builder;
            }
         }
      }
   }

   /**
    * Decodes a string by passing its characters and xorKey to cq.ˏ. It then unmasks every
    * character from index 4 on, using one of the first four characters and a position-dependent
    * multiple of the key.
    */
   private static String decryptString(String encoded) {
      int counter = position + 115;
      lastPosition = counter % 128;
      if(counter % 2 != 0) {
      }

      char[] chars = null;
      if(encoded != null) {
         chars = encoded.toCharArray();
      }

      char[] decoded = cq.ˏ(xorKey, chars);
      int index = 4;

      while(true) {
         if(index >= decoded.length) {
            // Characters 0 to 3 serve only as mask material and are left out of the result.
            String result = new String(decoded, 4, decoded.length - 4);
            counter = lastPosition + 119;
            position = counter % 128;
            if(counter % 2 != 0) {
               // always throws ArithmeticException
               int trap = 63 / 0;
            }

            return result;
         }

         counter = position + 63;
         lastPosition = counter % 128;
         if(counter % 2 != 0) {
         }

         // Example: at index 6 the character is XORed with decoded[2] and with 2*xorKey, and only
         // the low 16 bits survive the char cast.
         decoded[index] = (char)(decoded[index] ^ decoded[index % 4] ^ (index - 4) * (xorKey));
         ++index;
      }
   }

   static void initXorKey() {
      xorKey = -168769991450540992L;
   }

   private int superHashCode() {
      return super.hashCode();
   }

   /**
    * Checked exception for a missing server host or a failed header hash.
    */
   static final class CryptoException extends Exception {
      CryptoException(String message) {
         super(message);
      }
   }
}
