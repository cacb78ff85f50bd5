package com.garnedor.spc.core.baseManage.baseConfig.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.baseManage.baseConfig.model.ProcessVariableEntity;

/**
 * <p>
 * 工序变量配置表 服务接口
 * </p>
 *
 */
public interface IProcessVariableService extends HussarService<ProcessVariableEntity> {

}
