// Stand-in for the platform's AuditLog: marks a controller or route for the audit log.
package com.garnedor.hussar.support.audit.core.annotations;

import com.garnedor.hussar.support.audit.core.enums.AuditEventGrade;
import com.garnedor.hussar.support.audit.core.enums.AuditEventType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 审计日志注解
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface AuditLog {

  /**
   * 模块名称
   */
  String moduleName() default "";

  /**
   * 事件描述
   */
  String eventDesc() default "";

  /**
   * 事件级别
   */
  AuditEventGrade eventGrade() default AuditEventGrade.SERVICE_LOG_TYPE;

  /**
   * 事件类型 (the platform spells the attribute evnetType)
   */
  AuditEventType evnetType() default AuditEventType.NULL_EVENT_TYPE;
}
