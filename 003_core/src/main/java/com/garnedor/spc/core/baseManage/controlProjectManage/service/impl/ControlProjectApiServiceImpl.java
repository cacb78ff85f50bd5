/*
 * Saves control projects sent through the API service interface in bulk. The incoming DTOs are
 * copied into ControlProject entities, stamped with one shared time and passed to
 * ControlProjectService.saveBatch, whose result is returned.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectApiDto;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectApiService;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProject;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectService;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 控制项目维护接口实现类
 *
 */
@Service
public class ControlProjectApiServiceImpl implements IControlProjectApiService {

    @Resource
    private ControlProjectService controlProjectService;

    /**
     * 批量保存控制项信息
     * @param controlProjectDtoList
     * @return
     */
    @Override
    public Boolean saveDataBatch(List<ControlProjectApiDto> controlProjectDtoList) {
        List<ControlProject> controlProjectList = BeanUtil.copyProperties(controlProjectDtoList, ControlProject.class);
        // If the copy yields no entities, false is returned and nothing reaches the database.
        if (HussarUtils.isEmpty(controlProjectList)){
            return false;
        }
        // One timestamp is taken for the whole batch, so every saved row gets the same createTime
        // and lastTime; creator and editor fields are left as copied from the DTOs.
        LocalDateTime now = LocalDateTime.now();
        controlProjectList.forEach(controlProject -> {
            controlProject.setCreateTime(now);
            controlProject.setLastTime(now);
        });
        return controlProjectService.saveBatch(controlProjectList);
    }
}
