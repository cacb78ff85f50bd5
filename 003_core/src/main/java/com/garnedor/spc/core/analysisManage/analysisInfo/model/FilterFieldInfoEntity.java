/*
 * Maps one row of SPC_FILTER_FIELD_INFO, which describes a data pool field that periodic
 * collection can filter on: its display label, the key of its translated label, the pool field
 * name and a type code. It implements the platform BaseEntity interface instead of extending a
 * base class, so it inherits no mapped audit columns.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import lombok.Data;

/**
 * 数据分析筛选字段信息：周期采集时可用于筛选数据池的固定字段。
 */
@Data
@TableName("SPC_FILTER_FIELD_INFO")
public class FilterFieldInfoEntity implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 过滤字段Id
     */
    @TableId(value = "FILTER_FIELD_ID", type = IdType.ASSIGN_ID)
    private Long filterFieldId;

    /**
     * 过滤字段名称
     */
    @TableField("FILTER_FIELD_LABEL")
    private String filterFieldLabel;

    /**
     * 过滤字段名称国际化key
     */
    @TableField("FILTER_FIELD_LABEL_KEY")
    private String filterFieldLabelKey;

    /**
     * 过滤字段Key（数据池字段名）
     */
    @TableField("FILTER_FIELD_NAME")
    private String filterFieldName;

    /**
     * 字段类型 1日期 2枚举 3文本 4数值
     */
    @TableField("FILTER_FIELD_TYPE")
    private String filterFieldType;
}
