/*
 * Lombok holder for one filter value under the platform BaseEntity type; nothing here derives
 * likeValue from value, so whoever fills the object must set both.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import lombok.Data;

/**
 * 筛选字段的取值：value 为输入值，likeValue 为包含比较时拼好的 "%value%"。
 */
@Data
public class FieldValue implements BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * 筛选值
     */
    private String value;

    /**
     * 模糊匹配值
     */
    private String likeValue;
}
