/*
 * Computes single-value chart statistics in BigDecimal at 34 significant digits, taking only the t
 * critical value from commons-math3 TDistribution. In normal mode calculateGroupStatistic chains
 * mean, sampleStdDev, standardError and confidenceMargin on one group. In ANOVA mode the caller
 * first builds a context from all groups, then passes its pooled MSE and error degrees of freedom
 * to calculateAnovaGroupStatistic for each group, so every interval uses the same pooled variance.
 * Confidence levels are given as percentages.
 */
package com.garnedor.spc.formula.api.util.instrument;

import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.instrument.entity.SingleAnovaIntervalContext;
import com.garnedor.spc.formula.api.util.instrument.entity.SingleGroupStatisticResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.TDistribution;

/**
 * 单值图领域专用工具类
 * 直接基于 BigDecimal 实现，仅使用 commons-math3 的 TDistribution 计算 t 临界值。
 */
public class SingleFormulaUtil {

    /**
     * 高精度上下文
     */
    private static final MathContext MC = new MathContext(34, RoundingMode.HALF_UP);

    private static final BigDecimal ZERO = BigDecimal.ZERO;

    /**
     * 计算平均数 (AVERAGE)
     */
    public static BigDecimal mean(List<BigDecimal> values) {
        if (values.isEmpty()) {
            throw new IllegalArgumentException("values must not be empty");
        }
        BigDecimal sum = values.stream().reduce(ZERO, BigDecimal::add);
        return sum.divide(BigDecimal.valueOf(values.size()), MC);
    }

    /**
     * 样本标准差 (STDEV) - 无偏估计 (分母 -1)
     */
    public static BigDecimal sampleStdDev(List<BigDecimal> values) {
        int n = values.size();
        // One value has no spread with an n - 1 divisor, so null is returned, and standardError
        // and confidenceMargin pass that null on.
        if (n <= 1) {
            return null;
        }
        BigDecimal mean = mean(values);
        BigDecimal sumSq = values.stream()
                .map(x -> x.subtract(mean, MC).pow(2, MC))
                .reduce(ZERO, BigDecimal::add);
        // Squared deviations from the mean are summed, divided by n - 1 and rooted; for 2, 4, 6
        // the mean is 4, the sum 8, the variance 4 and the result 2.
        return CommonUtil.sqrt(sumSq.divide(BigDecimal.valueOf(n - 1), MC), MC);
    }

    /**
     * 标准误 (STD.ERROR)
     */
    public static BigDecimal standardError(List<BigDecimal> values) {
        BigDecimal s = sampleStdDev(values);
        if (s == null) {
            return null;
        }
        // SE is s over the square root of n; for the 2, 4, 6 example that is 2 / sqrt(3), about
        // 1.1547.
        return s.divide(CommonUtil.sqrt(BigDecimal.valueOf(values.size()), MC), MC);
    }

    /**
     * 置信区间宽度 (CONFIDENCE.T)
     * 这里使用 commons-math3 的 TDistribution 来计算 t 临界值。
     */
    public static BigDecimal confidenceMargin(List<BigDecimal> samples, BigDecimal confidenceLevel) {
        int n = samples.size();
        if (n <= 1) {
            return null;
        }

        // 1. 计算标准误 (纯 BigDecimal)
        BigDecimal se = standardError(samples);
        if (se == null) {
            return null;
        }

        // 2. 计算置信概率 p
        // e.g., 98% -> 0.98

        BigDecimal confidenceProportion = confidenceLevel.divide(BigDecimal.valueOf(100), MC);
        // The level is a percentage: 95 becomes 0.95, so alpha is 0.05 and the two-sided critical
        // value below is read at cumulative probability 0.975.
        double alpha = 1.0 - confidenceProportion.doubleValue(); // Significance level (e.g. 0.02)
        int df = n - 1; // Degrees of freedom

        // 3. 计算 t 临界值 (利用 commons-math3 的 TDistribution 服务)
        try {
            // A level that puts 1 - alpha/2 outside 0 to 1 makes the lookup throw; the failure
            // ends in null, which calculateGroupStatistic turns into bounds equal to the mean.
            TDistribution tDist = new TDistribution(df);
            // 临界值对应累积概率的 (1 - alpha/2)
            double tCritical = tDist.inverseCumulativeProbability(1.0 - alpha / 2.0);

            // 4. 计算最终置信区间半宽
            // Margin = t_crit * SE
            return BigDecimal.valueOf(tCritical).multiply(se, MC);

        } catch (Exception e) {
            // 如果库抛异常，则返回 null
            return null;
        }
    }

    /**
     * MSE计算
     */
    public static BigDecimal calculateMSE(Map<String, List<BigDecimal>> groupMap) {
        if (groupMap == null || groupMap.isEmpty()) {
            return ZERO;
        }
        BigDecimal sse = ZERO;
        int totalN = 0;
        int groupCount = 0;

        // Each non-empty group adds its squared deviations from its own mean to the error sum;
        // null or empty groups add neither samples nor a group count.
        for (List<BigDecimal> samples : groupMap.values()) {
            if (samples != null && !samples.isEmpty()) {
                int n = samples.size();
                BigDecimal mean = mean(samples);
                BigDecimal sumSq = samples.stream()
                        .map(x -> x.subtract(mean, MC).pow(2, MC))
                        .reduce(ZERO, BigDecimal::add);
                sse = sse.add(sumSq, MC);
                totalN += n;
                groupCount += 1;
            }
        }

        // Error degrees of freedom are total samples minus groups; groups {1, 3} and {2, 4, 6}
        // give SSE 2 + 8 = 10, df 5 - 2 = 3 and MSE about 3.333.
        int dfError = totalN - groupCount;
        if (dfError <= 0) {
            return ZERO;
        }
        return sse.divide(BigDecimal.valueOf(dfError), MC);
    }

    /**
     * 方差分析模式下的置信区间：[下界, 均值, 上界]
     */
    public static BigDecimal[] confidenceIntervalAnova(List<BigDecimal> samples,
                                                       BigDecimal mse,
                                                       int totalDfError,
                                                       BigDecimal confidenceLevel) {
        if (samples == null || samples.isEmpty()) {
            throw new IllegalArgumentException("samples must not be empty");
        }

        BigDecimal mean = mean(samples);
        int n = samples.size();

        // A zero pooled variance collapses the interval to the mean itself; mse must not be null,
        // since compareTo is called on it.
        if (mse.compareTo(ZERO) == 0 || n == 0) {
            return new BigDecimal[]{mean, mean, mean};
        }

        // The standard error comes from the pooled MSE over this group's own size, sqrt(MSE / n),
        // not from the group's own spread.
        BigDecimal se = CommonUtil.sqrt(
                mse.divide(BigDecimal.valueOf(n), MC),
                MC
        );

        BigDecimal confidenceProportion = confidenceLevel.divide(BigDecimal.valueOf(100), MC);
        double alpha = 1.0 - confidenceProportion.doubleValue();

        double tCritical;
        try {
            // Degrees of freedom are the pooled error df, not this group's n - 1; when it is 0, as
            // when every group holds one sample, the constructor throws and the mean fills all
            // three slots.
            TDistribution tDist = new TDistribution(totalDfError);
            tCritical = tDist.inverseCumulativeProbability(1.0 - alpha / 2.0);
        } catch (Exception e) {
            return new BigDecimal[]{mean, mean, mean};
        }

        BigDecimal margin = BigDecimal.valueOf(tCritical).multiply(se, MC);

        return new BigDecimal[]{
                mean.subtract(margin, MC),
                mean,
                mean.add(margin, MC)
        };
    }

    /**
     * 普通模式，单组统计：均值、标准差、标准误、置信下界、置信上界
     */
    public static SingleGroupStatisticResult calculateGroupStatistic(List<BigDecimal> samples,
                                                                     BigDecimal confidenceLevel) {
        if (samples == null || samples.isEmpty()) {
            throw new IllegalArgumentException("samples must not be empty");
        }

        BigDecimal mean = mean(samples);
        BigDecimal stdDev = sampleStdDev(samples);
        BigDecimal se = standardError(samples);
        BigDecimal margin = confidenceMargin(samples, confidenceLevel);

        BigDecimal low;
        BigDecimal up;
        // Without a margin, from one sample or a failed t lookup, both bounds fall back to the
        // mean while stdDev and se may stay null.
        if (margin == null) {
            low = mean;
            up = mean;
        } else {
            low = mean.subtract(margin, MC);
            up = mean.add(margin, MC);
        }

        return new SingleGroupStatisticResult()
                .setMean(mean)
                .setSampleStdDev(stdDev)
                .setStandardError(se)
                .setConfidenceLow(low)
                .setConfidenceUp(up);
    }

    /**
     * Builds the pooled inputs shared by every group's ANOVA interval; totals are recounted with
     * the same null and empty filter as calculateMSE, so dfError equals the divisor MSE used
     * whenever it is positive.
     */
    public static SingleAnovaIntervalContext buildAnovaIntervalContext(Map<String, List<BigDecimal>> groupMap) {
        BigDecimal mse = calculateMSE(groupMap);
        int totalN = 0;
        int groupCount = 0;
        if (groupMap != null) {
            for (List<BigDecimal> list : groupMap.values()) {
                if (list != null && !list.isEmpty()) {
                    totalN += list.size();
                    groupCount += 1;
                }
            }
        }
        int dfError = totalN - groupCount;
        if (dfError < 0) {
            dfError = 0;
        }
        return new SingleAnovaIntervalContext()
                .setMse(mse)
                .setTotalN(totalN)
                .setGroupCount(groupCount)
                .setDfError(dfError);
    }

    /**
     * 方差分析模式，单组统计：均值、置信下界、置信上界
     */
    public static SingleGroupStatisticResult calculateAnovaGroupStatistic(List<BigDecimal> samples,
                                                                          BigDecimal mse,
                                                                          int dfError,
                                                                          BigDecimal confidenceLevel) {
        if (samples == null || samples.isEmpty()) {
            throw new IllegalArgumentException("samples must not be empty");
        }

        // The interval array is ordered low, mean, up; this ANOVA result leaves standard deviation
        // and standard error unset.
        BigDecimal[] ci = confidenceIntervalAnova(samples, mse, dfError, confidenceLevel);
        BigDecimal mean = ci[1];
        BigDecimal low = ci[0];
        BigDecimal up = ci[2];

        return new SingleGroupStatisticResult()
                .setMean(mean)
                .setConfidenceLow(low)
                .setConfidenceUp(up);
    }
}
