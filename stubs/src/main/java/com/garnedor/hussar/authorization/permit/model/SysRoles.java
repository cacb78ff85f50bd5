// Stand-in for the platform's role model (com.garnedor.hussar): a row of SYS_ROLES.
package com.garnedor.hussar.authorization.permit.model;

import lombok.Data;

@Data
public class SysRoles {

  /**
   * SYS_ROLES.ROLE_ID
   */
  private Long id;

  private String roleName;

  private String roleCode;

  private Long groupId;

  private Integer roleOrder;
}
