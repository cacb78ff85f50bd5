// Stand-in for the platform's AuditEventGrade: the grade of an audited event.
package com.garnedor.hussar.support.audit.core.enums;

/**
 * 审计事件级别
 */
public enum AuditEventGrade {
  /**
   * 系统日志
   */
  SYSTEM_LOG_TYPE,
  /**
   * 业务日志
   */
  SERVICE_LOG_TYPE
}
