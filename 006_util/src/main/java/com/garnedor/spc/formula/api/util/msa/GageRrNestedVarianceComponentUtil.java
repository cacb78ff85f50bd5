/*
 * Computes the nested Gage R&R variance breakdown from three ANOVA mean squares and returns it in
 * one result object. Variances come first, then standard deviations, study variations, their
 * percentages of the total study variation, and contribution rates against the total variance,
 * each stage feeding the next. Every Part×Operator figure is fixed at zero because the nested
 * design has no interaction term. An optional historical standard deviation can replace the
 * ANOVA-based total, in which case the part-to-part variance becomes whatever remains after gage
 * variation.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentResult;

import java.math.BigDecimal;
import java.math.MathContext;

/**
 * <p>
 * Gage R&R 方差分量共用计算工具：仅提供嵌套型组分的方差分量计算。
 * σ²Repeat = MS(E)，σ²Reprod = σ²Operator 由 MS(Op) 与 MS(Part(Op)) 按 n×T 计算，
 * 嵌套设计中 Part×Operator 各项取 0。
 * </p>
 */
public class GageRrNestedVarianceComponentUtil {

    /**
     * Private so the class is used only through its static method.
     */
    private GageRrNestedVarianceComponentUtil() { }

    /**
     * 计算嵌套方差分量与研究变异、贡献率等（Part×Operator 各项取 0）
     *
     * @param msOperator Operator MS
     * @param msPartOperator Part(Operator) MS
     * @param msRepeatability Repeatability MS
     * @param partCount 零件数 n
     * @param trialCount 重复数 T
     * @param multiplier 研究变异系数
     * @param historicalSd 历史总标准差
     * @param useHistoricalSd 是否优先使用历史标准差
     * @return 方差分量结果
     */
    public static GageRrVarianceComponentResult calculateNestedVarianceComponentResult(
            BigDecimal msOperator,
            BigDecimal msPartOperator,
            BigDecimal msRepeatability,
            int partCount,
            int trialCount,
            BigDecimal multiplier,
            BigDecimal historicalSd,
            boolean useHistoricalSd) {
        GageRrVarianceComponentResult result = new GageRrVarianceComponentResult();

        // 重复性：σ²E = MS(E)；MS(Repeat) 负时取 0 以满足非负性
        BigDecimal varRepeatability = msRepeatability.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : msRepeatability;

        // 再现性/Operator：由 MS(Op) 与 MS(Part(Op)) 按 n×T 计算
        BigDecimal varReproducibility = GageRrCrossingUtil.calculateVarianceComponent(
                msOperator, msPartOperator, partCount * trialCount);
        // The helper call above receives n×T as its multiplier, e.g. 30 for 10 parts and 3 trials.
        // Reproducibility consists of the operator component alone here, so both fields hold the
        // same variance.
        BigDecimal varOperator = varReproducibility;
        // 嵌套设计无 Part×Operator 交互项
        BigDecimal varPartOperator = BigDecimal.ZERO;

        // The gage total is repeatability plus reproducibility, summed with 34-digit DECIMAL128
        // precision, like the other additions and subtractions in this method.
        BigDecimal varTotalGageRr = varRepeatability.add(varReproducibility, MathContext.DECIMAL128);

        // 零件间差异：优先历史标准差反算；若无法使用，由 MS(Part(Op)) 与 MS(E) 按 T 推算
        BigDecimal partToPartFromHistory = null;
        // This is the ANOVA estimate of part-to-part variance from MS(Part(Op)) and MS(E), with T
        // as the multiplier. It stays in use unless the historical branch below replaces it.
        BigDecimal varPartToPart = GageRrCrossingUtil.calculateVarianceComponent(
                msPartOperator, msRepeatability, trialCount);
        BigDecimal historicalSdSquare = GageRrVarianceComponentUtil.calculateHistoricalSdSquare(
                historicalSd, useHistoricalSd);
        // The decision is made from the historical square and the gage total. When it is true, the
        // historical value defines the total variance.
        boolean historicalSdUsed = GageRrVarianceComponentUtil.shouldUseHistoricalSd(historicalSdSquare, varTotalGageRr);
        if (historicalSdUsed) {
            // Part-to-part from history is the remainder after gage variation: a historical square
            // of 4 with a gage total of 1 gives 3.
            partToPartFromHistory = historicalSdSquare.subtract(varTotalGageRr, MathContext.DECIMAL128);
        }

        // 总变差：使用历史标准差时取其平方，否则 σ²Total = σ²GRR + σ²Part
        BigDecimal totalVariance = historicalSdUsed && partToPartFromHistory != null
                ? historicalSdSquare
                : varTotalGageRr.add(varPartToPart, MathContext.DECIMAL128);
        // Overwritten only after totalVariance is set, so in this branch the components add up to
        // the historical total (1 + 3 = 4 in the example above).
        if (historicalSdUsed && partToPartFromHistory != null) {
            varPartToPart = partToPartFromHistory;
        }

        // Standard deviations are taken from the final variances, so the part-to-part value
        // reflects the historical replacement when it happened. Part×Operator stays zero.
        BigDecimal sdRepeatability = GageRrVarianceComponentUtil.calculateStandardDeviation(varRepeatability);
        BigDecimal sdOperator = GageRrVarianceComponentUtil.calculateStandardDeviation(varOperator);
        BigDecimal sdPartOperator = BigDecimal.ZERO;
        BigDecimal sdReproducibility = GageRrVarianceComponentUtil.calculateStandardDeviation(varReproducibility);
        BigDecimal sdTotalGageRr = GageRrVarianceComponentUtil.calculateStandardDeviation(varTotalGageRr);
        BigDecimal sdPartToPart = GageRrVarianceComponentUtil.calculateStandardDeviation(varPartToPart);
        BigDecimal sdTotal = GageRrVarianceComponentUtil.calculateStandardDeviation(totalVariance);

        // Each study variation is derived from its standard deviation and the same multiplier.
        BigDecimal svRepeatability = GageRrVarianceComponentUtil.calculateStudyVariation(sdRepeatability, multiplier);
        BigDecimal svOperator = GageRrVarianceComponentUtil.calculateStudyVariation(sdOperator, multiplier);
        BigDecimal svPartOperator = BigDecimal.ZERO;
        BigDecimal svReproducibility = GageRrVarianceComponentUtil.calculateStudyVariation(sdReproducibility, multiplier);
        BigDecimal svTotalGageRr = GageRrVarianceComponentUtil.calculateStudyVariation(sdTotalGageRr, multiplier);
        BigDecimal svPartToPart = GageRrVarianceComponentUtil.calculateStudyVariation(sdPartToPart, multiplier);
        BigDecimal svTotal = GageRrVarianceComponentUtil.calculateStudyVariation(sdTotal, multiplier);

        // Percentages are relative to the total study variation, so the total row is fixed at 100.
        BigDecimal svRepeatabilityPercent = GageRrVarianceComponentUtil.calculateStudyVariationPercent(svRepeatability, svTotal);
        BigDecimal svOperatorPercent = GageRrVarianceComponentUtil.calculateStudyVariationPercent(svOperator, svTotal);
        BigDecimal svPartOperatorPercent = BigDecimal.ZERO;
        BigDecimal svReproducibilityPercent = GageRrVarianceComponentUtil.calculateStudyVariationPercent(svReproducibility, svTotal);
        BigDecimal svTotalGageRrPercent = GageRrVarianceComponentUtil.calculateStudyVariationPercent(svTotalGageRr, svTotal);
        BigDecimal svPartToPartPercent = GageRrVarianceComponentUtil.calculateStudyVariationPercent(svPartToPart, svTotal);
        BigDecimal svTotalPercent = new BigDecimal("100");

        // Contribution rates use variances rather than study variations. In both branches,
        // repeatability, reproducibility and part-to-part are shares of the totalVariance that
        // those three variances add up to. The total row is fixed at 100.
        BigDecimal varRepeatabilityCr = GageRrCrossingUtil.calculateCr(varRepeatability, totalVariance);
        BigDecimal varOperatorCr = GageRrCrossingUtil.calculateCr(varOperator, totalVariance);
        BigDecimal varPartOperatorCr = BigDecimal.ZERO;
        BigDecimal varReproducibilityCr = GageRrCrossingUtil.calculateCr(varReproducibility, totalVariance);
        BigDecimal varTotalGageRrCr = GageRrCrossingUtil.calculateCr(varTotalGageRr, totalVariance);
        BigDecimal varPartToPartCr = GageRrCrossingUtil.calculateCr(varPartToPart, totalVariance);
        BigDecimal varTotalCr = new BigDecimal("100");

        // The result is filled in blocks: variances, standard deviations, study variations,
        // percentages, then contribution rates.
        result.setRepeatabilityVar(varRepeatability);
        result.setOperatorVar(varOperator);
        result.setPartOperatorVar(varPartOperator);
        result.setReproducibilityVar(varReproducibility);
        result.setTotalGageRrVar(varTotalGageRr);
        result.setPartToPartVar(varPartToPart);
        result.setTotalVariance(totalVariance);

        result.setRepeatabilitySd(sdRepeatability);
        result.setOperatorSd(sdOperator);
        result.setPartOperatorSd(sdPartOperator);
        result.setReproducibilitySd(sdReproducibility);
        result.setTotalGageRrSd(sdTotalGageRr);
        result.setPartToPartSd(sdPartToPart);
        result.setTotalSd(sdTotal);

        result.setRepeatabilitySv(svRepeatability);
        result.setOperatorSv(svOperator);
        result.setPartOperatorSv(svPartOperator);
        result.setReproducibilitySv(svReproducibility);
        result.setTotalGageRrSv(svTotalGageRr);
        result.setPartToPartSv(svPartToPart);
        result.setTotalSv(svTotal);

        result.setRepeatabilitySvPercent(svRepeatabilityPercent);
        result.setOperatorSvPercent(svOperatorPercent);
        result.setPartOperatorSvPercent(svPartOperatorPercent);
        result.setReproducibilitySvPercent(svReproducibilityPercent);
        result.setTotalGageRrSvPercent(svTotalGageRrPercent);
        result.setPartToPartSvPercent(svPartToPartPercent);
        result.setTotalSvPercent(svTotalPercent);

        result.setRepeatabilityVarCr(varRepeatabilityCr);
        result.setOperatorVarCr(varOperatorCr);
        result.setPartOperatorVarCr(varPartOperatorCr);
        result.setReproducibilityVarCr(varReproducibilityCr);
        result.setTotalGageRrVarCr(varTotalGageRrCr);
        result.setPartToPartVarCr(varPartToPartCr);
        result.setTotalVarCr(varTotalCr);

        // Lets callers tell whether the totals came from the historical standard deviation or from
        // the ANOVA estimates.
        result.setHistoricalSdUsed(historicalSdUsed);
        return result;
    }
}
