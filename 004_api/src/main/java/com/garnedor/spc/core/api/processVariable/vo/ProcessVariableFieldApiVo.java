package com.garnedor.spc.core.api.processVariable.vo;

import lombok.Data;

/**
 * 过程变量字段类
 */
@Data
public class ProcessVariableFieldApiVo {

    /**
     * 变量ID
     */
    private Long variableId;

    /**
     * 变量名称
     */
    private String variableName;

    /**
     * 变量名称国际化key
     */
    private String variableNameKey;

    /**
     * 数据池字段名 field1 ... field10
     */
    private String variableFileName;

    /**
     * 变量类型 1日期 2枚举 3文本 4数值
     */
    private String variableType;

    /**
     * 是否显示
     */
    private String isShow;

    /**
     * 质控分析是否显示
     */
    private String isControlShow;
}
