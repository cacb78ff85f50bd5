// Stand-in for the platform's CollectionUtil: collection checks.
package com.garnedor.hussar.platform.core.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public final class CollectionUtil {

  private CollectionUtil() {
  }

  public static boolean isEmpty(Collection<?> collection) {
    return collection == null || collection.isEmpty();
  }

  public static boolean isNotEmpty(Collection<?> collection) {
    return !isEmpty(collection);
  }
}
