// Stand-in for the platform's signed-in user (com.garnedor.hussar); only the members the project calls.
package com.garnedor.hussar.common.security;

import java.util.List;

import lombok.Data;

/**
 * The signed-in user: a row of SYS_USERS, its department and its roles.
 */
@Data
public class SecurityUser {

  /**
   * Id of the user (BaseSecurityUtil fills it the same as userId).
   */
  private Long id;

  private Long userId;

  /**
   * Display name of the user.
   */
  private String userName;

  /**
   * Organisation (SYS_STRU.STRU_ID) the user belongs to.
   */
  private Long deptId;

  /**
   * Ids of the user's roles (SYS_USER_ROLE).
   */
  private List<Long> rolesList;
}
