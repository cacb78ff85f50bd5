// Stand-in for the platform's user view (com.garnedor.hussar): a row of SYS_USERS.
package com.garnedor.hussar.authorization.permit.vo;

import lombok.Data;

@Data
public class UserVo {

  /**
   * SYS_USERS.USER_ID
   */
  private Long id;

  private String userAccount;

  private String userName;

  private Long deptId;
}
