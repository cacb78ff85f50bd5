package com.garnedor.spc.core.analysismsa.msarr.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysismsa.msarr.dao.MsaRrMapper;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrMteParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcParamDto;
import com.garnedor.spc.core.analysismsa.msarr.dto.MsaRrVcResultDto;
import com.garnedor.spc.core.analysismsa.msarr.model.MsaRr;
import com.garnedor.spc.core.analysismsa.msarr.service.IMsaRrService;
import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.msa.GageRRVarianceCIUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrCrossingUtil;
import com.garnedor.spc.formula.api.util.msa.GageRrVarianceComponentUtil;
import com.garnedor.spc.formula.api.util.msa.dto.CIParam;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentResult;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import org.springframework.stereotype.Service;

@Service
public class MsaRrServiceImpl extends ServiceImpl<MsaRrMapper, MsaRr> implements IMsaRrService {


    /**
     * 分析方差成分
     *
     * @param msaRrVcParamDto 计算方差成分参数
     * @param headers         表头
     * @param decimalNum      小数位数
     * @param msaRr           量具R&R分析记录
     */
    private MsaRrMteParamDto analysisVarianceComponent(String isExistExcludeTwoWayAnova
            , MsaRrVcParamDto msaRrVcParamDto, List<String> headers, int decimalNum, MsaRr msaRr
            , boolean isConfidenceInterval) {
        // Mode flag isExistExcludeTwoWayAnova: "1" keeps the part*operator interaction, "0" drops
        // the interaction but keeps the operator term, and "2" drops the operator term. Counts and
        // degrees of freedom must be present because Optional.of rejects null. Missing mean
        // squares fall back to zero.
        MsaRrMteParamDto msaRrMteParamDto = new MsaRrMteParamDto();
        List<MsaRrVcResultDto> msaRrVcResultDto = new ArrayList<>();
        //零件数
        int partCount = Optional.of(msaRrVcParamDto.getPartCount()).orElse(0);
        //人员数
        int operatorCount = Optional.of(msaRrVcParamDto.getOperatorCount()).orElse(0);
        //重复次数
        int replicateCount = Optional.of(msaRrVcParamDto.getRowCount()).orElse(0);
        //零件自由度
        int partDf = Optional.of(msaRrVcParamDto.getPartDf()).orElse(0);
        //操作员自由度
        int operatorDf = Optional.of(msaRrVcParamDto.getOperatorDf()).orElse(0);
        //零件 *操作员自由度
        int interactionDf = Optional.of(msaRrVcParamDto.getInteractionDf()).orElse(0);
        //设备自由度
        int repeatabilityDf = Optional.of(msaRrVcParamDto.getRepeatabilityDf()).orElse(0);
        //零件均方
        BigDecimal msPart = Optional.ofNullable(msaRrVcParamDto.getMsPart()).orElse(BigDecimal.ZERO);
        //操作员均方
        BigDecimal msOperator = Optional.ofNullable(msaRrVcParamDto.getMsOperator()).orElse(BigDecimal.ZERO);
        //零件 * 操作员均方
        BigDecimal msPartOperator = Optional.ofNullable(msaRrVcParamDto.getMsPartOperator()).orElse(BigDecimal.ZERO);
        //设备均方
        BigDecimal msRepeatability = Optional.ofNullable(msaRrVcParamDto.getMsRepeatability()).orElse(BigDecimal.ZERO);
        //是否计算再现性
        boolean needCalcReproducibility = !"2".equals(isExistExcludeTwoWayAnova);
        //是否计算操作员
        boolean needCalcOperator = !"2".equals(isExistExcludeTwoWayAnova);
        //是否计算零件 * 操作员
        boolean needCalcInteraction = "1".equals(isExistExcludeTwoWayAnova);
        //重复性
        BigDecimal repeatabilityVar = BigDecimal.ZERO;
        //操作员
        BigDecimal operatorVar = BigDecimal.ZERO;
        //零件 * 操作员
        BigDecimal partOperatorVar = BigDecimal.ZERO;
        //零件间
        BigDecimal partToPartVar = BigDecimal.ZERO;
        //再现性
        BigDecimal reproducibilityVar = BigDecimal.ZERO;
        //总量具R&R
        BigDecimal totalGageRrVar = BigDecimal.ZERO;
        //总变异
        BigDecimal totalVariance = BigDecimal.ZERO;
        //历史标准差的平方
        BigDecimal historicalSdSquare = BigDecimal.ZERO;
        //是否采用历史标准差 true:采用历史标准差 false:否
        boolean isUseHistoryStandardDeviation = false;

        // The mode must be non-null here, because a switch on a null String throws
        // NullPointerException. The mode checks above and below use the literal first, so they
        // tolerate null.
        switch (isExistExcludeTwoWayAnova) {
            case "1":
                // The divisor is partCount * replicateCount. For example, 10 parts with 3
                // replicates gives 30.
                operatorVar = GageRrCrossingUtil.calculateVarianceComponent(msOperator, msPartOperator, partCount * replicateCount);
                partOperatorVar = GageRrCrossingUtil.calculateVarianceComponent(msPartOperator, msRepeatability, replicateCount);
                reproducibilityVar = operatorVar.add(partOperatorVar);
                totalGageRrVar = repeatabilityVar.add(reproducibilityVar);
                break;
            case "0":
                operatorVar = GageRrCrossingUtil.calculateVarianceComponent(msOperator, msRepeatability, partCount * replicateCount);
                reproducibilityVar = operatorVar;
                totalGageRrVar = repeatabilityVar.add(reproducibilityVar);
                break;
            default:
                totalGageRrVar = repeatabilityVar;
                break;
        }

        historicalSdSquare = calculateHistoricalSdSquare(msaRr);
        isUseHistoryStandardDeviation = isUseHistoricalSd(historicalSdSquare,totalGageRrVar);
        if (isUseHistoryStandardDeviation) {
            totalVariance = historicalSdSquare;
            partToPartVar = totalVariance.subtract(totalGageRrVar);
        } else {
            // The int product is formed before wrapping it. For example, 3 operators with 2
            // replicates gives a divisor of 6.
            BigDecimal denominator = new BigDecimal(operatorCount * replicateCount);
            BigDecimal subtractValue;
            // With the interaction kept, the part term is offset by the interaction mean square.
            // Otherwise it is offset by the repeatability mean square.
            if ("1".equals(isExistExcludeTwoWayAnova)) {
                subtractValue = msPartOperator;
            } else {
                subtractValue = msRepeatability;
            }
            partToPartVar = GageRrCrossingUtil.calculateVarianceComponent(msPart, subtractValue, denominator.intValue());
            totalVariance = totalGageRrVar.add(partToPartVar);
        }
        //零件间CR
        BigDecimal partVarCr = GageRrCrossingUtil.calculateCr(partToPartVar, totalVariance);
        //总量具RR CR
        BigDecimal totalGageRrVarCr = GageRrCrossingUtil.calculateCr(totalGageRrVar, totalVariance);
        //设备CR
        BigDecimal repeatabilityVarCr = GageRrCrossingUtil.calculateCr(repeatabilityVar, totalVariance);
        //总变异CR
        BigDecimal totalVarCr = new BigDecimal("100");
        //零件操作员CR
        BigDecimal partOperatorVarCr = BigDecimal.ZERO;
        //操作员CR
        BigDecimal operatorVarCr = BigDecimal.ZERO;
        //再现性CR
        BigDecimal reproducibilityVarCr = BigDecimal.ZERO;
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            operatorVarCr = GageRrCrossingUtil.calculateCr(operatorVar, totalVariance);
            reproducibilityVarCr = GageRrCrossingUtil.calculateCr(reproducibilityVar, totalVariance);
            if ("1".equals(isExistExcludeTwoWayAnova)) {
                // Reproducibility is operator plus interaction, so the interaction ratio is the
                // difference. For example, 12.50 - 8.00 = 4.50.
                partOperatorVarCr = reproducibilityVarCr.subtract(operatorVarCr);
            }
        }

        //组装参数并调工具类
        GageRrVarianceComponentResult varianceResult = GageRrVarianceComponentUtil.calculateVarianceComponentResult(buildVarianceComponentParam(msaRr, msRepeatability, msPart, msOperator, msPartOperator, needCalcReproducibility, needCalcOperator, needCalcInteraction, partCount, operatorCount, replicateCount
                , BigDecimal.ZERO));
        historicalSdSquare = calculateHistoricalSdSquare(msaRr);
        //赋值
        repeatabilityVar = varianceResult.getRepeatabilityVar();
        operatorVar = varianceResult.getOperatorVar();
        partOperatorVar = varianceResult.getPartOperatorVar();
        partToPartVar = varianceResult.getPartToPartVar();
        reproducibilityVar = varianceResult.getReproducibilityVar();
        totalGageRrVar = varianceResult.getTotalGageRrVar();
        totalVariance = varianceResult.getTotalVariance();
        isUseHistoryStandardDeviation = varianceResult.isHistoricalSdUsed();
        partVarCr = varianceResult.getPartToPartVarCr();
        totalGageRrVarCr = varianceResult.getTotalGageRrVarCr();
        repeatabilityVarCr = varianceResult.getRepeatabilityVarCr();
        totalVarCr = varianceResult.getTotalVarCr();
        partOperatorVarCr = varianceResult.getPartOperatorVarCr();
        operatorVarCr = varianceResult.getOperatorVarCr();
        reproducibilityVarCr = varianceResult.getReproducibilityVarCr();
        //当启用历史标准差时且历史标准差>=总量具RR时不计算置信区间
        if ("1".equals(msaRr.getIsUseHistoricalSd()) && HussarUtils.isNotEmpty(msaRr.getHistoricalSd()) && Calc.getBigDecimal(msaRr.getHistoricalSd()).compareTo(totalGageRrVar) >= 0) {
            // This only changes the local copy of the flag. The caller's argument is unaffected.
            isConfidenceInterval = false;
        }
        //置信区间
        String repeatVarianceCIStr = null;
        String reproducibilityVarianceCIStr = null;
        String operatorVarianceCIStr = null;
        String partToPartVarianceCIStr = null;
        String partOperatorVarianceCIStr = null;
        String totalGageVarianceCIStr = null;
        String totalVarianceCIStr = null;
        String repeatVarianceCrCIStr = null;
        String reproducibilityVarianceCrCIStr = null;
        String operatorVarianceCrCIStr = null;
        String partOperatorVarianceCrCIStr = null;
        String totalGageVarianceCrCIStr = null;
        String partVarianceCrCIStr = null;
        //是否计算置信区间
        if (isConfidenceInterval) {
            // Any confidenceIntervalType other than "0", including null, is treated as one-sided.
            boolean isOneSided = !"0".equals(msaRr.getConfidenceIntervalType());
            // confidenceLevel is a percentage. For example, 95 gives alpha 0.05. A two-sided
            // interval then uses 0.025 per tail, and a one-sided one keeps 0.05.
            double alpha = (100 - Calc.getBigDecimal(msaRr.getConfidenceLevel()).doubleValue()) / 100;
            double alphaParam = isOneSided ? alpha : (alpha / 2);

            // One CIParam is shared by every interval call below. It combines the input mean
            // squares and degrees of freedom with the utility's variance components.
            CIParam reproducibilityParam = new CIParam(decimalNum, alphaParam, partCount, operatorCount, replicateCount, msPart.doubleValue(), msOperator.doubleValue(), msPartOperator.doubleValue()
                    , msRepeatability.doubleValue()
                    , partDf
                    , operatorDf
                    , interactionDf
                    , repeatabilityDf
                    , partToPartVar.doubleValue()
                    , operatorVar.doubleValue()
                    , partOperatorVar.doubleValue()
                    , repeatabilityVar.doubleValue()
                    , reproducibilityVar.doubleValue()
                    , totalGageRrVar.doubleValue()
                    , totalVariance.doubleValue());
            CIResult reproducibilityVarianceCI = null;
            // The repeatability interval is computed in every mode. Mode "2" reuses it for the
            // total gage R&R.
            CIResult repeatVarianceCI = GageRRVarianceCIUtil.reproducibilityWithOperator(reproducibilityParam);
            CIResult operatorVarianceCI = null;
            CIResult partOperatorVarianceCI = null;
            CIResult totalGageVarianceCI = null;
            CIResult partVarianceCI = null;
            CIResult totalVarianceCI = null;
            CIResult repeatVarianceCrCI = null;
            CIResult reproducibilityVarianceCrCI = null;
            CIResult operatorVarianceCrCI = null;
            CIResult partOperatorVarianceCrCI = null;
            CIResult totalGageVarianceCrCI = null;
            CIResult partVarianceCrCI = null;
            if ("1".equals(isExistExcludeTwoWayAnova)) {
                reproducibilityVarianceCI = GageRRVarianceCIUtil.calculateWithInteraction(reproducibilityParam);
                operatorVarianceCI = GageRRVarianceCIUtil.calculateOperatorInteraction(reproducibilityParam);
                partOperatorVarianceCI = GageRRVarianceCIUtil.calculateInteractionCI(reproducibilityParam);
                totalGageVarianceCI = GageRRVarianceCIUtil.calculateTotalGageWithOperatorAndInteraction(reproducibilityParam);
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithOperator(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithOperator(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithOperator(reproducibilityParam);
                reproducibilityVarianceCrCI = GageRRVarianceCIUtil.calculateReproducibilityRatioWithInteraction(reproducibilityParam);
                operatorVarianceCrCI = GageRRVarianceCIUtil.calculateOperatorToTotalRatio(reproducibilityParam);
                partOperatorVarianceCrCI = GageRRVarianceCIUtil.calculateInteractionToTotalRatio(reproducibilityParam);
                partVarianceCrCI = GageRRVarianceCIUtil.calculatePartToTotalRatioWithOperatorAndInteraction(reproducibilityParam);
            } else if ("0".equals(isExistExcludeTwoWayAnova)) {
                reproducibilityVarianceCI = GageRRVarianceCIUtil.calculateWithoutInteraction(reproducibilityParam);
                // Without the interaction, the operator component equals reproducibility, so the
                // same interval object is reused.
                operatorVarianceCI = reproducibilityVarianceCI;
                totalGageVarianceCI = GageRRVarianceCIUtil.calculateTotalGageWithoutInteraction(reproducibilityParam);
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithoutInteraction(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithoutInteraction(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithoutInteraction(reproducibilityParam);
                reproducibilityVarianceCrCI = GageRRVarianceCIUtil.calculateReproducibilityRatioWithoutInteraction(reproducibilityParam);
                // Same reuse for the ratio interval, since operator and reproducibility ratios
                // coincide in this mode.
                operatorVarianceCrCI = reproducibilityVarianceCrCI;
                partVarianceCrCI = GageRRVarianceCIUtil.calculatePartToTotalRatioWithoutInteraction(reproducibilityParam);
            } else if ("2".equals(isExistExcludeTwoWayAnova)) {
                // With the operator removed, total gage R&R is repeatability alone, so its
                // interval is shared.
                totalGageVarianceCI = repeatVarianceCI;
                partVarianceCI = GageRRVarianceCIUtil.calculatePartVarianceWithoutOperator(reproducibilityParam);
                totalVarianceCI = GageRRVarianceCIUtil.calculateTotalVarianceWithoutOperator(reproducibilityParam);
                repeatVarianceCrCI = GageRRVarianceCIUtil.calculateRepeatabilityToTotalRatioWithoutOperator(reproducibilityParam);
                // In mode "2", the part ratio interval is derived from the repeatability ratio
                // interval through the same helper used for the total gage ratio below.
                partVarianceCrCI = calculateTotalGageVarianceCrCI(repeatVarianceCrCI);
            }
            // The total gage ratio interval is always derived from the part ratio interval,
            // whichever branch ran.
            totalGageVarianceCrCI = calculateTotalGageVarianceCrCI(partVarianceCrCI);
            // Intervals not produced for the current mode stay null. Their JSON strings stay null
            // too, and so do the matching fields of the stored rows.
            if (HussarUtils.isNotEmpty(repeatVarianceCI)) {
                repeatVarianceCIStr = JSONObject.toJSONString(repeatVarianceCI);
            }
            if (HussarUtils.isNotEmpty(reproducibilityVarianceCI)) {
                reproducibilityVarianceCIStr = JSONObject.toJSONString(reproducibilityVarianceCI);
            }
            if (HussarUtils.isNotEmpty(operatorVarianceCI)) {
                operatorVarianceCIStr = JSONObject.toJSONString(operatorVarianceCI);
            }
            if (HussarUtils.isNotEmpty(partOperatorVarianceCI)) {
                partOperatorVarianceCIStr = JSONObject.toJSONString(partOperatorVarianceCI);
            }
            if (HussarUtils.isNotEmpty(totalGageVarianceCI)) {
                totalGageVarianceCIStr = JSONObject.toJSONString(totalGageVarianceCI);
            }
            if (HussarUtils.isNotEmpty(totalVarianceCI)) {
                totalVarianceCIStr = JSONObject.toJSONString(totalVarianceCI);
            }
            if (HussarUtils.isNotEmpty(partVarianceCI)) {
                partToPartVarianceCIStr = JSONObject.toJSONString(partVarianceCI);
            }
            if (HussarUtils.isNotEmpty(repeatVarianceCrCI)) {
                repeatVarianceCrCIStr = JSONObject.toJSONString(repeatVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(reproducibilityVarianceCrCI)) {
                reproducibilityVarianceCrCIStr = JSONObject.toJSONString(reproducibilityVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(operatorVarianceCrCI)) {
                operatorVarianceCrCIStr = JSONObject.toJSONString(operatorVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(partOperatorVarianceCrCI)) {
                partOperatorVarianceCrCIStr = JSONObject.toJSONString(partOperatorVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(totalGageVarianceCrCI)) {
                totalGageVarianceCrCIStr = JSONObject.toJSONString(totalGageVarianceCrCI);
            }
            if (HussarUtils.isNotEmpty(partVarianceCrCI)) {
                partVarianceCrCIStr = JSONObject.toJSONString(partVarianceCrCI);
            }
            // The DTO receives the CIResult objects themselves. The JSON strings above are only
            // used for the stored rows.
            msaRrMteParamDto.setRepeatVarianceCI(repeatVarianceCI);
            msaRrMteParamDto.setReproducibilityVarianceCI(reproducibilityVarianceCI);
            msaRrMteParamDto.setOperatorVarianceCI(operatorVarianceCI);
            msaRrMteParamDto.setPartOperatorVarianceCI(partOperatorVarianceCI);
            msaRrMteParamDto.setPartVarianceCI(partVarianceCI);
            msaRrMteParamDto.setTotalGageVarianceCI(totalGageVarianceCI);
            msaRrMteParamDto.setTotalVarianceCI(totalVarianceCI);
            msaRrMteParamDto.setRepeatVarianceCrCI(repeatVarianceCrCI);
            msaRrMteParamDto.setReproducibilityVarianceCrCI(reproducibilityVarianceCrCI);
            msaRrMteParamDto.setOperatorVarianceCrCI(operatorVarianceCrCI);
            msaRrMteParamDto.setPartOperatorVarianceCrCI(partOperatorVarianceCrCI);
            msaRrMteParamDto.setPartVarianceCrCI(partVarianceCrCI);
            msaRrMteParamDto.setTotalGageVarianceCrCI(totalGageVarianceCrCI);

        }

        //转换为展示结果
        BigDecimal totalGageRrVarCrBig = Calc.tidyDecimal(totalGageRrVarCr, 2, true);
        BigDecimal repeatabilityVarCrBig = Calc.tidyDecimal(repeatabilityVarCr, 2, true);
        BigDecimal reproducibilityVarCrBig = Calc.tidyDecimal(reproducibilityVarCr, 2, true);
        BigDecimal partVarCrBig = Calc.tidyDecimal(partVarCr, 2, true);
        //需要展示 总R&R,重复性(设备),再现性(人员),操作员,零件*操作员,零件(零件间),总变异
        //组装数据
        //添加总量具RR数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalGageR&R",
                Calc.tidyDecimal(totalGageRrVar, decimalNum, true).toPlainString(),
                totalGageVarianceCIStr,
                totalGageRrVarCrBig.toPlainString(),
                totalGageVarianceCrCIStr));

        //添加重复性(设备)数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.repeatability",
                Calc.tidyDecimal(repeatabilityVar, decimalNum, true).toPlainString(),
                repeatVarianceCIStr,
                repeatabilityVarCrBig.toPlainString(),
                repeatVarianceCrCIStr));
        //不剔除操作员时才显示再现性(人员)数据和操作员数据
        if (!"2".equals(isExistExcludeTwoWayAnova)) {
            //添加再现性(人员)数据
            msaRrVcResultDto.add(new MsaRrVcResultDto("spc.reproducibility",
                    Calc.tidyDecimal(reproducibilityVar, decimalNum, true).toPlainString(),
                    reproducibilityVarianceCIStr,
                    Calc.tidyDecimal(reproducibilityVarCrBig, 2, true).toPlainString(),
                    reproducibilityVarianceCrCIStr));
            //添加操作员数据
            msaRrVcResultDto.add(new MsaRrVcResultDto(headers.get(1),
                    Calc.tidyDecimal(operatorVar, decimalNum, true).toPlainString(),
                    operatorVarianceCIStr,
                    Calc.tidyDecimal(operatorVarCr, 2, true).toPlainString(),
                    operatorVarianceCrCIStr));
            //包含交互作用时才显示零件*操作员数据
            if ("1".equals(isExistExcludeTwoWayAnova)) {
                //添加零件*操作员数据
                msaRrVcResultDto.add(new MsaRrVcResultDto(headers.get(1) + "*" + headers.get(0),
                        Calc.tidyDecimal(partOperatorVar, decimalNum, true).toPlainString(),
                        partOperatorVarianceCIStr,
                        Calc.tidyDecimal(partOperatorVarCr, 2, true).toPlainString(),
                        partOperatorVarianceCrCIStr));
            }
        }

        //添加零件数据
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.partToPart",
                Calc.tidyDecimal(partToPartVar, decimalNum, true).toPlainString(),
                partToPartVarianceCIStr,
                partVarCrBig.toPlainString(),
                partVarianceCrCIStr));
        //添加总变异
        msaRrVcResultDto.add(new MsaRrVcResultDto("spc.totalVariation",
                Calc.tidyDecimal(totalVariance, decimalNum, true).toPlainString(), totalVarianceCIStr,
                Calc.tidyDecimal(totalVarCr, 2, true).toPlainString(), null));
        //组装存储数据到表
        msaRr.setVarianceComponent(JSONObject.toJSONString(msaRrVcResultDto));
        //组装为返回数据
        msaRrMteParamDto.setOperatorVar(operatorVar);
        //包含交互作用时才返回零件*操作员数据
        if ("1".equals(isExistExcludeTwoWayAnova)) {
            // Without the interaction, this field is left unset on the DTO rather than set to
            // zero.
            msaRrMteParamDto.setPartOperatorVar(partOperatorVar);
        }
        msaRrMteParamDto.setPartToPartVar(partToPartVar);
        msaRrMteParamDto.setRepeatabilityVar(repeatabilityVar);
        msaRrMteParamDto.setTotalGageRrVar(totalGageRrVar);
        msaRrMteParamDto.setTotalVariance(totalVariance);
        msaRrMteParamDto.setReproducibilityVar(reproducibilityVar);
        msaRrMteParamDto.setTotalGageRrVarCr(totalGageRrVarCr);
        msaRrMteParamDto.setReproducibilityVarCr(reproducibilityVarCr);
        msaRrMteParamDto.setRepeatabilityVarCr(repeatabilityVarCr);
        msaRrMteParamDto.setPartToPartVarCr(partVarCr);
        return msaRrMteParamDto;
    }

}
