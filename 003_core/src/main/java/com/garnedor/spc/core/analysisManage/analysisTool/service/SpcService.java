package com.garnedor.spc.core.analysisManage.analysisTool.service;

import com.garnedor.spc.core.analysisManage.analysisInfo.dto.AnalysisParamDto;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisTool.dto.BasicStatisticDataDto;
import com.garnedor.spc.core.analysisManage.analysisTool.entity.AnomalyAnalysisResult;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.BoxplotGroupVO;

import java.math.BigDecimal;
import java.util.List;

/**
 * Description: spc接口
 */
public interface SpcService {
    /**
     * 执行异常检测流程
     *
     * @param detectData 待检测数据
     * @param dto        检测参数
     * @return 检测结果
     */
    AnomalyAnalysisResult anomalyAnalysis(List<BigDecimal> detectData, AnalysisParamDto dto, BigDecimal upperLimit, BigDecimal lowerLimit);

    /**
     * 未定值分析的异常检测
     * @param detectData
     * @param dto
     * @param centerLine
     * @param limitList
     * @return
     */
    AnomalyAnalysisResult anomalyAnalysisForUnfixed(List<BigDecimal> detectData, AnalysisParamDto dto, BigDecimal centerLine, List<BigDecimal> limitList);

    /**
     * 生成箱形图数据
     *
     * @param analysisParam
     * @param sampleData
     * @param groupData
     * @return
     */
    List<Boxplot> generateBoxplot(AnalysisParamDto analysisParam, List<BigDecimal> sampleData, List<List<BigDecimal>> groupData, List<Integer> currFailNodeList, List<Integer> currDetectNodeList);

    /**
     * 获取基础统计数据
     *
     * @param analysisParam
     * @return
     */
    BasicStatisticDataDto getBasicStatisticData(AnalysisParamDto analysisParam);

    /**
     * 箱形图数据计算
     *
     * @param data 原始数据
     * @param allCount 全部组的容量
     * @return 箱形图数据
     */
    BoxplotGroupVO boxplotCalculate(List<BigDecimal> data, int allCount, int count);
}
