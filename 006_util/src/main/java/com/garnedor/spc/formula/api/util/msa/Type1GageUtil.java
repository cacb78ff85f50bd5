/*
 * Static helpers for a Type 1 gage study. The mean and sample standard deviation of repeated
 * measurements feed the bias against a reference value, a t statistic and its two-tailed p-value,
 * the study variation, and the Cg and Cgk indices, whose inverses give percent variation. No state
 * is kept; callers pass each method's output into the next, and each zero denominator yields 0
 * instead of throwing.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * Type 1量具分析工具类
 */
public class Type1GageUtil {

    // 常量（保持精度稳定）
    private static final BigDecimal ZERO = BigDecimal.ZERO;
    private static final BigDecimal ONE = Calc.getBigDecimal("1.0");
    private static final  BigDecimal TWO = Calc.getBigDecimal("2");
    private static final BigDecimal HUNDRED = Calc.getBigDecimal("100");
    private static final BigDecimal TWO_HUNDRED = Calc.getBigDecimal("200");

    /**
     * 计算平均值
     */
    public static BigDecimal calculateMean(List<BigDecimal> values) {
        // Null or empty input gives 0 rather than a division by a zero count.
        if (values == null || values.isEmpty()) {
            return ZERO;
        }
        return values.stream()
                .reduce(ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(values.size()), MathContext.DECIMAL128);
    }

    /**
     * 计算标准差
     */
    public static BigDecimal calculateStandardDev(List<BigDecimal> values, BigDecimal mean) {
        // One value gives no spread estimate with an n−1 divisor, so 0 is returned; the mean
        // passed in is expected to be the mean of these same values.
        if (values == null || values.size() <= 1) {
            return ZERO;
        }

        int n = values.size();

        // 计算每个值与均值差的平方
        BigDecimal sumSq = values.stream()
                .map(x -> x.subtract(mean, MathContext.DECIMAL128)
                        .pow(2, MathContext.DECIMAL128))
                .reduce(ZERO, BigDecimal::add);

        return CommonUtil.sqrt(sumSq.divide(BigDecimal.valueOf(n - 1), MathContext.DECIMAL128),MathContext.DECIMAL128);
    }

    /**
     * 计算研究变差(SV)
     */
    public static BigDecimal calculateStudyVariation(BigDecimal standardDev, BigDecimal studyVariation) {
        // SV is the standard deviation scaled by the multiplier passed as studyVariation; for
        // example, σ 0.01 × 6 gives 0.06.
        return standardDev.multiply(studyVariation, MathContext.DECIMAL128);
    }

    /**
     * 计算偏倚
     */
    public static BigDecimal calculateBias(BigDecimal mean, BigDecimal referenceValue) {
        return mean.subtract(referenceValue, MathContext.DECIMAL128);
    }

    /**
     * 计算T统计量
     * @param mean 计算得到的平均值 (μ̄)
     * @param referenceValue 参考值 (N_RM)
     * @param standardDev 标准差 (σ̂)
     * @param sampleSize 样本量 (n)
     * @return T统计量
     */
    public static BigDecimal calculateTStatistic(BigDecimal mean, BigDecimal referenceValue, BigDecimal standardDev, int sampleSize) {
        if (sampleSize <= 0 || standardDev.compareTo(ZERO) == 0) {
            return ZERO;
        }

        // Taking the absolute bias drops its sign, so t is non-negative for a positive
        // standardDev; for example, bias −0.003, n 25 and σ 0.01 give 5 × 0.003 / 0.01 = 1.5.
        BigDecimal biasAbs = mean.subtract(referenceValue, MathContext.DECIMAL128).abs();
        BigDecimal sqrtN = CommonUtil.sqrt(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128);

        BigDecimal numerator = sqrtN.multiply(biasAbs, MathContext.DECIMAL128);
        return numerator.divide(standardDev, MathContext.DECIMAL128);
    }

    /**
     * 计算P值
     * @param tStatistic T统计量 (t)
     * @param df 量具研究部分的重复试验自由度(Df)
     * @return P值
     */
    public static BigDecimal calculatePValue(BigDecimal tStatistic, int df) {
        // 仅使用 MSA 自由度 Df 作为 t 分布的自由度
        if (df < 1) {
            return ONE;
        }
        // 处理 t=0 的特殊情况
        if (tStatistic.compareTo(ZERO) == 0) {
            return ONE;
        }
        // 注意：TDistribution 依赖 double；仅返回值使用 Calc.getBigDecimal
        double tStatAbs = Math.abs(tStatistic.doubleValue());
        // df is checked before t, so df < 1 returns 1 for any t; otherwise p = 2 × (1 − CDF(|t|)).
        TDistribution tDist = new TDistribution(df);
        double pValueDouble = 2.0 * (1.0 - tDist.cumulativeProbability(tStatAbs));
        return Calc.getBigDecimal(pValueDouble);
    }

    /**
     * 计算Cg指数
     * @param tolerance 公差 (T)
     * @param studyVariation 研究变差 (SV)
     * @param kPercent K百分比
     * @return Cg指数
     */
    public static BigDecimal calculateCg(BigDecimal tolerance, BigDecimal studyVariation, BigDecimal kPercent) {
        if (studyVariation.compareTo(ZERO) == 0) {
            return ZERO;
        }

        // Cg = (K/100) × T / SV; for example, K 20, T 1 and SV 0.1 give 0.2 / 0.1 = 2.
        BigDecimal kFactor = kPercent.divide(HUNDRED, MathContext.DECIMAL128);
        BigDecimal numerator = kFactor.multiply(tolerance, MathContext.DECIMAL128);
        return numerator.divide(studyVariation, MathContext.DECIMAL128);
    }

    /**
     * 计算偏倚调整后的Cgk指数
     * @param tolerance 公差 (T)
     * @param studyVariation 研究变差 (SV)
     * @param kPercent K百分比
     * @param bias 偏倚 (偏移)
     * @return Cgk指数
     */
    public static BigDecimal calculateCgk(BigDecimal tolerance, BigDecimal studyVariation, BigDecimal kPercent, BigDecimal bias) {
        if (studyVariation.compareTo(ZERO) == 0) {
            return ZERO;
        }

        // Cgk = (K/200 × T − |bias|) / (SV/2); for example, K 20, T 1, bias 0.02 and SV 0.1 give
        // 0.08 / 0.05 = 1.6. The result turns negative once |bias| exceeds K/200 × T.
        BigDecimal kFactor = kPercent.divide(TWO_HUNDRED, MathContext.DECIMAL128);
        BigDecimal kTolerance = kFactor.multiply(tolerance, MathContext.DECIMAL128);
        BigDecimal absBias = bias.abs();

        BigDecimal numerator = kTolerance.subtract(absBias, MathContext.DECIMAL128);
        BigDecimal denominator = studyVariation.divide(TWO, MathContext.DECIMAL128);

        return numerator.divide(denominator, MathContext.DECIMAL128);
    }

    /**
     * 计算重复性的%变差
     * @param cg 计算的Cg指数
     * @param kPercent K百分比
     * @return %变差的重复性百分比
     */
    public static BigDecimal calculatePctVariationRep(BigDecimal cg, BigDecimal kPercent) {
        if (cg.compareTo(ZERO) == 0) {
            return ZERO;
        }
        // Since Cg = K × T / (100 × SV), K/Cg equals 100 × SV / T, the study variation as a
        // percent of tolerance; K 20 with Cg 2 gives 10.
        return kPercent.divide(cg, MathContext.DECIMAL128);
    }

    /**
     * 计算包含偏倚的重复性的%变差
     * @param cgk 计算的Cgk指数
     * @param kPercent K百分比
     * @return %变差的重复性+偏倚百分比
     */
    public static BigDecimal calculatePctVariationRepBias(BigDecimal cgk, BigDecimal kPercent) {
        if (cgk.compareTo(ZERO) == 0) {
            return ZERO;
        }
        // Likewise K/Cgk; for example, K 20 and Cgk 1.6 give 12.5, and a negative Cgk yields a
        // negative percentage.
        return kPercent.divide(cgk, MathContext.DECIMAL128);
    }

}
