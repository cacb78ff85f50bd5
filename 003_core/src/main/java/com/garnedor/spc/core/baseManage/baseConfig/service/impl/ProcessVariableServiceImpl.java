package com.garnedor.spc.core.baseManage.baseConfig.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.baseManage.baseConfig.dao.ProcessVariableMapper;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;
import com.garnedor.spc.core.baseManage.baseConfig.service.IProcessVariableService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 工序变量配置表 服务实现类
 * </p>
 *
 */
@Service
public class ProcessVariableServiceImpl extends HussarServiceImpl<ProcessVariableMapper, ProcessVariableEntity> implements IProcessVariableService {

}
