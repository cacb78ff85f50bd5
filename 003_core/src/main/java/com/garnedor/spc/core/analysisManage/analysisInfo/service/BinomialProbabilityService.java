package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;

/**
 * <p>
 * 能力分析-二项概率 服务类
 * </p>
 *
 */
public interface BinomialProbabilityService extends IService<BinomialProbability> {

}
