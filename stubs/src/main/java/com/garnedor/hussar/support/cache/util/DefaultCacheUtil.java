// Stand-in for the platform's DefaultCacheUtil: an in-memory cache; timeouts are in seconds.
package com.garnedor.hussar.support.cache.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存工具类
 */
public final class DefaultCacheUtil {

  private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();

  private DefaultCacheUtil() {
  }

  /**
   * Kept until replaced.
   */
  public static void put(String key, Object value) {
    CACHE.put(key, new Entry(value, Long.MAX_VALUE));
  }

  /**
   * Kept for timeoutSeconds seconds.
   */
  public static void put(String key, Object value, Long timeoutSeconds) {
    if (timeoutSeconds == null || timeoutSeconds <= 0) {
      put(key, value);
      return;
    }
    CACHE.put(key, new Entry(value, System.currentTimeMillis() + timeoutSeconds * 1000L));
    purgeExpired();
  }

  public static Object get(String key) {
    Entry entry = CACHE.get(key);
    if (entry == null) {
      return null;
    }
    if (entry.expiresAt <= System.currentTimeMillis()) {
      CACHE.remove(key, entry);
      return null;
    }
    return entry.value;
  }

  /**
   * A missing, expired or other-typed value gives null.
   */
  public static <T> T get(String key, Class<T> clazz) {
    Object value = get(key);
    return clazz.isInstance(value) ? clazz.cast(value) : null;
  }

  private static void purgeExpired() {
    long now = System.currentTimeMillis();
    CACHE.entrySet().removeIf(e -> e.getValue().expiresAt <= now);
  }

  private static final class Entry {
    private final Object value;
    private final long expiresAt;

    private Entry(Object value, long expiresAt) {
      this.value = value;
      this.expiresAt = expiresAt;
    }
  }
}
