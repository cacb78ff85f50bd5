package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.NormalTestMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.NormalTestService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 正态性检验分析 服务实现类
 * </p>
 */
@Service
public class NormalTestServiceImpl extends ServiceImpl<NormalTestMapper, NormalTest> implements NormalTestService {
}
