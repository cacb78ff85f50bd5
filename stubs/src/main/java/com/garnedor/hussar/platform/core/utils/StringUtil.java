// Stand-in for the platform's StringUtil: string checks over commons-lang3.
package com.garnedor.hussar.platform.core.utils;

import org.apache.commons.lang3.StringUtils;

/**
 * 字符串工具类
 */
public final class StringUtil {

  private StringUtil() {
  }

  public static boolean isEmpty(CharSequence cs) {
    return StringUtils.isEmpty(cs);
  }

  public static boolean isNotEmpty(CharSequence cs) {
    return StringUtils.isNotEmpty(cs);
  }

  public static boolean isNotBlank(CharSequence cs) {
    return StringUtils.isNotBlank(cs);
  }

  public static String join(Iterable<?> iterable, String separator) {
    return StringUtils.join(iterable, separator);
  }
}
