// Stand-in for the platform's organisation/user tree node (com.garnedor.hussar).
package com.garnedor.hussar.authorization.permit.vo;

import lombok.Data;

/**
 * A node of the lazily loaded organisation tree: an organisation (types "organ") or a user
 * (types "user").
 */
@Data
public class OrganUserTreeVo {

  /**
   * Organisation id (SYS_STRU.STRU_ID) or user id (SYS_USERS.USER_ID).
   */
  private Long id;

  /**
   * Parent organisation id.
   */
  private Long parentId;

  /**
   * Organisation name or user name.
   */
  private String text;

  /**
   * True when the node has nothing below it in the requested result type.
   */
  private Boolean isLeaf;

  /**
   * Organisation code or user account.
   */
  private String code;

  private String types;

  /**
   * Number of users directly in an organisation.
   */
  private Integer userCount;

  private String icon;

  /**
   * A user's account state (dictionary account_state).
   */
  private String accountStatus;

  /**
   * An organisation's SYS_STRU.STRU_TYPE.
   */
  private String organType;
}
