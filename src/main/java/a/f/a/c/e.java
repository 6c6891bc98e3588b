/*
 * Encodes text as Base64 of its UTF-8 bytes XORed with a repeating key, and decodes by
 * Base64-decoding and XORing the bytes back.
 */
package a.f.a.c;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// Keyed text codec: UTF-8 bytes XOR the key's bytes, in Base64
public class e {
   public static String a(String data, String key, a.f.a.j.a_2 mode) {
      boolean encode = mode == a.f.a.j.a_2.Encode;
      byte[] input = encode ? data.getBytes(StandardCharsets.UTF_8) : Base64.decode(data, Base64.NO_WRAP);
      byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
      byte[] output = new byte[input.length];
      for (int i = 0; i < input.length; ++i) {
         // With a 3-byte key, byte 4 uses key byte 1; XORing twice with one key restores the
         // bytes.
         output[i] = (byte)(input[i] ^ keyBytes[i % keyBytes.length]);
      }

      return encode ? Base64.encodeToString(output, Base64.NO_WRAP) : new String(output, StandardCharsets.UTF_8);
   }
}
