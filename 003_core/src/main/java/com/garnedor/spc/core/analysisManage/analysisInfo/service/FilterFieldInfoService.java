package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.garnedor.hussar.support.mp.base.service.HussarService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FilterFieldInfoEntity;

/**
 * <p>
 * 数据分析筛选字段信息 服务类
 * </p>
 */
public interface FilterFieldInfoService extends HussarService<FilterFieldInfoEntity> {

}
