// Stand-in for the platform's JsonUtil: JSON over fastjson.
package com.garnedor.hussar.platform.core.utils;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * JSON 工具类
 */
public final class JsonUtil {

  private JsonUtil() {
  }

  /**
   * A null or empty text gives null, as fastjson does.
   */
  public static <T> List<T> parseArray(String text, Class<T> clazz) {
    return JSON.parseArray(text, clazz);
  }
}
