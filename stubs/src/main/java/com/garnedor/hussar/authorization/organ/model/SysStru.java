// Stand-in for the platform's organisation model (com.garnedor.hussar): a row of SYS_STRU.
package com.garnedor.hussar.authorization.organ.model;

import lombok.Data;

/**
 * An organisation (unit or department) in the organisation tree.
 */
@Data
public class SysStru {

  /**
   * SYS_STRU.STRU_ID
   */
  private Long id;

  /**
   * Parent organisation id, 0 for a root.
   */
  private Long parentId;

  private String organCode;

  private String organName;

  /**
   * 1 unit, 2 department.
   */
  private String struType;

  private Integer struLevel;

  private Integer struOrder;

  /**
   * Ids from the root down to this organisation, e.g. "/1/5/".
   */
  private String struFid;

  /**
   * 1 when the organisation has no child organisation.
   */
  private String isLeaf;
}
