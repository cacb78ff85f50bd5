/*
 * Converts API-layer type DTOs into ControlProjectType entities and bulk-inserts them through
 * ControlProjectTypeService, stamping only the creation and last-edit times; paths, levels and
 * editor fields are left to whatever the DTOs carry.
 */
package com.garnedor.spc.core.baseManage.controlProjectManage.service.impl;

import com.garnedor.hussar.platform.core.utils.BeanUtil;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.api.controlProjectManage.dto.ControlProjectTypeApiDto;
import com.garnedor.spc.core.api.controlProjectManage.service.IControlProjectTypeApiService;
import com.garnedor.spc.core.baseManage.controlProjectManage.model.ControlProjectType;
import com.garnedor.spc.core.baseManage.controlProjectManage.service.ControlProjectTypeService;

import java.time.LocalDateTime;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制项目分类表 服务实现类
 * </p>
 */
@Service
public class ControlProjectTypeApiServiceImpl implements IControlProjectTypeApiService {


    @Resource
    private ControlProjectTypeService controlProjectTypeService;


    /**
     * 批量保存
     *
     * @param controlProjectTypeDtoList dto信息
     * @return 是否成功
     */
    @Override
    public Boolean saveDataBatch(List<ControlProjectTypeApiDto> controlProjectTypeDtoList) {
        List<ControlProjectType> controlProjectTypeList = BeanUtil.copyProperties(controlProjectTypeDtoList, ControlProjectType.class);
        // An empty copy result returns false before any database call; otherwise the result is
        // whatever saveBatch reports.
        if (HussarUtils.isEmpty(controlProjectTypeList)) {
            return false;
        }
        // One timestamp is taken for the whole batch, so every row gets identical createTime and
        // lastTime values.
        LocalDateTime now = LocalDateTime.now();
        controlProjectTypeList.forEach(controlProjectType -> {
            controlProjectType.setCreateTime(now);
            controlProjectType.setLastTime(now);
        });
        return controlProjectTypeService.saveBatch(controlProjectTypeList);
    }
}
