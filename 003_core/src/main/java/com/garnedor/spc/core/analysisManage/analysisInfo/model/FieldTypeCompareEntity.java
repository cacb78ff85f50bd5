/*
 * Table record that pairs a field type with the comparison constants allowed for it, stored as one
 * String in FILTER_FIELD_COMPARES. It implements the platform BaseEntity interface.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

@TableName("SPC_FIELD_TYPE_COMPARE")
public class FieldTypeCompareEntity implements BaseEntity {

    /**
     * The serial version is pinned so serialized instances stay compatible while the field set is
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the key on insert when relationId is null, so callers
     * need not set it.
     */
    @TableId(value = "RELATION_ID ", type = IdType.ASSIGN_ID)
    private Long relationId;

    /**
     * 字段类型
     */
    @TableField("FIELD_TYPE ")
    private String fieldType;

    /**
     * 字段类型可比较的常量
     */
    @TableField("FILTER_FIELD_COMPARES")
    private String filterFieldCompares;

    public Long getRelationId() {
        return relationId;
    }

    public void setRelationId(Long relationId) {
        this.relationId = relationId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * All allowed comparisons are held in one String, which callers must split or parse
     * themselves.
     */
    public String getFilterFieldCompares() {
        return filterFieldCompares;
    }

    public void setFilterFieldCompares(String filterFieldCompares) {
        this.filterFieldCompares = filterFieldCompares;
    }
}
