package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.FilterFieldInfoEntity;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.FilterFieldInfoService;
import com.garnedor.spc.core.baseManage.controlProjectManage.dao.FilterFieldInfoMapper;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 数据分析筛选字段信息 服务实现类
 * </p>
 */
@Service
public class FilterFieldInfoServiceImpl extends HussarServiceImpl<FilterFieldInfoMapper, FilterFieldInfoEntity> implements FilterFieldInfoService {
}
