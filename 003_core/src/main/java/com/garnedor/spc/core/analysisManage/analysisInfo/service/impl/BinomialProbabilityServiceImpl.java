package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.BinomialProbabilityMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BinomialProbabilityService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 能力分析-二项概率 服务实现类
 * </p>
 */
@Service
public class BinomialProbabilityServiceImpl extends ServiceImpl<BinomialProbabilityMapper, BinomialProbability> implements BinomialProbabilityService {
}
