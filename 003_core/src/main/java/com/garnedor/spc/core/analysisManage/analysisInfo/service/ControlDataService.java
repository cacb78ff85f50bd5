/*
 * Declares persistence for control-chart data on top of MyBatis-Plus IService. It adds a general
 * chart analysis and an EWMA analysis, and each takes an AnalysisParamDto and returns an
 * AnalysisResultVO.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;

/**
 * <p>
 * 控制图信息 服务类
 * </p>
 */
public interface ControlDataService extends IService<ControlData> {
    AnalysisResultVO chartAnalysis(AnalysisParamDto analysisParamDto);

    AnalysisResultVO ewmaChartAnalysis(AnalysisParamDto analysisParamDto);
}
