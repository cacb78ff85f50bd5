package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.base.apiresult.ApiResponse;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.hussar.support.exception.HussarException;
import com.garnedor.spc.core.analysismsa.analysismsa.model.AnalysisMsa;
import com.garnedor.spc.core.analysismsa.analysismsa.service.IAnalysisMsaService;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrRBarChartDataResultVo;
import com.garnedor.spc.core.analysismsa.msarr.vo.MsaRrRBarChartResultVo;
import com.garnedor.spc.core.baseManage.coefficient.model.ControlCoefficient;
import com.garnedor.spc.core.common.constant.LangeTransactionEnum;
import com.garnedor.spc.core.common.service.ISpcBaseConfigService;
import com.garnedor.spc.core.common.util.CommonUtils;
import com.garnedor.spc.core.common.util.LangeTransactionUtil;
import com.garnedor.spc.core.common.vo.SpcBaseConfigVo;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrVarianceComponentUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentParam;
import com.garnedor.spc.formula.api.util.quantity.XRControlChartUtil;
import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;

import javax.annotation.Resource;
import org.springframework.stereotype.Service;

/**
 * MSA R&R 分析服务实现
 */
@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {
    /**
     * Base configuration service
     */
    @Resource
    private ISpcBaseConfigService spcBaseConfigService;
    @Resource
    private IAnalysisMsaService analysisMsaService;

    /**
     * 构建X-bar Chart视图对象
     * <p>
     * 该方法用于构建X-bar Chart的数据视图对象，包括绘图数据列表、中心线和控制限
     * </p>
     *
     * @param msaDataItem 测量数据项列表
     * @param decimalNum 小数位数
     * @param controlCoefficient 控制系数
     * @param rsChartVo R&S图表视图对象
     * @return X-bar Chart视图对象
     */
    private MsaRrRBarChartResultVo buildXBarChartVo(List<MsaDataItem> msaDataItem,
                                                    int decimalNum,
                                                    ControlCoefficient controlCoefficient,
                                                    MsaRrRBarChartResultVo rsChartVo) {
        MsaRrRBarChartResultVo xBarVo = new MsaRrRBarChartResultVo();
        List<BigDecimal> xBarDataList = new ArrayList<>();

        // 按零件和操作员分组 -> 测量值列表
        Map<List<String>, List<BigDecimal>> interactionChartData = groupByPartAndOperatorForMeas(msaDataItem);

        // 计算每组的平均值函数
        Function<List<BigDecimal>, BigDecimal> xBarCalculateFunc = nodeValueList ->
                Calc.tidyDecimal(Calc.getBigDecimal(CommonUtil.getAverage(nodeValueList)), decimalNum, true);

        // 构建操作员分组数据
        Map<String, Map<String, List<String>>> operatorGroupMap =
                buildOperatorGroupMap(interactionChartData, decimalNum, xBarCalculateFunc, xBarDataList);

        // 构建图表数据列表
        List<MsaRrRBarChartDataResultVo> chartDataList = buildChartDataList(operatorGroupMap);
        xBarVo.setChartDataList(chartDataList);

        // 设置中心线
        BigDecimal xBarAverage = CommonUtil.getAverage(xBarDataList);
        xBarVo.setCl(Calc.tidyDecimal(xBarAverage, decimalNum, true).toPlainString());

        // 计算控制限
        BigDecimal rBar = new BigDecimal(rsChartVo.getCl());
        BigDecimal ucl;
        BigDecimal lcl;
        // A type of "2" pairs A2 with the centre line of the range chart; any other type uses A3.
        // This follows the usual X-bar pairing: A2 with R-bar and A3 with S-bar. The coefficient
        // has to match the chart that produced rsChartVo's centre line.
        if ("2".equals(rsChartVo.getType())) {
            BigDecimal A2 = new BigDecimal(controlCoefficient.getControlLimitA2());
            ucl = XRControlChartUtil.calculateXBarChartUCL(xBarAverage, A2, rBar);
            lcl = XRControlChartUtil.calculateXBarChartLCL(xBarAverage, A2, rBar);
        } else {
            BigDecimal A3 = new BigDecimal(controlCoefficient.getControlLimitA3());
            ucl = XRControlChartUtil.calculateXBarChartUCL(xBarAverage, A3, rBar);
            lcl = XRControlChartUtil.calculateXBarChartLCL(xBarAverage, A3, rBar);
        }
        // FLOOR on the UCL and CEILING on the LCL (line below) round both limits toward the centre
        // line, so the displayed band is never wider than the computed one. For example, with 2
        // decimals, a UCL of 1.2389 shows as 1.23 and an LCL of 0.8811 shows as 0.89.
        xBarVo.setUcl(Calc.tidyDecimal(ucl, decimalNum, true, RoundingMode.FLOOR).toPlainString());
        xBarVo.setLcl(Calc.tidyDecimal(lcl, decimalNum, true, RoundingMode.CEILING).toPlainString());
        return xBarVo;
    }

    /**
     * 构建操作员分组数据
     *
     * @param interactionChartData      交互数据
     * @param decimalNum                小数位数
     * @param calculateFunc             计算函数
     * @param dataList                  数据列表
     * @return 操作员分组数据
     */
    private Map<String, Map<String, List<String>>> buildOperatorGroupMap(
            Map<List<String>, List<BigDecimal>> interactionChartData,
            int decimalNum,
            Function<List<BigDecimal>, BigDecimal> calculateFunc,
            List<BigDecimal> dataList) {
        // 按操作员分组
        Map<String, Map<String, List<String>>> operatorGroupMap = new LinkedHashMap<>();
        // The iteration order of the grouped map sets the order of operators and of the points
        // within each operator. Groups with no readings are skipped, so they add no point and do
        // not shift the centre line.
        for (Map.Entry<List<String>, List<BigDecimal>> entry : interactionChartData.entrySet()) {
            List<BigDecimal> nodeValueList = entry.getValue();
            if (nodeValueList == null || nodeValueList.isEmpty()) {
                continue;
            }
            // 提取零件名称和操作员名称
            String partName = entry.getKey().get(0);
            String operatorName = entry.getKey().get(1);

            // 计算每组的值
            BigDecimal calculateData = calculateFunc.apply(nodeValueList);
            // dataList is an output list filled in the same order as the chart points. The caller
            // averages it for the centre line.
            dataList.add(calculateData);
            String dataStr = calculateData.toPlainString();

            // 初始化操作员数据映射
            operatorGroupMap.computeIfAbsent(operatorName, k -> {
                Map<String, List<String>> dataMap1 = new HashMap<>();
                dataMap1.put("xList", new ArrayList<>());
                dataMap1.put("yList", new ArrayList<>());
                return dataMap1;
            });

            // 添加数据到对应操作员的组中
            Map<String, List<String>> dataMap = operatorGroupMap.get(operatorName);
            dataMap.get("xList").add(partName);
            dataMap.get("yList").add(dataStr);
        }
        return operatorGroupMap;
    }

    /**
     * 构建图表数据列表
     *
     * @param operatorGroupMap 操作员分组数据
     * @return 图表数据列表
     */
    private List<MsaRrRBarChartDataResultVo> buildChartDataList(
            Map<String, Map<String, List<String>>> operatorGroupMap) {
        List<MsaRrRBarChartDataResultVo> chartDataList = new ArrayList<>();
        for (Map.Entry<String, Map<String, List<String>>> groupEntry : operatorGroupMap.entrySet()) {
            MsaRrRBarChartDataResultVo chartItem = new MsaRrRBarChartDataResultVo();
            chartItem.setOperatorName(groupEntry.getKey());
            chartItem.setxList(groupEntry.getValue().get("xList"));
            chartItem.setyList(groupEntry.getValue().get("yList"));
            chartDataList.add(chartItem);
        }
        return chartDataList;
    }

    /**
     * 设置控制限
     *
     * @param vo 图表视图对象
     * @param averageValue 平均值
     * @param uclCoeffKey UCL系数
     * @param lclCoeffKey LCL系数
     * @param decimalNum 小数位数
     */
    private void setControlLimits(MsaRrRBarChartResultVo vo, BigDecimal averageValue,
                                  String uclCoeffKey, String lclCoeffKey, int decimalNum) {
        // A "-" coefficient is treated as 0, which makes that limit 0. Despite the parameter
        // names, these strings are the coefficient values themselves, not lookup keys.
        String uclCoeffStr = Objects.equals(uclCoeffKey, "-") ? "0" : uclCoeffKey;
        BigDecimal uclCoeff = new BigDecimal(uclCoeffStr);
        // Each limit is the coefficient times the average, with no centre-line offset. For
        // example, 2.282 × 0.5 gives a UCL of 1.141.
        BigDecimal ucl = uclCoeff.multiply(averageValue);
        vo.setUcl(Calc.tidyDecimal(ucl, decimalNum, true, RoundingMode.FLOOR).toPlainString());

        String lclCoeffStr = Objects.equals(lclCoeffKey, "-") ? "0" : lclCoeffKey;
        BigDecimal lclCoeff = new BigDecimal(lclCoeffStr);
        BigDecimal lcl = lclCoeff.multiply(averageValue);
        vo.setLcl(Calc.tidyDecimal(lcl, decimalNum, true, RoundingMode.CEILING).toPlainString());
    }

    /**
     * 计算操作员平均值
     */
    private List<BigDecimal> calculateOperatorAverages(Map<String, List<MsaDataItem>> operatorGroupMap,
                                                       int partCount, int trialCount) {
        List<BigDecimal> operatorAverages = new ArrayList<>();

        for (Map.Entry<String, List<MsaDataItem>> entry : operatorGroupMap.entrySet()) {
            List<MsaDataItem> operatorData = entry.getValue();
            BigDecimal sum = operatorData.stream()
                    .map(item -> Calc.getBigDecimal(item.getMeas()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // The divisor assumes a balanced study in which each operator measured every part
            // trialCount times. If readings are missing, the sum is still divided by the full
            // count. A zero count throws ArithmeticException. For example, a sum of 30.0 over 10
            // parts × 3 trials gives 1.0. DECIMAL128 prevents the non-terminating-quotient
            // exception, for example when dividing by 3.
            BigDecimal avg = sum.divide(BigDecimal.valueOf(partCount * trialCount), MathContext.DECIMAL128);
            operatorAverages.add(avg);
        }
        return operatorAverages;
    }

    /**
     * 计算零件平均值
     */
    private List<BigDecimal> calculatePartAverages(Map<String, List<MsaDataItem>> partGroupMap,
                                                   int operatorCount, int trialCount) {
        List<BigDecimal> partAverages = new ArrayList<>();

        for (Map.Entry<String, List<MsaDataItem>> entry : partGroupMap.entrySet()) {
            List<MsaDataItem> partData = entry.getValue();
            BigDecimal sum = partData.stream()
                    .map(item -> Calc.getBigDecimal(item.getMeas()))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);
            // Same balanced-design rule as the operator averages, but divided by operatorCount ×
            // trialCount. For example, a sum of 9.0 over 3 operators × 2 trials gives 1.5.
            BigDecimal avg = sum.divide(BigDecimal.valueOf(operatorCount * trialCount), MathContext.DECIMAL128);
            partAverages.add(avg);
        }
        return partAverages;
    }

    /**
     * 检查是否包含操作员
     * 
     * @param msaDataItem 测量数据项列表
     * @return 是否包含操作员
     */
    private boolean checkIsWithOperator(List<MsaDataItem> msaDataItem) {
        // 检查操作员字段是否存在且有值
        boolean allOpEmpty = msaDataItem.stream().allMatch(item -> 
            item.getOp() == null || item.getOp().trim().isEmpty());
        
        // Null or whitespace-only operators everywhere mean no operator factor. A single distinct
        // operator also returns false below.
        if (allOpEmpty) {
            return false; // 所有操作员字段都为空，不包含操作员
        }
        
        // 按照操作员分组
        Map<String, List<MsaDataItem>> opGroupMap = groupByOperator(msaDataItem);

        // 如果操作员多于1，说明有多个不同的操作员
        return opGroupMap.size() > 1;
    }

    /**
     * 计算历史标准差平方
     *
     * @param msaRr MSA/Gage R&R 实体
     * @return 历史标准差的平方值
     */
    private BigDecimal calculateHistoricalSdSquare(MsaRr msaRr) {
    	// Returns 0 when there is no entity, no historical SD, or the flag is not "1". Downstream,
    	// 0 stands for "no historical SD".
    	if(HussarUtils.isEmpty(msaRr) || HussarUtils.isEmpty(msaRr.getHistoricalSd()) ||
    			!"1".equals(msaRr.getIsUseHistoricalSd())) {
    		return BigDecimal.ZERO;
    	}
    	BigDecimal historicalSd = Calc.getBigDecimal(msaRr.getHistoricalSd());
        return historicalSd.multiply(historicalSd);
    }

    /**
     * 判断是否使用历史标准差
     * 委托给公共工具类
     *
     * @param historicalSdSquare 历史标准差的平方值
     * @param totalGageRrVar 总Gage R&R方差
     * @return 是否使用历史标准差
     */
    private boolean isUseHistoricalSd(BigDecimal historicalSdSquare, BigDecimal totalGageRrVar) {
        return GageRrVarianceComponentUtil.shouldUseHistoricalSd(historicalSdSquare, totalGageRrVar);
    }

    /**
     * 构建方差结果列表
     *
     * @param resultList 结果列表
     * @param decimalNum 小数位数
     * @param totalGageRrVar 总Gage R&R方差
     * @param totalGageRrVarCr 总Gage R&R方差贡献率
     * @param repeatabilityVar 重复性方差
     * @param repeatabilityVarCr 重复性方差贡献率
     * @param reproducibilityVar 再现性方差
     * @param reproducibilityVarCr 再现性方差贡献率
     * @param operatorVar 操作员方差
     * @param operatorVarCr 操作员方差贡献率
     * @param partOperatorVar 零件*操作员方差
     * @param partOperatorVarCr 零件*操作员方差贡献率
     * @param partToPartVar 部件间方差
     * @param partVarCr 部件间方差贡献率
     * @param totalVariance 总方差
     * @param totalVarCr 总方差贡献率
     * @param headers 表头列表
     * @param isExistExcludeTwoWayAnova 是否存在交互
     */
    private void buildVarianceResultList(List<MsaRrVcResultDto> resultList, int decimalNum,
                                         BigDecimal totalGageRrVar, BigDecimal totalGageRrVarCr,
                                         BigDecimal repeatabilityVar, BigDecimal repeatabilityVarCr,
                                         BigDecimal reproducibilityVar, BigDecimal reproducibilityVarCr,
                                         BigDecimal operatorVar, BigDecimal operatorVarCr,
                                         BigDecimal partOperatorVar, BigDecimal partOperatorVarCr,
                                         BigDecimal partToPartVar, BigDecimal partVarCr,
                                         BigDecimal totalVariance, BigDecimal totalVarCr,
                                         List<String> headers,
                                         String isExistExcludeTwoWayAnova) {
        // 总 Gage R&R 方差
        resultList.add(new MsaRrVcResultDto("spc.totalGageR&R",
                Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(), null,
                totalGageRrVarCr.toPlainString(), null));

        // 重复性方差
        resultList.add(new MsaRrVcResultDto("spc.repeatability",
                Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(), null,
                repeatabilityVarCr.toPlainString(), null));

        // 再现性方差
        resultList.add(new MsaRrVcResultDto("spc.reproducibility",
                Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(), null,
                Calc.tidyDecimal(reproducibilityVarCr, 2, true).toPlainString(), null));

        // "2" leaves out the operator rows. "1" adds both the operator row and the operator*part
        // row. Any other value adds only the operator row. headers needs at least two entries:
        // index 1 is the operator label and index 0 is the part label.
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            resultList.add(new MsaRrVcResultDto(headers.get(1),
                    Calc.tidyDecimal(operatorVar, decimalNum, true).toPlainString(), null,
                    Calc.tidyDecimal(operatorVarCr, 2, true).toPlainString(), null));

            // The interaction row is labelled "operator*part" from the headers, for example
            // "Operator*Part".
            if ("1".equals(isExistExcludeTwoWayAnova)) {
                resultList.add(new MsaRrVcResultDto(headers.get(1) + "*" + headers.get(0),
                        Calc.tidyDecimal(partOperatorVar, decimalNum, true).toPlainString(), null,
                        Calc.tidyDecimal(partOperatorVarCr, 2, true).toPlainString(), null));
            }
        }


        // 部件间方差
        resultList.add(new MsaRrVcResultDto("spc.partToPart",
                Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(), null,
                partVarCr.toPlainString(), null));

        // 总方差
        resultList.add(new MsaRrVcResultDto("spc.totalVariation",
                Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), null,
                Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
    }

    /**
     * 计算标准差
     * 委托给公共工具类
     *
     * @param variance 方差值
     * @return 标准差
     */
    private BigDecimal calculateStandardDeviation(BigDecimal variance) {
        return GageRrVarianceComponentUtil.calculateStandardDeviation(variance);
    }

    /**
     * 计算研究变异
     * 委托给公共工具类
     *
     * @param sd 标准差
     * @param sv 研究变异系数
     * @return 研究变异
     */
    private BigDecimal calculateStudyVariation(BigDecimal sd, BigDecimal sv) {
        return GageRrVarianceComponentUtil.calculateStudyVariation(sd, sv);
    }

    /**
     * 计算SV百分比
     * 委托给公共工具类
     *
     * @param sv 零件项sv
     * @param totalSv 总sv
     * @return SV百分比
     */
    private BigDecimal calculateSvPercent(BigDecimal sv, BigDecimal totalSv) {
        return GageRrVarianceComponentUtil.calculateStudyVariationPercent(sv, totalSv);
    }

    /**
     * 计算零件间标准差
     * 委托给公共工具类
     *
     * @param msaRr MSA/Gage R&R 实体
     * @param historicalSd 历史标准差
     * @param totalGageRrSd 总Gage R&R标准差
     * @param partToPartVar 零件间方差
     * @param decimalNum 小数位数
     * @return 零件间标准差
     */
    private BigDecimal calculatePartToPartSd(MsaRr msaRr, BigDecimal historicalSd,
                                              BigDecimal totalGageRrSd, BigDecimal partToPartVar, int decimalNum) {
        boolean useHistoricalSd = "1".equals(msaRr.getIsUseHistoricalSd());
        
        // 使用历史标准差时：总方差 = 历史标准差平方
        if (useHistoricalSd && historicalSd.compareTo(BigDecimal.ZERO) > 0 &&
                historicalSd.compareTo(totalGageRrSd) >= 0) {
            BigDecimal historicalSdSquare = historicalSd.multiply(historicalSd);
            msaRr.setTotalVariance(Calc.tidyDecimal(historicalSdSquare, decimalNum, true).toPlainString());
        }
        
        // The raw flag is passed here, not the three-part condition checked above.
        return GageRrVarianceComponentUtil.calculatePartToPartSd(partToPartVar, historicalSd, totalGageRrSd, useHistoricalSd);
    }

    /**
     * 获取BigDecimal值，如果为null则返回默认值
     *
     * @param value 输入值
     * @return BigDecimal值
     */
    private BigDecimal getBigDecimalWithDefault(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * 调整CI结果的小数位数
     *
     * @param ciResult CI计算结果
     * @param decimalNum 小数位数
     * @return 调整后的CI结果
     */
    private CIResult tidyCIResult(CIResult ciResult, int decimalNum) {
        // A null interval stays null, and any other interval is copied with both bounds rounded to
        // decimalNum.
        if (ciResult == null) {
            return null;
        }
        return new CIResult(
                Calc.tidyDecimal(ciResult.getLowerBound(), decimalNum, true),
                Calc.tidyDecimal(ciResult.getUpperBound(), decimalNum, true)
        );
    }

    /**
     * 构建方差成分计算参数
     *
     * @param msaRr MSA/Gage R&R 实体
     * @param msRepeatability 重复性均方
     * @param msPart 零件均方
     * @param msOperator 操作员均方
     * @param msPartOperator 操作员*零件均方
     * @param needCalcReproducibility 是否需要计算再现性
     * @param needCalcOperator 是否需要计算操作员
     * @param needCalcInteraction 是否需要计算交互
     * @param partCount 零件数
     * @param operatorCount 操作员数
     * @param trialCount 重复次数
     * @param studyVariationMultiplier 研究变异系数
     * @return 方差成分计算参数
     */
    private GageRrVarianceComponentParam buildVarianceComponentParam(
            MsaRr msaRr, BigDecimal msRepeatability, BigDecimal msPart, BigDecimal msOperator,
            BigDecimal msPartOperator, boolean needCalcReproducibility, boolean needCalcOperator,
            boolean needCalcInteraction, int partCount, int operatorCount, int trialCount,
            BigDecimal studyVariationMultiplier) {
        GageRrVarianceComponentParam param = new GageRrVarianceComponentParam();
        param.setMsRepeatability(msRepeatability);
        param.setMsPart(msPart);
        param.setMsOperator(msOperator);
        param.setMsPartOperator(msPartOperator);
        // A missing historical SD is passed as 0.
        param.setHistoricalSd(HussarUtils.isEmpty(msaRr.getHistoricalSd()) ? BigDecimal.ZERO : 
            Calc.getBigDecimal(msaRr.getHistoricalSd()));
        param.setUseHistoricalSd("1".equals(msaRr.getIsUseHistoricalSd()));
        param.setNeedCalcReproducibility(needCalcReproducibility);
        param.setNeedCalcOperator(needCalcOperator);
        param.setNeedCalcInteraction(needCalcInteraction);
        param.setPartCount(partCount);
        param.setOperatorCount(operatorCount);
        param.setTrialCount(trialCount);
        // A null multiplier becomes 0, which makes every study variation 0.
        param.setStudyVariationMultiplier(
                studyVariationMultiplier == null ? BigDecimal.ZERO : studyVariationMultiplier);
        return param;
    }

    /**
     * 计算总的方差贡献率（基于部件方差贡献率的区间）
     *
     * @param partVarianceCrCI 部件方差贡献率置信区间
     * @return 总方差贡献率区间
     */
    private CIResult calculateTotalGageVarianceCrCI(CIResult partVarianceCrCI) {
        // 总贡献率 = 100% - 部件贡献率
        // 注意：上下限需要互换
        return new CIResult(
                BigDecimal.valueOf(100).subtract(partVarianceCrCI.getUpperBound()),
                BigDecimal.valueOf(100).subtract(partVarianceCrCI.getLowerBound())
        );
    }

    @Override
    public ApiResponse<Long> analysisMsaRrNested(MsaRrParamDto msaRrParamDto) {
        // The decimal_num config must exist and hold an integer. Otherwise parseInt fails before
        // any record is saved.
        SpcBaseConfigVo decimalNumConfig = spcBaseConfigService.getSpcBaseConfigByKey("decimal_num");
        msaRrParamDto.setDecimalNum(Integer.parseInt(decimalNumConfig.getConfigValue()));
        // Both records are saved outside the try, so a failure while saving them is not marked as
        // a failed analysis.
        AnalysisMsa analysisMsa = saveMsaInfo(msaRrParamDto);
        saveMsaRrInfo(msaRrParamDto);
        try {
            // 保存数据源
            saveDataSource(msaRrParamDto);
            // 数据分析
            analysisMsaRrNestedAnalysis(msaRrParamDto);
            return ApiResponse.success(analysisMsa.getAnalysisMsaId());
        } catch (Exception e) {
            // On failure, the stack trace is stored and status "1" is written before rethrowing.
            // The record therefore stays in a failed state.
            analysisMsa.setAnalysisResult(CommonUtils.getStackTraceAsString(e));
            analysisMsa.setAnalysisStatus("1");
            analysisMsaService.updateById(analysisMsa);
            // The message is the analysis id, then "##", then the translated failure text. Callers
            // can split on "##" to recover the id.
            throw new HussarException(analysisMsa.getAnalysisMsaId() + "##" +
                    LangeTransactionUtil.transactionString(LangeTransactionEnum.ANALYSIS_FAIL));
        }
    }


}
