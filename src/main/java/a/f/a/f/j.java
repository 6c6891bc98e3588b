/*
 * Signs request params: it copies them into a key-sorted map, joins them as key=value pairs with
 * '&', appends the key, and adds the MD5 hex of that text as "sign".
 */
package a.f.a.f;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

// Request signer
public class j {
   // The params in key order plus "sign", the MD5 of "k1=v1&k2=v2..." followed by the key
   public static Map a(String key, Map params) {
      // Sorting the keys makes the sign independent of the caller's map order; a null map signs
      // just the key text.
      TreeMap signed = new TreeMap();
      if (params != null) {
         signed.putAll(params);
      }

      StringBuilder text = new StringBuilder();
      Iterator<Map.Entry> entries = signed.entrySet().iterator();
      while (entries.hasNext()) {
         Map.Entry entry = entries.next();
         text.append(entry.getKey()).append('=').append(entry.getValue());
         if (entries.hasNext()) {
            text.append('&');
         }
      }

      text.append(key);
      try {
         byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
         // %032x pads the digest to 32 hex digits, keeping leading zeros that BigInteger's value
         // alone would drop.
         signed.put("sign", String.format("%032x", new BigInteger(1, digest)));
      } catch (NoSuchAlgorithmException ex) {
         throw new IllegalStateException(ex);
      }

      return signed;
   }
}
