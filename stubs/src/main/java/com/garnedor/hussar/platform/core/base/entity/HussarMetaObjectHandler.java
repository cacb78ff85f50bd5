// Stand-in for the platform's audit filling: fills the audit columns of HussarBaseEntity rows that
// the caller left null, with the signed-in user and the current time.
package com.garnedor.hussar.platform.core.base.entity;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.garnedor.hussar.common.security.BaseSecurityUtil;

import java.time.LocalDateTime;
import java.util.function.Supplier;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.stereotype.Component;

/**
 * 审计字段自动填充
 */
@Component
public class HussarMetaObjectHandler implements MetaObjectHandler {

  @Override
  public void insertFill(MetaObject metaObject) {
    LocalDateTime now = LocalDateTime.now();
    Supplier<Long> userId = () -> BaseSecurityUtil.getUser().getUserId();
    fillIfNull(metaObject, "creator", userId);
    fillIfNull(metaObject, "createTime", () -> now);
    fillIfNull(metaObject, "lastEditor", userId);
    fillIfNull(metaObject, "lastTime", () -> now);
    fillIfNull(metaObject, "delFlag", () -> "0");
  }

  @Override
  public void updateFill(MetaObject metaObject) {
    fillIfNull(metaObject, "lastEditor", () -> BaseSecurityUtil.getUser().getUserId());
    fillIfNull(metaObject, "lastTime", LocalDateTime::now);
  }

  /**
   * Only fields of the audit base entities are touched, and the user is looked up only when needed.
   */
  private void fillIfNull(MetaObject metaObject, String field, Supplier<?> value) {
    if (metaObject.hasSetter(field) && metaObject.getOriginalObject() instanceof HussarBaseEntity
        && metaObject.getValue(field) == null) {
      metaObject.setValue(field, value.get());
    }
  }
}
