/*
 * Process-wide enum singleton that maps string keys to weakly held objects, so a cached value can
 * be garbage-collected while its entry stays until remove is called.
 */
package com.draveto.auto;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public enum CacheHolder {
  INSTANCE;

  private Map cache;

  CacheHolder() {
    cache = new HashMap();
  }

  public void remove(String key) {
    cache.remove(key);
  }

  /**
   * Throws NullPointerException for an unknown key, and also once the referent has been collected.
   */
  public Object get(String key) {
    Object value = ((WeakReference) cache.get(key)).get();
    if (value == null) {
      throw new NullPointerException("get a null value, key is " + key);
    }
    return value;
  }

  public void put(String key, Object object) {
    cache.put(key, new WeakReference(object));
  }
}
