/*
 * Spring service for MeanItem rows whose CRUD and batch methods all come from MyBatis-Plus
 * ServiceImpl, bound to MeanItemMapper.
 */
package com.garnedor.spc.core.analysisInstrument.tInspection.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisInstrument.tInspection.dao.MeanItemMapper;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;
import com.garnedor.spc.core.analysisInstrument.tInspection.service.MeanItemService;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * 分析结果项服务实现类
 */
@Service
public class MeanItemServiceImpl extends ServiceImpl<MeanItemMapper, MeanItem> implements MeanItemService {

    /**
     * ServiceImpl already injects this mapper as baseMapper, so this field is a second reference
     * to the same singleton bean.
     */
    @Resource
    private MeanItemMapper meanItemMapper;
    
}
