// Stand-in for the platform's TranslateUtil: multi-language is off and no translations are kept,
// so a key answers the default text the caller gives (or the key itself).
package com.garnedor.hussar.utils;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * 多语言翻译工具类
 */
public final class TranslateUtil {

  private TranslateUtil() {
  }

  /**
   * 是否启用多语言
   */
  public static Boolean getIsEnable() {
    return Boolean.FALSE;
  }

  /**
   * 获取翻译结果：no translation is known, so the default text, else the key
   */
  public static String getTranslateName(String translateTag, String defaultValue) {
    return defaultValue != null ? defaultValue : translateTag;
  }

  /**
   * 批量翻译：no translation is known, so every item keeps the text it has.
   */
  public static <T> void translate(List<T> list, Function<T, String> getTag, BiConsumer<T, String> setValue) {
    // nothing to translate
  }
}
