/*
 * Static, stateless statistics for a linearity bias study. Sigma is estimated either by pooling
 * within-group sums of squares or from group ranges divided by a d2 coefficient. A bias is then
 * turned into a t statistic and a two-tailed p-value through the commons-math t distribution, and
 * a critical t value can be looked up for comparison. The pooled and range estimators fill a
 * pooled-std-dev result holding sigma and degrees of freedom, and every bias test hands its
 * p-value step to the unscaled two-tailed method. Intermediate BigDecimal arithmetic uses
 * DECIMAL128; only the distribution step passes through double.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.msa.entity.MsaLinearBiasPValueResult;
import com.garnedor.spc.formula.api.util.msa.entity.MsaLinearPooledStdDevResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.distribution.TDistribution;

/**
 * MSA偏倚分析工具类（线性法使用）
 * <p>特性：</p>
 * 1. 完全使用MathContext即可，无需指定固定精度<br>
 * 2. 对精度要求严格的计算（p值/sigma）采用MathContext.DECIMAL128<br>
 * 3. 兼容高精度和普通精度计算结果的比较问题
 */
public class MsaLinearUtil {

    /**
     * 双尾t检验p值计算，结果按指定精度四舍五入
     */
    public static BigDecimal calculateTwoTailedPValue(BigDecimal tValue, int degreesOfFreedom, int scale) {
        // A zero t sits at the centre of the distribution, so the two-tailed p-value is exactly 1,
        // returned at the requested scale; for example, scale 4 gives 1.0000.
        if (tValue.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ONE.setScale(scale, RoundingMode.HALF_UP);
        }

        // TDistribution cannot be built below one degree of freedom, so the test is reported as
        // not significant instead.
        if (degreesOfFreedom < 1) {
            return BigDecimal.ONE.setScale(scale, RoundingMode.HALF_UP);
        }
        // The distribution is symmetric, so only |t| matters; once |t| is very large the CDF
        // reaches 1 in double and the p-value becomes 0.
        double tValAbs = Math.abs(tValue.doubleValue());
        // 使用commons-math3库计算
        TDistribution tDist = new TDistribution(degreesOfFreedom);

        double pValue = 2 * (1 - tDist.cumulativeProbability(tValAbs));
        //限制范围，防止因计算误差导致的边界越界
        pValue = Math.max(0.0, Math.min(1.0, pValue));
        // HALF_UP rounding is applied only to the returned value; for example, p 0.046875 at scale
        // 3 becomes 0.047.
        return BigDecimal.valueOf(pValue).setScale(scale, RoundingMode.HALF_UP);

    }

    /**
     * 计算百分比偏差：(偏差/总变差)*100%
     */
    public static BigDecimal calculatePercentBias(BigDecimal meanBias, BigDecimal processVariation) {
        // The sign of the bias is dropped, so the result is non-negative for a positive
        // processVariation; for example, bias -0.3 over variation 6 gives 5. A zero
        // processVariation makes divide throw ArithmeticException.
        return meanBias.abs()
                .divide(processVariation, MathContext.DECIMAL128)
                .multiply(new BigDecimal("100"));
    }

    /**
     * 合并标准差法(pooled standard deviation) + 指定自由度 df
     * @param allBiases 全局偏差列表（所有组）
     * @param biasGroups 各组偏差列表（用于自由度计算）
     * @return 合并后的sigma、t统计量、p值、自由度
     */
    public static MsaLinearBiasPValueResult calculateBiasPValueByStdDev(List<BigDecimal> allBiases,
                                                                        List<List<BigDecimal>> biasGroups) {
        MsaLinearBiasPValueResult result = new MsaLinearBiasPValueResult();
        int sampleSize = allBiases.size();

        // With no biases no mean can be formed, so a neutral result is returned: p 1, sigma 0, t
        // 0, df 0.
        if (sampleSize == 0) {
            result.setPValue(BigDecimal.ONE);
            result.setSigma(BigDecimal.ZERO);
            result.setTStatistic(BigDecimal.ZERO);
            result.setDf(0);
            return result;
        }

        // 1. 计算全局平均偏差
        BigDecimal meanBias = allBiases.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128);

        // 2. 合并标准差 + 自由度
        MsaLinearPooledStdDevResult pooledResult = calculatePooledStdDevAndDf(biasGroups);
        // The t statistic is scaled by the size of allBiases, while sigma and df come only from
        // biasGroups entries with two or more values, so both arguments need to describe the same
        // biases for the test to be consistent.
        BigDecimal pooledStdDev = pooledResult.getPooledStdDev();
        int df = pooledResult.getTotalDf();

        result.setSigma(pooledStdDev);
        result.setDf(df);

        // 3. 零sigma处理
        if (pooledStdDev.compareTo(BigDecimal.ZERO) == 0) {
            // With no spread, a nonzero mean bias is taken as certainly significant (p 0) and a
            // zero mean as no evidence (p 1); this also avoids dividing by a zero sigma.
            result.setTStatistic(BigDecimal.ZERO);
            result.setPValue(meanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO);
            return result;
        }

        // 4. 正常计算t统计量和p值（保留正负号）
        BigDecimal tStatistic = meanBias.multiply(
                CommonUtil.sqrt(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128),
                MathContext.DECIMAL128
        ).divide(pooledStdDev, MathContext.DECIMAL128);

        // t = mean × √N / σ keeps the sign of the mean bias; for example, mean 0.5, N 4 and σ 1
        // give t 1.0.
        result.setTStatistic(tStatistic);
        result.setPValue(calculateTwoTailedPValue(tStatistic, df));

        return result;
    }

    /**
     * 合并标准差 + 自由度计算
     * @param biasGroups 各组偏差列表
     * @return 合并标准差、总自由度
     */
    public static MsaLinearPooledStdDevResult calculatePooledStdDevAndDf(List<List<BigDecimal>> biasGroups) {
        BigDecimal totalSS = BigDecimal.ZERO;
        int totalDf = 0;

        // Each group contributes its own squared deviations about its own mean and n−1 degrees of
        // freedom; for example, groups {1,3} and {2,2,5} give SS 2 and 6 with df 1 and 2, so the
        // pooled σ is √(8/3) ≈ 1.633.
        for (List<BigDecimal> biases : biasGroups) {
            int sampleSize = biases.size();
            if (sampleSize <= 1) continue; // 自由度为0，跳过

            // 组内平均偏差（基本值，无修正）
            BigDecimal groupMean = biases.stream()
                    .reduce(BigDecimal.ZERO, BigDecimal::add)
                    .divide(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128);

            // 组内平方和（SS_within）
            BigDecimal groupSS = biases.stream()
                    .map(b -> b.subtract(groupMean, MathContext.DECIMAL128).pow(2))
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            totalSS = totalSS.add(groupSS, MathContext.DECIMAL128);
            totalDf += (sampleSize - 1);
        }
        MsaLinearPooledStdDevResult result = new MsaLinearPooledStdDevResult();
        // If no group has two or more entries, totalDf stays 0 and the pooled std dev is set to 0
        // rather than dividing by zero.
        result.setTotalDf(totalDf);
        // 合并标准差（sqrt(MSE)）
        result.setPooledStdDev(totalDf > 0 ?
                CommonUtil.sqrt(totalSS.divide(BigDecimal.valueOf(totalDf), MathContext.DECIMAL128), MathContext.DECIMAL128) :
                BigDecimal.ZERO);
        return result;
    }

    /**
     * 计算极差法sigma（使用组内极差）- 处理样本量不足2的情况
     * @param measValues 测量值列表
     * @param d2 d2系数
     * @return sigma
     */
    public static BigDecimal calculateGroupSigmaByRange(List<BigDecimal> measValues, BigDecimal d2) {
        int sampleSize = measValues.size();
        // Fewer than two values, or a missing or zero d2, gives sigma 0, which the callers treat
        // as zero spread.
        if (sampleSize < 2 || d2 == null || d2.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // 1. 计算均值（基于基本值，无修正）
        BigDecimal meanMeas = measValues.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128);

        // 2. 组内标准差计算（基于基本值，无修正）
        BigDecimal sumSq = BigDecimal.ZERO;
        for (BigDecimal value : measValues) {
            BigDecimal deviation = value.subtract(meanMeas);
            sumSq = sumSq.add(deviation.multiply(deviation), MathContext.DECIMAL128);
        }
        // Sample standard deviation with an n−1 divisor, which is never zero here because at least
        // two values passed the guard.
        BigDecimal sigmaS = CommonUtil.sqrt(
                sumSq.divide(BigDecimal.valueOf(sampleSize - 1), MathContext.DECIMAL128),
                MathContext.DECIMAL128);

        // 3. 极差法sigma计算（用d2系数）
        BigDecimal max = measValues.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal min = measValues.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        // The range estimate is (max − min) / d2, and the result is the plain average of both
        // estimates; for example, {1,2,3} with d2 2 gives s 1 and range sigma 1, so 1.
        BigDecimal sigmaR = max.subtract(min).divide(d2, MathContext.DECIMAL128);

        // 4. 平均（基于基本值，无修正）
        return sigmaS.add(sigmaR).divide(new BigDecimal("2"), MathContext.DECIMAL128);
    }

    /**
     * 极差法t统计量和p值 + 组内自由度计算
     * @return t统计量、p值、自由度、sigma
     */
    public static MsaLinearBiasPValueResult calculateBiasPValueByRangePerGroup(BigDecimal meanBias, List<BigDecimal> measValues,
                                                                               BigDecimal d2) {
        MsaLinearBiasPValueResult result = new MsaLinearBiasPValueResult();
        int sampleSize = measValues.size();
        // For an empty list df is −1 here; the stored df is clamped to 0 below.
        int df = sampleSize - 1; // 组内自由度

        // Sigma is computed before the size check so it is reported even when the test is skipped;
        // for fewer than two values it is 0.
        BigDecimal sigma = calculateGroupSigmaByRange(measValues, d2);
        result.setSigma(sigma);
        result.setDf(Math.max(df, 0)); // 确保自由度非负

        if (sampleSize < 2) {
            result.setPValue(BigDecimal.ONE);
            result.setTStatistic(BigDecimal.ZERO);
            return result;
        }

        if (sigma.compareTo(BigDecimal.ZERO) == 0) {
            // Zero spread follows the same rule as the pooled test: p 0 for any nonzero bias, p 1
            // for a zero bias.
            result.setPValue(meanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO);
            result.setTStatistic(BigDecimal.ZERO);
            return result;
        }

        // Standard error is σ/√n and t = meanBias / SE keeps the sign; meanBias comes from the
        // caller, not from measValues. For example, σ 1, n 4 and bias 0.5 give SE 0.5 and t 1.
        BigDecimal stdError = sigma.divide(
                CommonUtil.sqrt(BigDecimal.valueOf(sampleSize), MathContext.DECIMAL128),
                MathContext.DECIMAL128);
        BigDecimal tStatistic = meanBias.divide(stdError, MathContext.DECIMAL128);
        result.setTStatistic(tStatistic);
        result.setPValue(calculateTwoTailedPValue(tStatistic, df));

        return result;
    }

    /**
     * 极差法总体偏倚p值 + 自由度（总N - g）
     */
    public static MsaLinearBiasPValueResult calculateOverallBiasPValueByRange(BigDecimal overallMeanBias, int totalN,
                                                                              List<BigDecimal> groupSigmaList, int groupCount) {
        MsaLinearBiasPValueResult result = new MsaLinearBiasPValueResult();
        // df is recorded before validation, so a rejected input can report a zero or negative df
        // alongside p 1.
        int df = totalN - groupCount; // 总N - g
        result.setDf(df);

        if (groupSigmaList.isEmpty() || totalN <= groupCount) {
            result.setSigma(BigDecimal.ZERO);
            result.setTStatistic(BigDecimal.ZERO);
            result.setPValue(BigDecimal.ONE);
            return result;
        }

        // Group sigmas are averaged without weighting by group size; for example, sigmas 1 and 3
        // give 2 whatever the group counts are.
        BigDecimal avgSigma = groupSigmaList.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(BigDecimal.valueOf(groupSigmaList.size()), MathContext.DECIMAL128);
        result.setSigma(avgSigma);

        if (avgSigma.compareTo(BigDecimal.ZERO) == 0) {
            result.setTStatistic(BigDecimal.ZERO);
            result.setPValue(overallMeanBias.compareTo(BigDecimal.ZERO) == 0 ? BigDecimal.ONE : BigDecimal.ZERO);
            return result;
        }

        // The standard error uses the total observation count, so t = overallMeanBias × √totalN /
        // avgSigma.
        BigDecimal stdError = avgSigma.divide(
                CommonUtil.sqrt(BigDecimal.valueOf(totalN), MathContext.DECIMAL128),
                MathContext.DECIMAL128);
        BigDecimal tStatistic = overallMeanBias.divide(stdError, MathContext.DECIMAL128);
        result.setTStatistic(tStatistic);
        result.setPValue(calculateTwoTailedPValue(tStatistic, df));

        return result;
    }

    /**
     * 极差法合并标准差（sigma_hat）+ 自由度，公式：sigma = mean(range_i) / d2
     */
    public static MsaLinearPooledStdDevResult calculatePooledStdDevByRange(List<List<BigDecimal>> biasGroups, BigDecimal d2Coefficient) {
        MsaLinearPooledStdDevResult result = new MsaLinearPooledStdDevResult();
        // Without a usable d2 no range-based sigma exists, so sigma and df are both reported as 0.
        if (d2Coefficient == null || d2Coefficient.compareTo(BigDecimal.ZERO) == 0) {
            result.setPooledStdDev(BigDecimal.ZERO);
            result.setTotalDf(0);
            return result;
        }

        BigDecimal totalRange = BigDecimal.ZERO;
        int groupCount = 0;
        int totalDf = 0;
        for (List<BigDecimal> biases : biasGroups) {
            int sampleSize = biases.size();
            // Groups of zero or one value have no range and no degrees of freedom, so they add to
            // neither total.
            if (sampleSize <= 1) continue;

            BigDecimal max = biases.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
            BigDecimal min = biases.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
            totalRange = totalRange.add(max.subtract(min), MathContext.DECIMAL128);
            groupCount++;
            totalDf += sampleSize - 1;
        }

        result.setTotalDf(totalDf);
        // For example, groups {1,3} and {2,2,5} have ranges 2 and 3, averaging 2.5; with d2 2 this
        // gives σ 1.25 and df 3.
        if (groupCount != 0 && totalDf != 0) {
            BigDecimal avgRange = totalRange.divide(BigDecimal.valueOf(groupCount), MathContext.DECIMAL128);
            result.setPooledStdDev(avgRange.divide(d2Coefficient, MathContext.DECIMAL128));
        } else {
            result.setPooledStdDev(BigDecimal.ZERO);
        }

        return result;
    }


    /**
     * 双尾t检验p值计算
     */
    public static BigDecimal calculateTwoTailedPValue(BigDecimal tValue, int degreesOfFreedom) {
        // 处理特殊情况
        if (tValue.compareTo(BigDecimal.ZERO) == 0) {
            // Same special cases as the scaled overload, but the value is returned unrounded.
            return BigDecimal.ONE;
        }
        // 自由度必须大于等于 1，否则统计意义不成立
        if (degreesOfFreedom < 1) {
            return BigDecimal.ONE;
        }

        double tValAbs = Math.abs(tValue.doubleValue());
        // 使用commons-math3库计算
        TDistribution tDist = new TDistribution(degreesOfFreedom);

        double pValue = 2 * (1 - tDist.cumulativeProbability(tValAbs));
        //限制范围，防止因计算误差导致的边界越界
        pValue = Math.max(0.0, Math.min(1.0, pValue));
        // BigDecimal.valueOf goes through the double's decimal string, so all significant double
        // digits are kept.
        return BigDecimal.valueOf(pValue);

    }

    /**
     * 获取t分布的临界值（双尾检验）
     */
    public static BigDecimal getTCritical(int df, double alpha) {
        // Only an alpha exactly equal to the double 0.05 uses the table below. Any other alpha
        // gets the inverse CDF at 1 − alpha/2, taken from the standard normal when df ≤ 0; for
        // example, alpha 0.01 gives p 0.995.
        if (alpha != 0.05) {
            double p = 1 - alpha / 2;
            return new BigDecimal(df <= 0 ? new NormalDistribution().inverseCumulativeProbability(p)
                    : new TDistribution(df).inverseCumulativeProbability(p));
        }
        // 处理自由度为 0 或负数的情况，返回标准正态分布的临界值作为保守估计
        if (df <= 0) {
            // At alpha 0.05, a df of zero or less gets 1.96.
            return new BigDecimal("1.96");
        }

        // 预定义常用自由度的临界值
        double tValue;
        // Two-tailed 0.05 values are fixed for df 1–5 and linearly interpolated between anchors
        // above that. For example, df 7 gives 2.228 + 3 × 0.043 = 2.357 and df 15 gives 2.086 + 5
        // × 0.014 = 2.156; above 120 the normal value 1.96 is used.
        if (df == 1) {
            tValue = 12.706;
        } else if (df == 2) {
            tValue = 4.303;
        } else if (df == 3) {
            tValue = 3.182;
        } else if (df == 4) {
            tValue = 2.776;
        } else if (df == 5) {
            tValue = 2.571;
        } else if (df <= 10){
            tValue = 2.228 + (10 - df) * 0.043;
        } else if (df <= 20) {
            tValue = 2.086 + (20 - df) * 0.014;
        } else if (df <= 30) {
            tValue = 2.042 + (30 - df) * 0.0044;
        } else if (df <= 60) {
            tValue = 2.000 + (60 - df) * 0.0014;
        } else if (df <= 120) {
            tValue = 1.980 + (120 - df) * 0.00033;
        } else {
            tValue = 1.96;
        }
        // new BigDecimal(double) keeps the double's exact binary expansion, so an interpolated
        // 2.357 comes back with many trailing digits.
        return new BigDecimal(tValue);
    }
}
