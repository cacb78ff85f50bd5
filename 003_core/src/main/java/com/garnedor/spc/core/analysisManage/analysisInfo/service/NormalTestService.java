package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;

/**
 * <p>
 * 正态性检验分析 服务类
 * </p>
 *
 */
public interface NormalTestService extends IService<NormalTest> {

}
