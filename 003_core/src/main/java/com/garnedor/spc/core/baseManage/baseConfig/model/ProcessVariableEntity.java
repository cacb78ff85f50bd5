/*
 * Maps a row of SPC_PROCESS_VARIABLE through MyBatis-Plus, configuring which of the data pool's
 * ten generic variable columns a process variable occupies, its display name and translation key,
 * its value type, and whether it is shown in general and in control analysis. The id is generated
 * by MyBatis-Plus on insert when left null, and equality includes the inherited base fields. Type
 * and show flags are stored as string codes, not numbers or booleans.
 */
package com.garnedor.spc.core.baseManage.baseConfig.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.HussarBaseEntity;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 工序变量配置表
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("SPC_PROCESS_VARIABLE")
public class ProcessVariableEntity extends HussarBaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 变量ID
     */
    @TableId(value = "VARIABLE_ID", type = IdType.ASSIGN_ID)
    private Long variableId;

    /**
     * 变量名称
     */
    @TableField("VARIABLE_NAME")
    private String variableName;

    /**
     * 变量名称国际化key
     */
    @TableField("VARIABLE_NAME_KEY")
    private String variableNameKey;

    /**
     * 数据池字段名 field1 ... field10
     */
    @TableField("VARIABLE_FILE_NAME")
    private String variableFileName;

    /**
     * 变量类型 1日期 2枚举 3文本 4数值（见 BaseConfigConstant）
     */
    @TableField("VARIABLE_TYPE")
    private String variableType;

    /**
     * 是否显示 1是 0否
     */
    @TableField("IS_SHOW")
    private String isShow;

    /**
     * 质控分析是否显示 1是 0否
     */
    @TableField("IS_CONTROL_SHOW")
    private String isControlShow;
}
