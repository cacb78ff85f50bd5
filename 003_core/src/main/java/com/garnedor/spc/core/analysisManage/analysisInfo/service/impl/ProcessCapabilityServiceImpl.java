package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.ProcessCapabilityMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ProcessCapabilityService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 能力分析-过程能力 服务实现类
 * </p>
 */
@Service
public class ProcessCapabilityServiceImpl extends ServiceImpl<ProcessCapabilityMapper, ProcessCapability> implements ProcessCapabilityService {
}
