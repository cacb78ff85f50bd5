/*
 * Runs chart computations through a ControlChartStrategy chosen by chart type. prepareStrategy
 * must come first: it loads control-chart coefficients for variable data (type 0), passes the
 * parameters to the strategy and runs its data check. chartAnalysis then has the strategy fill one
 * AnalysisResultVO step by step, while ewmaChartAnalysis fills only the EWMA result.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;
import com.garnedor.spc.core.analysisManage.analysisInfo.dao.ControlDataMapper;
import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.service.ControlDataService;
import com.garnedor.spc.core.analysisManage.analysisInfo.vo.AnalysisResultVO;
import com.garnedor.spc.core.analysisManage.analysisTool.factory.ChartStrategyFactory;
import com.garnedor.spc.core.analysisManage.analysisTool.strategy.ControlChartStrategy;
import com.garnedor.spc.core.baseManage.coefficient.service.ControlCoefficientService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

/**
 * <p>
 * 控制图信息 服务实现类：按控制图类型选用策略，完成控制图、过程能力、正态性检验、二项分布与箱线图计算
 * </p>
 */
@Service
public class ControlDataServiceImpl extends ServiceImpl<ControlDataMapper, ControlData> implements ControlDataService {

    @Resource
    private ChartStrategyFactory chartStrategyFactory;

    @Resource
    private ControlCoefficientService controlCoefficientService;

    @Override
    public AnalysisResultVO chartAnalysis(AnalysisParamDto analysisParamDto) {
        ControlChartStrategy strategy = prepareStrategy(analysisParamDto);
        AnalysisResultVO analysisResultVO = new AnalysisResultVO();
        // 控制图数据与异常点
        strategy.generateControlData(analysisResultVO);
        // 计量型数据另算过程能力与正态性检验，正态性检验读取过程能力中的样本均值，须在其后
        if ("0".equals(analysisParamDto.getDataType())) {
            // Process capability and the normal-fit chart are computed only for variable data
            // (type 0).
            strategy.generateProcessCapability(analysisResultVO);
            strategy.generateFittingNormalChart(analysisResultVO);
        }
        // p图、laney p图另算二项分布概率
        if ("p".equals(analysisParamDto.getChartType()) || "laneyP".equals(analysisParamDto.getChartType())) {
            // The binomial chart is computed only for chart types "p" and "laneyP", compared
            // exactly and case-sensitively.
            strategy.generateBinomialChart(analysisResultVO);
        }
        // The boxplot is computed for every data type and chart type.
        strategy.generateBoxplot(analysisResultVO);
        return analysisResultVO;
    }

    /**
     * Uses the same preparation as chartAnalysis, including coefficient loading and the data
     * check, but produces only the EWMA result.
     */
    @Override
    public AnalysisResultVO ewmaChartAnalysis(AnalysisParamDto analysisParamDto) {
        ControlChartStrategy strategy = prepareStrategy(analysisParamDto);
        AnalysisResultVO analysisResultVO = new AnalysisResultVO();
        strategy.generateEwmaResult(analysisResultVO);
        return analysisResultVO;
    }

    /**
     * 取得控制图类型对应的策略，补齐子组容量对应的控制图系数，载入基础统计数据并做数据检查
     */
    private ControlChartStrategy prepareStrategy(AnalysisParamDto analysisParamDto) {
        ControlChartStrategy strategy = chartStrategyFactory.createStrategy(analysisParamDto.getChartType());
        if ("0".equals(analysisParamDto.getDataType())) {
            // Attribute data gets no coefficient map; the map is looked up by the subgroup size
            // chosen below.
            analysisParamDto.setControlCoefficient(controlCoefficientService.getCoefficientMap(resolveCoefficientSize(analysisParamDto)));
        }
        // Parameters must be loaded into the strategy before dataCheck and before any generate
        // step reads them.
        strategy.handleBasicCalculationData(analysisParamDto);
        strategy.dataCheck();
        return strategy;
    }

    /**
     * 控制图系数所按的子组容量：单值-移动极差图按相邻两点取 2；固定子组取子组容量；
     * 按组号分组时子组容量不固定，取最大的子组容量（各子组另按自身容量取系数）
     */
    private String resolveCoefficientSize(AnalysisParamDto analysisParamDto) {
        // E.g. "xmr" gives "2"; a fixed size "5" gives "5"; type 2 with subgroups of 3, 5 and 4
        // points gives "5".
        if ("xmr".equals(analysisParamDto.getChartType())) {
            return "2";
        }
        if (!"2".equals(analysisParamDto.getSubgroupSizeType()) && HussarUtils.isNotEmpty(analysisParamDto.getSubgroupSize())) {
            return analysisParamDto.getSubgroupSize();
        }
        List<List<AnalysisDataSource>> dataList = analysisParamDto.getDataList();
        if (HussarUtils.isNotEmpty(dataList)) {
            // getAsInt cannot fail here because the list was just checked to be non-empty.
            return String.valueOf(dataList.stream().mapToInt(List::size).max().getAsInt());
        }
        // Reached when no data is present; may return the raw subgroup size, which can itself be
        // empty or null.
        return analysisParamDto.getSubgroupSize();
    }
}
