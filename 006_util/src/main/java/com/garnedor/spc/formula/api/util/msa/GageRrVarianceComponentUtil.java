/*
 * Builds the full variance-component table of a gage R&R study from ANOVA mean squares. The table
 * holds variances, standard deviations, study variations, percent of total study variation and
 * contribution rates. calculateVarianceComponentResult reads the parameter object and derives the
 * repeatability, operator, interaction and reproducibility variances according to its flags. It
 * then either takes the total variance from a historical standard deviation or adds a part-to-part
 * component. Each later column builds on the one before: SD is the square root of variance, study
 * variation is SD times the multiplier, and the percent and contribution columns are ratios to the
 * totals. The public helpers hold no state and return zero for null or degenerate input instead of
 * throwing.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentParam;
import com.garnedor.spc.formula.api.util.msa.entity.GageRrVarianceComponentResult;

import java.math.BigDecimal;
import java.math.MathContext;

public class GageRrVarianceComponentUtil {

    private GageRrVarianceComponentUtil() {
    }

    /**
     * Zero, negative or null variance yields zero, so a negative variance estimate gives a zero SD
     * rather than reaching the square root; otherwise the root is taken at 34 significant digits.
     */
    public static BigDecimal calculateStandardDeviation(BigDecimal variance) {
        if (variance == null || variance.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }
        return CommonUtil.sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * Null inputs give zero. For example, SD 0.5 with multiplier 6 gives 3.0.
     */
    public static BigDecimal calculateStudyVariation(BigDecimal standardDeviation, BigDecimal multiplier) {
        if (standardDeviation == null || multiplier == null) {
            return BigDecimal.ZERO;
        }
        return standardDeviation.multiply(multiplier, MathContext.DECIMAL128);
    }

    /**
     * The zero-total guard keeps divide from throwing ArithmeticException. For example, 1.5
     * against a total of 3 gives 0.5, times 100 is 50.
     */
    public static BigDecimal calculateStudyVariationPercent(BigDecimal studyVariation,
                                                            BigDecimal totalStudyVariation) {
        if (studyVariation == null || totalStudyVariation == null
                || totalStudyVariation.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return studyVariation.divide(totalStudyVariation, MathContext.DECIMAL128)
                .multiply(new BigDecimal("100"), MathContext.DECIMAL128);
    }

    /**
     * Squares the SD only when the flag is set and the SD is positive; the zero returned otherwise
     * makes shouldUseHistoricalSd reject it.
     */
    public static BigDecimal calculateHistoricalSdSquare(BigDecimal historicalSd, boolean useHistoricalSd) {
        if (!useHistoricalSd || historicalSd == null || historicalSd.compareTo(BigDecimal.ZERO) <= 0) {
            return BigDecimal.ZERO;
        }
        return historicalSd.multiply(historicalSd, MathContext.DECIMAL128);
    }

    /**
     * Requires the historical square to reach at least the gage variance, so the part-to-part
     * variance later found by subtraction cannot go negative. For example, SD 2 gives square 4, so
     * gage variance 1.5 passes and 5 fails.
     */
    public static boolean shouldUseHistoricalSd(BigDecimal historicalSdSquare, BigDecimal totalGageRrVar) {
        return historicalSdSquare != null
                && totalGageRrVar != null
                && historicalSdSquare.compareTo(BigDecimal.ZERO) > 0
                && historicalSdSquare.compareTo(totalGageRrVar) >= 0;
    }

    /**
     * On the historical path the part SD is sqrt(historicalSd² − totalGageRrSd²), not the root of
     * partToPartVar. Because totalGageRrSd is itself a rounded root, the two may differ in the
     * last digits. For example, 2 and 1.2 give 4 − 1.44 = 2.56, so 1.6. Any failed condition falls
     * back to the root of partToPartVar.
     */
    public static BigDecimal calculatePartToPartSd(BigDecimal partToPartVar, BigDecimal historicalSd,
                                                   BigDecimal totalGageRrSd, boolean useHistoricalSd) {
        if (!useHistoricalSd || historicalSd == null || totalGageRrSd == null
                || historicalSd.compareTo(BigDecimal.ZERO) <= 0
                || historicalSd.compareTo(totalGageRrSd) < 0) {
            return calculateStandardDeviation(partToPartVar);
        }
        BigDecimal historicalSdSquare = historicalSd.multiply(historicalSd, MathContext.DECIMAL128);
        BigDecimal totalGageRrSdSquare = totalGageRrSd.multiply(totalGageRrSd, MathContext.DECIMAL128);
        return calculateStandardDeviation(historicalSdSquare.subtract(totalGageRrSdSquare, MathContext.DECIMAL128));
    }

    public static GageRrVarianceComponentResult calculateVarianceComponentResult(
            GageRrVarianceComponentParam param) {
        GageRrVarianceComponentResult result = new GageRrVarianceComponentResult();
        // Every missing mean square, the historical SD and the multiplier become zero, so the
        // arithmetic below never sees null.
        BigDecimal msEv = defaultZero(param.getMsRepeatability());
        BigDecimal msPart = defaultZero(param.getMsPart());
        BigDecimal msAppr = defaultZero(param.getMsOperator());
        BigDecimal msInter = defaultZero(param.getMsPartOperator());
        BigDecimal historicalSd = defaultZero(param.getHistoricalSd());
        BigDecimal multiplier = defaultZero(param.getStudyVariationMultiplier());

        // A negative repeatability mean square is clamped to zero; the other components come from
        // GageRrCrossingUtil.calculateVarianceComponent.
        BigDecimal repeatabilityVar = msEv.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : msEv;
        BigDecimal operatorVar = BigDecimal.ZERO;
        BigDecimal partOperatorVar = BigDecimal.ZERO;
        BigDecimal reproducibilityVar = BigDecimal.ZERO;
        BigDecimal totalGageRrVar;

        // The interaction flag is tested before the operator flag, so when both are set this
        // branch wins. The operator term is measured against the interaction mean square with part
        // count times trial count. The interaction term is measured against the repeatability mean
        // square with trial count. Reproducibility is their sum.
        if (param.isNeedCalcInteraction()) {
            operatorVar = GageRrCrossingUtil.calculateVarianceComponent(
                    msAppr,
                    msInter,
                    param.getPartCount() * param.getTrialCount());
            partOperatorVar = GageRrCrossingUtil.calculateVarianceComponent(
                    msInter,
                    msEv,
                    param.getTrialCount());
            reproducibilityVar = operatorVar.add(partOperatorVar, MathContext.DECIMAL128);
            totalGageRrVar = repeatabilityVar.add(reproducibilityVar, MathContext.DECIMAL128);
        } else if (param.isNeedCalcOperator()) {
            operatorVar = GageRrCrossingUtil.calculateVarianceComponent(msAppr, msEv,
                    param.getPartCount() * param.getTrialCount());
            reproducibilityVar = operatorVar;
            totalGageRrVar = repeatabilityVar.add(reproducibilityVar, MathContext.DECIMAL128);
        } else {
            // With neither flag set, the operator, interaction and reproducibility variances stay
            // zero and gage variance is repeatability alone.
            totalGageRrVar = repeatabilityVar;
        }

        // historicalSdUsed decides both how total variance is built below and which path
        // calculatePartToPartSd takes.
        BigDecimal historicalSdSquare = calculateHistoricalSdSquare(historicalSd, param.isUseHistoricalSd());
        boolean historicalSdUsed = shouldUseHistoricalSd(historicalSdSquare, totalGageRrVar);

        BigDecimal totalVariance;
        BigDecimal partToPartVar;
        // On the historical path the total is fixed at the historical square and part-to-part is
        // the remainder. For example, 4 − 1.5 gives 2.5.
        if (historicalSdUsed) {
            totalVariance = historicalSdSquare;
            partToPartVar = totalVariance.subtract(totalGageRrVar, MathContext.DECIMAL128);
        } else {
            // Otherwise the part term is measured against the interaction mean square when
            // interaction was computed, else the repeatability mean square, with operator count
            // times trial count. The total is then gage plus part variance.
            BigDecimal interactionAdjustedMsPart = param.isNeedCalcInteraction() ? msInter : msEv;
            partToPartVar = GageRrCrossingUtil.calculateVarianceComponent(msPart, interactionAdjustedMsPart,
                    param.getOperatorCount() * param.getTrialCount());
            totalVariance = totalGageRrVar.add(partToPartVar, MathContext.DECIMAL128);
        }

        BigDecimal repeatabilitySd = calculateStandardDeviation(repeatabilityVar);
        // Terms not computed in this configuration get a zero SD; reproducibility follows its own
        // flag, separate from the operator and interaction flags.
        BigDecimal operatorSd = param.isNeedCalcOperator() ? calculateStandardDeviation(operatorVar) : BigDecimal.ZERO;
        BigDecimal partOperatorSd = param.isNeedCalcInteraction()
                ? calculateStandardDeviation(partOperatorVar)
                : BigDecimal.ZERO;
        BigDecimal reproducibilitySd = param.isNeedCalcReproducibility()
                ? calculateStandardDeviation(reproducibilityVar)
                : BigDecimal.ZERO;
        BigDecimal totalGageRrSd = calculateStandardDeviation(totalGageRrVar);
        // historicalSdUsed is passed as the helper's flag, so its historical formula runs only
        // when the decision above chose it.
        BigDecimal partToPartSd = calculatePartToPartSd(partToPartVar, historicalSd, totalGageRrSd, historicalSdUsed);
        BigDecimal totalSd = calculateStandardDeviation(totalVariance);

        // A null multiplier became zero, which makes every study variation zero and, through the
        // zero-total guard, every percent zero.
        BigDecimal repeatabilitySv = calculateStudyVariation(repeatabilitySd, multiplier);
        BigDecimal operatorSv = param.isNeedCalcOperator() ? calculateStudyVariation(operatorSd, multiplier) : BigDecimal.ZERO;
        BigDecimal partOperatorSv = param.isNeedCalcInteraction()
                ? calculateStudyVariation(partOperatorSd, multiplier)
                : BigDecimal.ZERO;
        BigDecimal reproducibilitySv = param.isNeedCalcReproducibility()
                ? calculateStudyVariation(reproducibilitySd, multiplier)
                : BigDecimal.ZERO;
        BigDecimal totalGageRrSv = calculateStudyVariation(totalGageRrSd, multiplier);
        BigDecimal partToPartSv = calculateStudyVariation(partToPartSd, multiplier);
        BigDecimal totalSv = calculateStudyVariation(totalSd, multiplier);

        BigDecimal repeatabilitySvPercent = calculateStudyVariationPercent(repeatabilitySv, totalSv);
        BigDecimal operatorSvPercent = param.isNeedCalcOperator()
                ? calculateStudyVariationPercent(operatorSv, totalSv)
                : BigDecimal.ZERO;
        BigDecimal partOperatorSvPercent = param.isNeedCalcInteraction()
                ? calculateStudyVariationPercent(partOperatorSv, totalSv)
                : BigDecimal.ZERO;
        BigDecimal reproducibilitySvPercent = param.isNeedCalcReproducibility()
                ? calculateStudyVariationPercent(reproducibilitySv, totalSv)
                : BigDecimal.ZERO;
        BigDecimal totalGageRrSvPercent = calculateStudyVariationPercent(totalGageRrSv, totalSv);
        BigDecimal partToPartSvPercent = calculateStudyVariationPercent(partToPartSv, totalSv);
        // This is 100 whenever totalSv is nonzero and 0 otherwise.
        BigDecimal totalSvPercent = calculateStudyVariationPercent(totalSv, totalSv);

        // Contribution rates are taken against total variance, not total study variation, so they
        // need not match the percent column.
        BigDecimal repeatabilityVarCr = calculateContributionRate(repeatabilityVar, totalVariance);
        BigDecimal operatorVarCr = param.isNeedCalcOperator()
                ? calculateContributionRate(operatorVar, totalVariance)
                : BigDecimal.ZERO;
        BigDecimal partOperatorVarCr = param.isNeedCalcInteraction()
                ? calculateContributionRate(partOperatorVar, totalVariance)
                : BigDecimal.ZERO;
        BigDecimal reproducibilityVarCr = param.isNeedCalcReproducibility()
                ? calculateContributionRate(reproducibilityVar, totalVariance)
                : BigDecimal.ZERO;
        BigDecimal totalGageRrVarCr = calculateContributionRate(totalGageRrVar, totalVariance);
        BigDecimal partToPartVarCr = calculateContributionRate(partToPartVar, totalVariance);
        // Fixed at 100 even when totalVariance is zero and every other rate returned zero.
        BigDecimal totalVarCr = new BigDecimal("100");

        // Every intermediate is stored, including components zeroed by the flags, so callers get
        // one complete table.
        result.setRepeatabilityVar(repeatabilityVar);
        result.setOperatorVar(operatorVar);
        result.setPartOperatorVar(partOperatorVar);
        result.setReproducibilityVar(reproducibilityVar);
        result.setTotalGageRrVar(totalGageRrVar);
        result.setPartToPartVar(partToPartVar);
        result.setTotalVariance(totalVariance);
        result.setRepeatabilitySd(repeatabilitySd);
        result.setOperatorSd(operatorSd);
        result.setPartOperatorSd(partOperatorSd);
        result.setReproducibilitySd(reproducibilitySd);
        result.setTotalGageRrSd(totalGageRrSd);
        result.setPartToPartSd(partToPartSd);
        result.setTotalSd(totalSd);
        result.setRepeatabilitySv(repeatabilitySv);
        result.setOperatorSv(operatorSv);
        result.setPartOperatorSv(partOperatorSv);
        result.setReproducibilitySv(reproducibilitySv);
        result.setTotalGageRrSv(totalGageRrSv);
        result.setPartToPartSv(partToPartSv);
        result.setTotalSv(totalSv);
        result.setRepeatabilitySvPercent(repeatabilitySvPercent);
        result.setOperatorSvPercent(operatorSvPercent);
        result.setPartOperatorSvPercent(partOperatorSvPercent);
        result.setReproducibilitySvPercent(reproducibilitySvPercent);
        result.setTotalGageRrSvPercent(totalGageRrSvPercent);
        result.setPartToPartSvPercent(partToPartSvPercent);
        result.setTotalSvPercent(totalSvPercent);
        result.setRepeatabilityVarCr(repeatabilityVarCr);
        result.setOperatorVarCr(operatorVarCr);
        result.setPartOperatorVarCr(partOperatorVarCr);
        result.setReproducibilityVarCr(reproducibilityVarCr);
        result.setTotalGageRrVarCr(totalGageRrVarCr);
        result.setPartToPartVarCr(partToPartVarCr);
        result.setTotalVarCr(totalVarCr);
        // Records which path produced totalVariance and the part-to-part figures.
        result.setHistoricalSdUsed(historicalSdUsed);
        return result;
    }

    private static BigDecimal defaultZero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    /**
     * A zero total returns zero instead of reaching calculateCr; otherwise the rate comes entirely
     * from GageRrCrossingUtil.
     */
    private static BigDecimal calculateContributionRate(BigDecimal variance, BigDecimal totalVariance) {
        if (variance == null || totalVariance == null || totalVariance.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        return GageRrCrossingUtil.calculateCr(variance, totalVariance);
    }
}
