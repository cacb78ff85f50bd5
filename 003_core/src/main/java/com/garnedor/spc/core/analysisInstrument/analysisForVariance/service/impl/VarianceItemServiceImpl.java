package com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.dao.VarianceItemMapper;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.VarianceItem;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.service.IVarianceItemService;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 服务实现类
 * </p>
 *
 */
@Service
public class VarianceItemServiceImpl extends ServiceImpl<VarianceItemMapper, VarianceItem> implements IVarianceItemService {

}
