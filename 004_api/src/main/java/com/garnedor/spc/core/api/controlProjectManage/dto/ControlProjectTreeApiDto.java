package com.garnedor.spc.core.api.controlProjectManage.dto;

/**
 * 新增/编辑控制项目选择数据源查询条件类
 */
public class ControlProjectTreeApiDto {
}
