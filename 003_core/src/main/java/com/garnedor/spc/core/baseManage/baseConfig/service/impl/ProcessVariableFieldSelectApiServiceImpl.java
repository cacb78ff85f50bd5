/*
 * Serves the process-variable field lookup API. It queries the process variable table through
 * IProcessVariableService and copies each matching entity into a ProcessVariableFieldApiVo.
 */
package com.garnedor.spc.core.baseManage.baseConfig.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.api.processVariable.service.IProcessVariableFieldSelectApiService;
import com.garnedor.spc.core.api.processVariable.vo.ProcessVariableFieldApiVo;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 过程变量字段查询：按变量名称模糊查询，名称为空时返回全部
 */
@Service
public class ProcessVariableFieldSelectApiServiceImpl implements IProcessVariableFieldSelectApiService {

    @Resource
    private IProcessVariableService processVariableService;

    @Override
    public List<ProcessVariableFieldApiVo> queryProcessVariableFieldList(String fieldName) {
        // The MyBatis-Plus like condition is added only when fieldName is non-empty, and it
        // matches the text anywhere in variableName. Ordering by variableId ascending keeps the
        // result order the same across calls.
        List<ProcessVariableEntity> processVariableList = processVariableService.list(new LambdaQueryWrapper<ProcessVariableEntity>()
                .like(HussarUtils.isNotEmpty(fieldName), ProcessVariableEntity::getVariableName, fieldName)
                .orderByAsc(ProcessVariableEntity::getVariableId));
        return HussarUtils.copyProperties(processVariableList, ProcessVariableFieldApiVo.class);
    }
}
