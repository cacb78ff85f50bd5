/*
 * Declares dictionary lookups by dictionary type: list its entries, turn a value into its label or
 * a label into its value, or fetch an ordered map.
 */
package com.garnedor.spc.adapter.dict.service;

import com.garnedor.spc.adapter.dict.vo.DictApiVo;

import java.util.LinkedHashMap;
import java.util.List;

public interface IDictAPIService {

    List<DictApiVo> getDictList(String path);

    String getDictLabel(String path, String value);

    String getDictValue(String path, String label);

    LinkedHashMap<String, Object> getDictMapByType(String typeName);

}
