// Stand-in for the platform's security helper (com.garnedor.hussar): sign-in is not rebuilt.
package com.garnedor.hussar.common.security;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * Answers the user named by the setting hussar.stub.current-user-id (default 2001), read from
 * SYS_USERS with its roles from SYS_USER_ROLE.
 */
@Component
public class BaseSecurityUtil {

  private static BaseSecurityUtil instance;

  private final JdbcTemplate jdbcTemplate;

  private final Long currentUserId;

  public BaseSecurityUtil(JdbcTemplate jdbcTemplate, @Value("${hussar.stub.current-user-id:2001}") Long currentUserId) {
    this.jdbcTemplate = jdbcTemplate;
    this.currentUserId = currentUserId;
    instance = this;
  }

  /**
   * The current user; when the row is missing, a user that carries only the configured id.
   */
  public static SecurityUser getUser() {
    if (instance == null) {
      throw new IllegalStateException("BaseSecurityUtil is not initialised by Spring");
    }
    return instance.loadUser();
  }

  private SecurityUser loadUser() {
    SecurityUser user = new SecurityUser();
    user.setId(currentUserId);
    user.setUserId(currentUserId);
    List<Map<String, Object>> rows = jdbcTemplate.queryForList(
        "SELECT USER_NAME, DEPT_ID FROM SYS_USERS WHERE USER_ID = ?", currentUserId);
    if (!rows.isEmpty()) {
      Map<String, Object> row = rows.get(0);
      user.setUserName((String) row.get("USER_NAME"));
      Object deptId = row.get("DEPT_ID");
      user.setDeptId(deptId == null ? null : ((Number) deptId).longValue());
    }
    user.setRolesList(jdbcTemplate.queryForList(
        "SELECT ROLE_ID FROM SYS_USER_ROLE WHERE USER_ID = ? ORDER BY ROLE_ID", Long.class, currentUserId));
    return user;
  }
}
