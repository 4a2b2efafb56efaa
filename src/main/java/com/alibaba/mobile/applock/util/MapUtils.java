/*
 * Formats a SimpleArrayMap as {k1=v1 | k2=v2} in index order, writing "(this Map)" wherever a key
 * or value is the map itself.
 */
package com.alibaba.mobile.applock.util;

import android.support.v4.util.SimpleArrayMap;

public class MapUtils {

  public static String mapToString(SimpleArrayMap<String, String> map) {
    int size = map.size();
    if (size == 0) {
      return "{}";
    }
    // 28 characters per entry is only an initial capacity; the builder grows as needed.
    StringBuilder buffer = new StringBuilder(size * 28);
    buffer.append('{');
    for (int i = 0; i < size; i++) {
      if (i > 0) {
        buffer.append(" | ");
      }
      Object key = map.keyAt(i);
      if (key != map) {
        buffer.append(key);
      } else {
        buffer.append("(this Map)");
      }
      buffer.append('=');
      Object value = map.valueAt(i);
      if (value != map) {
        buffer.append(value);
      } else {
        buffer.append("(this Map)");
      }
    }
    buffer.append('}');
    return buffer.toString();
  }

}
