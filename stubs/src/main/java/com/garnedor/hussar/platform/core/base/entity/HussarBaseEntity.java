// Stand-in for the platform's HussarBaseEntity: the audit columns every table row carries.
package com.garnedor.hussar.platform.core.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;

import java.time.LocalDateTime;

import lombok.Data;

/**
 * 带审计字段的实体基类：创建人、创建时间、最后修改人、最后修改时间
 * (filled by HussarMetaObjectHandler when left null)
 */
@Data
public class HussarBaseEntity implements BaseEntity {

  private static final long serialVersionUID = 1L;

  /**
   * 创建人
   */
  @TableField(value = "CREATOR", fill = FieldFill.INSERT)
  private Long creator;

  /**
   * 创建时间
   */
  @TableField(value = "CREATE_TIME", fill = FieldFill.INSERT)
  private LocalDateTime createTime;

  /**
   * 最后修改人
   */
  @TableField(value = "LAST_EDITOR", fill = FieldFill.INSERT_UPDATE)
  private Long lastEditor;

  /**
   * 最后修改时间
   */
  @TableField(value = "LAST_TIME", fill = FieldFill.INSERT_UPDATE)
  private LocalDateTime lastTime;
}
