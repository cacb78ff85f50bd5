// Stand-in for the platform's HussarUtils: emptiness, comparison, joining and bean copying.
package com.garnedor.hussar.platform.core.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

/**
 * 通用工具类
 */
public final class HussarUtils {

  private HussarUtils() {
  }

  /**
   * null, an empty char sequence, collection, map or array count as empty.
   */
  public static boolean isEmpty(Object obj) {
    if (obj == null) {
      return true;
    }
    if (obj instanceof CharSequence) {
      return ((CharSequence) obj).length() == 0;
    }
    if (obj instanceof Collection) {
      return ((Collection<?>) obj).isEmpty();
    }
    if (obj instanceof Map) {
      return ((Map<?, ?>) obj).isEmpty();
    }
    if (obj.getClass().isArray()) {
      return Array.getLength(obj) == 0;
    }
    return false;
  }

  public static boolean isNotEmpty(Object obj) {
    return !isEmpty(obj);
  }

  public static boolean isBlank(CharSequence cs) {
    return StringUtils.isBlank(cs);
  }

  public static boolean isNotBlank(CharSequence cs) {
    return StringUtils.isNotBlank(cs);
  }

  public static boolean equals(Object a, Object b) {
    return Objects.equals(a, b);
  }

  /**
   * Null-safe equality: two nulls are equal, a null and a value are not.
   */
  public static boolean equalsSafe(Object a, Object b) {
    return Objects.equals(a, b);
  }

  public static String join(Iterable<?> iterable, String separator) {
    return StringUtils.join(iterable, separator);
  }

  public static <T> T copyProperties(Object source, Class<T> targetClass) {
    return BeanUtil.copy(source, targetClass);
  }

  public static <T> List<T> copyProperties(Collection<?> sources, Class<T> targetClass) {
    return BeanUtil.copy(sources, targetClass);
  }
}
