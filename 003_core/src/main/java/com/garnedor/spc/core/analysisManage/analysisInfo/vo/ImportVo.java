/*
 * Holds a Long fieldId and an Integer subgroupSize with plain accessors; both are wrapper types,
 * so either reads null until set.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

public class ImportVo {

    private Long fieldId;

    private Integer subgroupSize;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Integer getSubgroupSize() {
        return subgroupSize;
    }

    public void setSubgroupSize(Integer subgroupSize) {
        this.subgroupSize = subgroupSize;
    }
}
