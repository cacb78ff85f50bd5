package com.garnedor.spc.core.dataPool.dto;

import com.garnedor.spc.core.common.dto.TimeBody;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * <p>
 * 过程变量字段查询条件。变量类型为日期时按起止日期过滤，文本按 likeValue 模糊匹配，其余按值匹配
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class FieldBody extends TimeBody {

    /**
     * 变量类型 1日期 2枚举 3文本 4数值
     */
    private String variableType;

    /**
     * 数据库字段名 FIELD_1 ... FIELD_10
     */
    private String variableFileName;

    /**
     * 查询值
     */
    private String value;

    /**
     * 模糊查询值 %value%
     */
    private String likeValue;
}
