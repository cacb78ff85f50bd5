// Stand-in for the platform's dictionary service (com.garnedor.hussar): reads SYS_DICT.
package com.garnedor.hussar.general.dict.service.impl;

import com.garnedor.hussar.general.dict.service.ISysDicRefService;
import com.garnedor.hussar.general.dict.vo.DicVo;

import java.util.LinkedHashMap;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SysDicRefServiceImpl implements ISysDicRefService {

  private final JdbcTemplate jdbcTemplate;

  public SysDicRefServiceImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  public List<DicVo> getDicListByType(String dictType) {
    return jdbcTemplate.query("SELECT DICT_VALUE, DICT_LABEL, IF_USE, LABEL_LANG_KEY FROM SYS_DICT WHERE DICT_TYPE = ? "
        + "ORDER BY SORT, ID", (rs, rowNum) -> {
          DicVo dicVo = new DicVo();
          dicVo.setValue(rs.getString("DICT_VALUE"));
          dicVo.setLabel(rs.getString("DICT_LABEL"));
          dicVo.setIfUse(rs.getString("IF_USE"));
          dicVo.setLabelLangKey(rs.getString("LABEL_LANG_KEY"));
          return dicVo;
        }, dictType);
  }

  @Override
  public String getDictLabel(String dictType, String value) {
    List<String> labels = jdbcTemplate.queryForList("SELECT DICT_LABEL FROM SYS_DICT WHERE DICT_TYPE = ? AND DICT_VALUE = ? "
        + "ORDER BY SORT, ID", String.class, dictType, value);
    return labels.isEmpty() ? null : labels.get(0);
  }

  @Override
  public String getDictValue(String dictType, String label) {
    List<String> values = jdbcTemplate.queryForList("SELECT DICT_VALUE FROM SYS_DICT WHERE DICT_TYPE = ? AND DICT_LABEL = ? "
        + "ORDER BY SORT, ID", String.class, dictType, label);
    return values.isEmpty() ? null : values.get(0);
  }

  @Override
  public LinkedHashMap<String, Object> getDictMapByType(String dictType) {
    LinkedHashMap<String, Object> map = new LinkedHashMap<>();
    for (DicVo dicVo : getDicListByType(dictType)) {
      map.put(dicVo.getValue(), dicVo.getLabel());
    }
    return map;
  }
}
