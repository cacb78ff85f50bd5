// Stand-in for the platform's AuditEventType: the kind of an audited event.
package com.garnedor.hussar.support.audit.core.enums;

/**
 * 审计事件类型
 */
public enum AuditEventType {
  /**
   * 无类型
   */
  NULL_EVENT_TYPE,
  /**
   * 查询
   */
  QUERY,
  /**
   * 新增
   */
  INSERT,
  /**
   * 修改
   */
  UPDATE,
  /**
   * 删除
   */
  DELETE
}
