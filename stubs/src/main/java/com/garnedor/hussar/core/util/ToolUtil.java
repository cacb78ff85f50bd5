// Stand-in for the platform's ToolUtil: emptiness checks.
package com.garnedor.hussar.core.util;

import com.garnedor.hussar.platform.core.utils.HussarUtils;

/**
 * 通用工具类
 */
public final class ToolUtil {

  private ToolUtil() {
  }

  public static boolean isEmpty(Object obj) {
    return HussarUtils.isEmpty(obj);
  }

  public static boolean isNotEmpty(Object obj) {
    return HussarUtils.isNotEmpty(obj);
  }
}
