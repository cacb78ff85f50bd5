package com.garnedor.spc.core.api.controlProjectManage.service;

import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectApiDto;

import java.util.List;

/**
 * 控制计划 服务类
 **/
public interface IControlProjectApiService{

    /**
     * 批量插入数据项
     * @param dtoList
     * @return
     */
    Boolean saveDataBatch(List<ControlProjectApiDto> dtoList);
}
