package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.BoxplotMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.BoxplotService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 箱线图分析 服务实现类
 * </p>
 */
@Service
public class BoxplotServiceImpl extends ServiceImpl<BoxplotMapper, Boxplot> implements BoxplotService {
}
