// Stand-in for the platform's role group model (com.garnedor.hussar): a row of SYS_ROLE_GROUP.
package com.garnedor.hussar.authorization.permit.model;

import lombok.Data;

@Data
public class SysRoleGroup {

  /**
   * SYS_ROLE_GROUP.GROUP_ID
   */
  private Long id;

  private String groupName;

  private Integer groupOrder;
}
