// Stand-in for the platform's dictionary service (com.garnedor.hussar).
package com.garnedor.hussar.general.dict.service;

import com.garnedor.hussar.general.dict.vo.DicVo;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * Dictionary entries by dictionary type.
 */
public interface ISysDicRefService {

  /**
   * The entries of the type in their order (empty for an unknown type).
   */
  List<DicVo> getDicListByType(String dictType);

  /**
   * The label of the value in the type, or null.
   */
  String getDictLabel(String dictType, String value);

  /**
   * The value of the label in the type, or null.
   */
  String getDictValue(String dictType, String label);

  /**
   * Value to label of the type's entries, in their order.
   */
  LinkedHashMap<String, Object> getDictMapByType(String dictType);
}
