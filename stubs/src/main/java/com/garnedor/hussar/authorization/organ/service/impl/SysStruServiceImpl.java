// Stand-in for the platform's organisation service (com.garnedor.hussar): reads SYS_STRU.
package com.garnedor.hussar.authorization.organ.service.impl;

import com.garnedor.hussar.authorization.organ.model.SysStru;
import com.garnedor.hussar.authorization.organ.service.ISysStruService;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SysStruServiceImpl implements ISysStruService {

  private final JdbcTemplate jdbcTemplate;

  public SysStruServiceImpl(JdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  public SysStru getById(Long struId) {
    List<SysStru> list = jdbcTemplate.query("SELECT STRU_ID AS ID, PARENT_ID, ORGAN_CODE, ORGAN_NAME, STRU_TYPE, STRU_LEVEL, "
        + "STRU_ORDER, STRU_FID, IS_LEAF FROM SYS_STRU WHERE STRU_ID = ?", new BeanPropertyRowMapper<>(SysStru.class), struId);
    return list.isEmpty() ? null : list.get(0);
  }
}
