package com.garnedor.spc.core.analysisManage.groupAccumulate.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;

/**
 * 分组累积数据 Service 接口
 */
public interface IGroupAccumulateService extends HussarService<GroupAccumulate> {

}
