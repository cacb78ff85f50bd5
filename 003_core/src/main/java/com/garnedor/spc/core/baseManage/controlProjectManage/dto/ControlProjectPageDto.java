/*
 * Filter criteria for the mapper's paged and unpaged control project queries. The QueryDto base is
 * typed with ControlProjectVo, which is the row type those queries return.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.dto;

import com.garnedor.spc.core.baseManage.controlProjectManage.vo.ControlProjectVo;
import com.garnedor.spc.core.common.dto.QueryDto;

import java.util.List;

/**
 * 控制项目Dto
 *
 */
public class ControlProjectPageDto extends QueryDto<ControlProjectVo> {

    /**
     * 控制项目名称
     */
    public String controlProjectName;

    /**
     * 数据类型
     */
    public List<String> dataType;

    /**
     * 分类层级
     */
    public String typePath;

    /**
     * 所属分类id
     */
    public String typeId;

    public String getControlProjectName() {
        return controlProjectName;
    }

    public void setControlProjectName(String controlProjectName) {
        this.controlProjectName = controlProjectName;
    }

    /**
     * A list, unlike the entity's single dataType string, so one query can ask for several data
     * types at once.
     */
    public List<String> getDataType() {
        return dataType;
    }

    public void setDataType(List<String> dataType) {
        this.dataType = dataType;
    }

    public String getTypePath() {
        return typePath;
    }

    public void setTypePath(String typePath) {
        this.typePath = typePath;
    }

    /**
     * Category filter by ID, held apart from the typePath string above, so a caller can set either
     * one or both.
     */
    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }
}
