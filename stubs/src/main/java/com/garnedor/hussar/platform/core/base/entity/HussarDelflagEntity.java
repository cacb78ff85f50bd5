// Stand-in for the platform's HussarDelflagEntity: audit columns plus the logical-delete flag.
package com.garnedor.hussar.platform.core.base.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableLogic;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 带删除标记的实体基类：DEL_FLAG "0" 未删除，"1" 已删除
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class HussarDelflagEntity extends HussarBaseEntity {

  private static final long serialVersionUID = 1L;

  /**
   * 删除标记: MyBatis-Plus skips deleted rows in its own queries
   */
  @TableLogic(value = "0", delval = "1")
  @TableField(value = "DEL_FLAG", fill = FieldFill.INSERT)
  private String delFlag;
}
