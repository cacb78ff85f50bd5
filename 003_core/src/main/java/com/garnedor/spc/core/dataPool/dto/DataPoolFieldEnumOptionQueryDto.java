package com.garnedor.spc.core.dataPool.dto;

import lombok.Data;

/**
 * <p>
 * 数据池字段枚举选项分页查询条件
 * </p>
 *
 */
@Data
public class DataPoolFieldEnumOptionQueryDto {

    /**
     * 过程变量字段名 field1 ... field10（或 FIELD_1 ...）
     */
    private String variableFileName;

    /**
     * 当前页
     */
    private Integer current;

    /**
     * 每页条数
     */
    private Integer size;

    /**
     * 数据库字段名，由服务按字段白名单设置
     */
    private String columnName;

    /**
     * 偏移量，由服务计算
     */
    private Integer offset;

    /**
     * 查询条数，由服务计算
     */
    private Integer querySize;
}
