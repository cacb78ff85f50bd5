package com.garnedor.spc.core.analysisInstrument.tInspection.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisInstrument.tInspection.model.MeanItem;

/**
 * 分析结果项服务类
 */
public interface MeanItemService extends IService<MeanItem> {
}
