// Stand-in for the platform's role service (com.garnedor.hussar): reads SYS_ROLE_GROUP and SYS_ROLES.
package com.garnedor.hussar.authorization.permit.service.impl;

import com.garnedor.hussar.authorization.permit.model.SysRoleGroup;
import com.garnedor.hussar.authorization.permit.model.SysRoles;
import com.garnedor.hussar.authorization.permit.service.ISysRolesExternalService;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class SysRolesExternalServiceImpl implements ISysRolesExternalService {

  private final NamedParameterJdbcTemplate jdbcTemplate;

  public SysRolesExternalServiceImpl(NamedParameterJdbcTemplate jdbcTemplate) {
    this.jdbcTemplate = jdbcTemplate;
  }

  @Override
  public List<SysRoleGroup> getAllRoleGroup() {
    return jdbcTemplate.query("SELECT GROUP_ID AS ID, GROUP_NAME, GROUP_ORDER FROM SYS_ROLE_GROUP ORDER BY GROUP_ORDER, GROUP_ID",
        new BeanPropertyRowMapper<>(SysRoleGroup.class));
  }

  @Override
  public List<SysRoles> searchRoleToGroup(Long groupId, String roleName) {
    MapSqlParameterSource params = new MapSqlParameterSource("groupId", groupId)
        .addValue("roleName", roleName == null || roleName.isEmpty() ? null : roleName);
    return jdbcTemplate.query("SELECT ROLE_ID AS ID, ROLE_NAME, ROLE_CODE, GROUP_ID, ROLE_ORDER FROM SYS_ROLES "
        + "WHERE (:groupId IS NULL OR GROUP_ID = :groupId) AND (:roleName IS NULL OR ROLE_NAME LIKE CONCAT('%', :roleName, '%')) "
        + "ORDER BY ROLE_ORDER, ROLE_ID", params, new BeanPropertyRowMapper<>(SysRoles.class));
  }
}
