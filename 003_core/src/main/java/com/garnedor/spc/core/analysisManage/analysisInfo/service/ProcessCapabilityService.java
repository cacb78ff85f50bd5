package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;

/**
 * <p>
 * 能力分析-过程能力 服务类
 * </p>
 *
 */
public interface ProcessCapabilityService extends IService<ProcessCapability> {

}
