package com.garnedor.spc.core.api.controlProjectManage.dto;

import lombok.Data;

/**
 * 新增/编辑控制项目选择数据源查询条件类
 */
@Data
public class ControlProjectTreeApiDto {

    /**
     * 控制项目名称（模糊查询）
     */
    private String controlProjectName;

    /**
     * 数据类型
     */
    private String dataType;
}
