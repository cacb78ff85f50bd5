/*
 * Groups several FilterFieldInfoVo conditions under one linkType string, which is stored as given
 * with no checked set of values.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.hussar.platform.core.base.entity.BaseEntity;

import java.util.List;

public class FilterFieldListVo implements BaseEntity {

    private static final long serialVersionUID = 1L;

    private String linkType;

    private List<FilterFieldInfoVo> filterFieldInfoVoList;

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    /**
     * Returns the stored list reference, so edits made through it change this object.
     */
    public List<FilterFieldInfoVo> getFilterFieldInfoVoList() {
        return filterFieldInfoVoList;
    }

    public void setFilterFieldInfoVoList(List<FilterFieldInfoVo> filterFieldInfoVoList) {
        this.filterFieldInfoVoList = filterFieldInfoVoList;
    }
}
