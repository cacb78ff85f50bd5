package com.garnedor.spc.core.api.controlProjectManage.service;

import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTypeApiDto;

import java.util.List;

/**
 * 控制计划类型 服务类
 **/
public interface IControlProjectTypeApiService {
    /**
     * 批量插入控制计划类型数据项
     * @param dtoList
     * @return
     */
    Boolean saveDataBatch(List<ControlProjectTypeApiDto> dtoList);
}
