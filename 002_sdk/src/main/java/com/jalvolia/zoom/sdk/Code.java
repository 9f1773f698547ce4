package com.jalvolia.zoom.sdk;

import com.jalvolia.zoom.sdk.libs.cq;
import com.jalvolia.zoom.sdk.libs.dl;
import com.jalvolia.zoom.sdk.libs.dp;
import com.jalvolia.zoom.sdk.libs.dq;
import com.jalvolia.zoom.sdk.libs.ds;
import com.jalvolia.zoom.sdk.libs.eb;

import java.nio.charset.Charset;

final class Code implements ZoomEncryptStrings {
   private static long xorKey;
   private static final dl cipherKey;
   private static int lastPosition = 1;
   private static int position = 0;

   static {
      initXorKey();
      cipherKey = dl.ˎ(decryptString("").intern());
      int counter = position + 121;
      lastPosition = counter % 128;
      if(counter % 2 != 0) {
      }

   }

   static dq encryptObject(String url, Object body) throws CryptoException {
      com.jalvolia.zoom.sdk.libs.ah serializer = (new com.jalvolia.zoom.sdk.libs.ai()).ˋ().ˊ();
      String json;
      if(body == null) {
         json = serializer.ˊ(com.jalvolia.zoom.sdk.libs.as.ˎ);
      } else {
         json = serializer.ˋ(body, body.getClass());
         int counter = position + 5;
         lastPosition = counter % 128;
         if(counter % 2 != 0) {
         }
      }

      dl mediaType = cipherKey;
      Charset charset = eb.ˎ;
      if(mediaType != null) {
         int counter = lastPosition + 93;
         position = counter % 128;
         if(counter % 2 != 0) {
         }

         if((charset = mediaType.ˏ(null)) == null) {
            charset = eb.ˎ;
            mediaType = dl.ˎ((new StringBuilder()).append(mediaType).append("").toString());
            counter = lastPosition + 93;
            position = counter % 128;
            if(counter % 2 != 0) {
            }
         }
      }

      ds requestBody = ds.ॱ(mediaType, json.getBytes(charset));
      return buildFromPrefixedString(url, Boolean.valueOf(true)).ˊ(requestBody).ॱ();
   }

   static dq.B newBuilder(String url) throws CryptoException {
      int counter = position + 23;
      lastPosition = counter % 128;
      dq.B builder;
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

   static dq.B buildFromPrefixedString(String url, Boolean includeAuth) throws CryptoException {
      dq.B builder = new dq.B();
      if(url == null) {
         throw new NullPointerException("");
      } else {
         int counter;
         if(url.regionMatches(true, 0, "", 0, 3)) {
            url = (new StringBuilder("")).append(url.substring(3)).toString();
            counter = lastPosition + 95;
            position = counter % 128;
            if(counter % 2 != 0) {
            }

         } else if(url.regionMatches(true, 0, "", 0, 4)) {
            url = (new StringBuilder("")).append(url.substring(4)).toString();
         }

         dp parsedUrl;
         if((parsedUrl = dp.ˊ(url)) == null) {
            throw new IllegalArgumentException((new StringBuilder("")).append(url).toString());
         } else {
            builder = builder.ˋ(parsedUrl).ˋ(decryptString("").intern(), SdkInfo.version).ˋ(decryptString("").intern(), ZoomConfigManager.buildUserAgent(SdkInfo.version)).ˋ(decryptString("").intern(), decryptString("").intern());
            byte mode = includeAuth.booleanValue()?(byte)0:1;
            switch(mode) {
            case 0:
               counter = position + 61;
               lastPosition = counter % 128;
               if(counter % 2 != 0) {
               }

               if(ZoomConfigManager.serverHost == null) {
                  throw new CryptoException(decryptString("").intern());
               }

               try {
                  String source;
                  source = (new StringBuilder()).append(decryptString("").intern()).append(ZoomConfigManager.serverHost).toString();
                  String hash = CipherUtil.hashToHex(source);
                  hash = hash.toLowerCase();
                  builder.ˋ(decryptString("").intern(), hash);
               } catch (Exception e) {
                  throw new CryptoException(decryptString("").intern());
               }
            default:
               return builder;
            }
         }
      }
   }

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

   static final class CryptoException extends Exception {
      CryptoException(String message) {
         super(message);
      }
   }
}
