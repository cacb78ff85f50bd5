package com.garnedor.spc.core.analysisInstrument.analysisForVariance.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisInstrument.analysisForVariance.model.VarianceItem;

/**
 * <p>
 * 服务类
 * </p>
 *
 */
public interface IVarianceItemService extends IService<VarianceItem> {

}
