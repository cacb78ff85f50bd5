package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;

/**
 * <p>
 * 箱线图分析 服务类
 * </p>
 *
 * @Description 箱线图分析 服务类
 */
public interface BoxplotService extends IService<Boxplot> {
    
}
