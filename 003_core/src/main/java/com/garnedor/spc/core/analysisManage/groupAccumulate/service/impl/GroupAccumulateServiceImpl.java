package com.garnedor.spc.core.analysisManage.groupAccumulate.service.impl;

import com.garnedor.hussar.support.mp.base.service.impl.HussarServiceImpl;
import com.garnedor.spc.core.analysisManage.groupAccumulate.dao.GroupAccumulateMapper;
import com.garnedor.spc.core.analysisManage.groupAccumulate.model.GroupAccumulate;
import com.garnedor.spc.core.analysisManage.groupAccumulate.service.IGroupAccumulateService;

import org.springframework.stereotype.Service;

/**
 * 分组累积数据 Service 实现类
 */
@Service
public class GroupAccumulateServiceImpl extends HussarServiceImpl<GroupAccumulateMapper, GroupAccumulate>
        implements IGroupAccumulateService {

}
