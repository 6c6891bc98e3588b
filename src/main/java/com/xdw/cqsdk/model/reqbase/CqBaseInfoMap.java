/*
 * Process-wide singleton whose getter returns its live HashMap, so callers fill it in place and
 * every reader sees the same entries.
 */
package com.xdw.cqsdk.model.reqbase;

import java.util.HashMap;
import java.util.Map;

// The base request info, filled by the SDK's caller
public class CqBaseInfoMap {
   private static final CqBaseInfoMap instance = new CqBaseInfoMap();
   private final Map<String, String> cqBaseInfoMap = new HashMap<>();

   public static CqBaseInfoMap getInstance() {
      return instance;
   }

   public Map<String, String> getCqBaseInfoMap() {
      return this.cqBaseInfoMap;
   }
}
