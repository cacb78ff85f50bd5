package com.garnedor.spc.core.analysismsa.msarr.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysismsa.datasource.vo.MsaDataItem;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrTwoWayAnovaDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.instrument.VarianceUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.springframework.stereotype.Service;

@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {

    /**
     * Estimates variance components by the Xbar-R method. The result table is stored on msaRr as
     * JSON, and the variances and rounded percentages are returned.
     */
    private MsaRrMteParamDto analysisVarianceComponentForXbarR(List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        boolean isUseHistoryStandardDeviation = false;
        BigDecimal historicalSdSquare = null;
        MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
        // 按 parts 和 operators 分组数据，Key 为 [part, operator]
        Map<List<String>, List<MsaDataItem>> groupMap = groupByPartAndOperator(msaDataItem);
        Map<String, List<MsaDataItem>> partGroupMap = groupByPart(msaDataItem);
        Map<String, List<MsaDataItem>> operatorGroupMap = groupByOperator(msaDataItem);
        // 按 parts 和 operators 分组数据，Key 为 [part, operator]，存放着测量值
        Map<List<String>, List<BigDecimal>> operatorVarRList = groupByPartAndOperatorForMeas(msaDataItem);
        // 零件数
        int partCount = partGroupMap.size();
        // 操作手数
        int operatorCount = operatorGroupMap.size();
        // 试验次数（取第一个零件-操作手组合的测量数量）
        int trialCount = groupMap.values().iterator().next().size();
        // 收集所有零件-操作手组合的极差
        List<BigDecimal> allRij = new java.util.ArrayList<>();
        for (Map.Entry<List<String>, List<BigDecimal>> entry : operatorVarRList.entrySet()) {
            List<BigDecimal> nodeValueList = entry.getValue();
            // Null or empty measurement lists contribute no range.
            if (nodeValueList != null && !nodeValueList.isEmpty()) {
                // 取极差
                BigDecimal calculateData = CommonUtil.getRange(nodeValueList);
                allRij.add(calculateData);
            }
        }
        // G = 零件数 * 操作手数
        int gRepeat = partCount * operatorCount;
        // 调用复用函数计算重复性
        BigDecimal repeatabilityStd = GageRrCrossingUtil.calculateRepeatability(allRij, gRepeat, trialCount);

        // 第一步：计算每个操作者的平均值（AvgAi）
        // 存储每个操作者的平均值
        List<BigDecimal> operatorAverages = calculateOperatorAverages(operatorGroupMap, partCount, trialCount);
        // Reproducibility needs repeatabilityStd, so the repeatability step must run first.
        BigDecimal reproducibilityStd = GageRrCrossingUtil.calculateReproducibility(operatorAverages, repeatabilityStd, operatorCount, partCount, trialCount);
        // 第二步：计算每个零件的平均值（AvgPj）
        // 存储每个零件的平均值
        List<BigDecimal> partAverages = calculatePartAverages(partGroupMap, operatorCount, trialCount);
        BigDecimal gageRRStd = GageRrCrossingUtil.calculateGageRR(repeatabilityStd, reproducibilityStd);
        // 计算各方差分量（方差 = 标准差²）
        //重复性方差
        BigDecimal repeatabilityVar = repeatabilityStd.pow(2, MathContext.DECIMAL128);
        //再现性方差
        BigDecimal reproducibilityVar = reproducibilityStd.pow(2, MathContext.DECIMAL128);
        // 总GageR&RVar
        BigDecimal totalGageRrVar = gageRRStd.pow(2, MathContext.DECIMAL128);
        // 判断是否使用历史标准差
        if (HussarUtils.isNotEmpty(msaRr.getHistoricalSd()) && "1".equals(msaRr.getIsUseHistoricalSd())) {
            historicalSdSquare = Calc.getBigDecimal(msaRr.getHistoricalSd()).multiply(Calc.getBigDecimal(msaRr.getHistoricalSd()));
            // The historical SD replaces the computed total only when its square is at least the
            // gage R&R variance. This keeps partToPartVar, computed as total minus gage R&R, from
            // going negative.
            if (historicalSdSquare.compareTo(totalGageRrVar) >= 0) {
                isUseHistoryStandardDeviation = true;
            }
        }

        // 计算零件方差（用于总变异计算）
        BigDecimal totalVariance;
        BigDecimal partToPartVar;
        if (isUseHistoryStandardDeviation) {
            totalVariance = historicalSdSquare;
            partToPartVar = totalVariance.subtract(totalGageRrVar);
        } else {
            // Part variation is derived from part averages only when no historical SD is used.
            BigDecimal partVariationStd = GageRrCrossingUtil.calculatePartVariation(partAverages, partCount);
            BigDecimal totalVariationStd = GageRrCrossingUtil.calculateTotalVariation(gageRRStd, partVariationStd);
            partToPartVar = partVariationStd.pow(2, MathContext.DECIMAL128);
            totalVariance = totalVariationStd.pow(2, MathContext.DECIMAL128);
        }
        // Contribution percentages are taken against totalVariance, which is either the historical
        // square or the computed total, so the gage R&R and part rows are measured on that same
        // base.
        BigDecimal partVarCr = GageRrCrossingUtil.calculateCr(partToPartVar, totalVariance);
        BigDecimal reproducibilityVarCr = GageRrCrossingUtil.calculateCr(reproducibilityVar, totalVariance);
        BigDecimal totalGageRrVarCr = GageRrCrossingUtil.calculateCr(totalGageRrVar, totalVariance);
        BigDecimal repeatabilityVarCr = GageRrCrossingUtil.calculateCr(repeatabilityVar, totalVariance);
        // The total-variation row is always reported as exactly 100 percent rather than computed.
        BigDecimal totalVarCr = new BigDecimal("100");
        // 装载数据解析到VO
        // 计算各项百分比（方差贡献率 = (分量方差/总变异方差)*100%）
        // 四舍五入保留两位小数

        BigDecimal totalGageRrVarCrBig = Calc.tidyDecimal(totalGageRrVarCr, 2, true);
        BigDecimal repeatabilityVarCrBig = Calc.tidyDecimal(repeatabilityVarCr, 2, true);
        BigDecimal reproducibilityVarCrBig = Calc.tidyDecimal(reproducibilityVarCr, 2, true);
        BigDecimal partVarCrBig = Calc.tidyDecimal(partVarCr, 2, true);
        List<MsaRrVcResultDto> msaRrVcResultDto = new ArrayList<>();
        // Variances are rounded to decimalNum places, while percentages are always rounded to two
        // places.
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalGageR&R", Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(), null,  totalGageRrVarCrBig.toPlainString(),null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.repeatability", Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(), null, repeatabilityVarCrBig.toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.reproducibility", Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(), null, Calc.tidyDecimal(reproducibilityVarCrBig, 2, true).toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.partToPart", Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(), null, partVarCrBig.toPlainString(), null));
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalVariation", Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), null, Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
        msaRr.setVarianceComponent(JSONObject.toJSONString(msaRrVcResultDto));
        msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
        msaRrMteParamDto.setReproducibilityVar(reproducibilityVar);
        msaRrMteParamDto.setTotalGageRrVar(totalGageRrVar);
        msaRrMteParamDto.setPartToPartVar(partToPartVar);
        msaRrMteParamDto.setTotalVariance(totalVariance);
        msaRrMteParamDto.setTotalGageRrVarCr(totalGageRrVarCrBig);
        msaRrMteParamDto.setReproducibilityVarCr(reproducibilityVarCrBig);
        msaRrMteParamDto.setRepeatabilityVarCr(repeatabilityVarCrBig);
        msaRrMteParamDto.setPartToPartVarCr(partVarCrBig);
        return msaRrMteParamDto;
    }


    /**
     * 排除交互作用的双因素方差分析并填充方差表
     *
     * @param msaDataItem 原始测量数据（零件、操作员、重复测量次数、测量值）
     * @param headers  迭代中的headers
     * @return 方差分量计算所需参数
     */
    private MsaRrVcParamDto ExcludeTwoWayAnovaAnalysis(List<MsaDataItem> msaDataItem, List<String> headers, int decimalNum, MsaRr msaRr) {
        // Two-way ANOVA without an interaction term. The table is written to msaRr as JSON, and
        // the mean squares and df are returned for the variance components.
        List<MsaRrTwoWayAnovaDto> msaRrExcludeTwoWayAnovaDtos = new ArrayList<>();
        // 按部件和操作员分组数据
        Map<String, List<MsaDataItem>> partGroups = groupByPart(msaDataItem);
        Map<String, List<MsaDataItem>> operatorGroups = groupByOperator(msaDataItem);
        Map<List<String>, List<MsaDataItem>> partOperatorGroups = groupByPartAndOperator(msaDataItem);
        // 计算总体平均值
        BigDecimal grandMean = calculateGrandMean(msaDataItem);

        // 计算各因子的平均值
        Map<String, BigDecimal> partMeanMap = calculatePartMeanMap(partGroups);
        Map<String, BigDecimal> operatorMeanMap = calculateOperatorMeanMap(operatorGroups);
        // 零件数、操作员数量、试验次数
        int partCount = partGroups.size();
        int operatorCount = operatorGroups.size();
        // trialCount is read from the first part-operator cell only, so the design is assumed
        // balanced, with every cell holding the same number of trials. Empty input throws
        // NoSuchElementException here.
        int trialCount = partOperatorGroups.values().iterator().next().size();

        // 计算自由度
        int dfPart = partCount - 1;
        int dfOperator = operatorCount - 1;
        int dfTotal = partCount * operatorCount * trialCount - 1;
        // The interaction degrees of freedom are pooled into repeatability because this model has
        // no interaction term. Example: 10 parts, 3 operators and 2 trials give dfTotal 59, dfPart
        // 9, dfOperator 2 and dfRepeatability 48.
        int dfRepeatability = dfTotal - dfPart - dfOperator;

        // 计算平方和
        BigDecimal ssPart = calculateSsPart(partMeanMap, grandMean, operatorCount, trialCount, decimalNum);
        BigDecimal ssOperator = calculateSsOperator(operatorMeanMap, grandMean, partCount, trialCount, decimalNum);
        BigDecimal ssTotal = calculateSsTotal(msaDataItem, grandMean, decimalNum);
        // Whatever part-by-operator interaction exists stays in this residual sum of squares,
        // matching the pooled degrees of freedom above.
        BigDecimal ssRepeatability = ssTotal.subtract(ssPart).subtract(ssOperator);

        // 计算均方和F值
        BigDecimal msPart = ssPart.divide(BigDecimal.valueOf(dfPart), MathContext.DECIMAL128);
        BigDecimal msOperator = ssOperator.divide(BigDecimal.valueOf(dfOperator), MathContext.DECIMAL128);
        BigDecimal msRepeatability = ssRepeatability.divide(BigDecimal.valueOf(dfRepeatability), MathContext.DECIMAL128);
        // Each F is rounded to decimalNum before the p-value is computed, so the p-value comes
        // from the rounded F.
        BigDecimal fPart = Calc.tidyDecimal(msPart.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);
        BigDecimal fOperator = Calc.tidyDecimal(msOperator.divide(msRepeatability, MathContext.DECIMAL128), decimalNum, true);

        // 计算p值
        BigDecimal pPart = Calc.tidyDecimal(VarianceUtil.fdist(fPart, dfPart, dfRepeatability), decimalNum, true);
        BigDecimal pOperator = Calc.tidyDecimal(VarianceUtil.fdist(fOperator, dfOperator, dfRepeatability), decimalNum, true);

        // 装载数据解析到VO
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(0), dfPart, Calc.tidyDecimal(ssPart, decimalNum, true).toPlainString(), Calc.tidyDecimal(msPart, decimalNum, true).toPlainString(), fPart.toPlainString(), pPart.toPlainString()));
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto(headers.get(1), dfOperator, Calc.tidyDecimal(ssOperator, decimalNum, true).toPlainString(), Calc.tidyDecimal(msOperator, decimalNum, true).toPlainString(), fOperator.toPlainString(), pOperator.toPlainString()));
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.repeatability", dfRepeatability, Calc.tidyDecimal(ssRepeatability, decimalNum, true).toPlainString(), Calc.tidyDecimal(msRepeatability, decimalNum, true).toPlainString(), null, null));
        msaRrExcludeTwoWayAnovaDtos.add(new MsaRrTwoWayAnovaDto("spc.total",dfTotal, Calc.tidyDecimal(ssTotal, decimalNum, true).toPlainString(), null, null, null));
        // 保存结果到 msaRr
        msaRr.setExcludeTwoWayAnova(JSONObject.toJSONString(msaRrExcludeTwoWayAnovaDtos));
        //收集所需参数
        MsaRrVcParamDto msaRrVcParamDto = new MsaRrVcParamDto();
        // The unrounded mean squares are handed on; only the table strings above are rounded.
        msaRrVcParamDto.setMsPart(msPart);
        msaRrVcParamDto.setMsOperator(msOperator);
        msaRrVcParamDto.setMsRepeatability(msRepeatability);
        msaRrVcParamDto.setPartCount(partCount);
        msaRrVcParamDto.setOperatorCount(operatorCount);
        msaRrVcParamDto.setRowCount(trialCount);
        msaRrVcParamDto.setOperatorDf(dfOperator);
        msaRrVcParamDto.setPartDf(dfPart);
        msaRrVcParamDto.setRepeatabilityDf(dfRepeatability);
        // Zero interaction df marks the parameters as coming from the model without interaction.
        msaRrVcParamDto.setInteractionDf(0);
        return msaRrVcParamDto;
    }
}
