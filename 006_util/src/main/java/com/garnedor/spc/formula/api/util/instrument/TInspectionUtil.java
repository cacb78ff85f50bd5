/*
 * Static helpers for one-sample and two-sample t-tests: the standard error, t statistics, p-values
 * and t-based confidence bounds, using the Apache Commons Math TDistribution, plus the standard
 * error, pooled variance and degrees of freedom for comparing two means. No method keeps state, so
 * the caller chains them. For one sample that means calculateSem, then
 * calculateOneSamleTInspectionTValue, then calculatePValue with the same df. For two samples it
 * means calculateTwoSampleMeanDiffSd and calculateTwoSampleDf, then calculateTwoSampleTStatistic
 * and calculatePValue. Arithmetic stays in BigDecimal with DECIMAL128 except where values pass
 * through double for square roots and distribution lookups.
 */
package com.garnedor.spc.formula.api.util.instrument;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.TDistribution;

public class TInspectionUtil {
    // 仪器单样本t检验常量定义
    public static final String ALTERNATIVE_LESS = "LESS";
    /**
     * calculatePValue matches these codes with exact, case-sensitive equals, so any other spelling
     * gives a null p-value.
     */
    public static final String ALTERNATIVE_GREATER = "GREATER";
    public static final String ALTERNATIVE_NOT_EQUAL = "NOT_EQUAL";


    /**
     * √n is taken in double and then divided into sd. For example, sd 2 and n 4 give 2 / 2 = 1.
     */
    public static BigDecimal calculateSem(BigDecimal sd, int n) {
        // SEM = 标准差 / 根号(样本数)
        return sd.divide(Calc.getBigDecimal(Math.sqrt(n)), MathContext.DECIMAL128);
    }

    /**
     * A zero sem makes BigDecimal.divide throw ArithmeticException. For example, avg 10.5,
     * hypothesis 10 and sem 0.25 give t = 2.
     */
    public static BigDecimal calculateOneSamleTInspectionTValue(BigDecimal avg,BigDecimal hypothesisMean,BigDecimal sem){
        // t = (样本均值 - 假设均值) / SEM
        return avg.subtract(hypothesisMean).divide(sem, MathContext.DECIMAL128);
    }


    /**
     * 计算T分布的累积概率
     * @param t T统计量
     * @param df 自由度
     * @param isTwoTailed 是否双尾检验（true: 双尾，false: 单尾）
     * @return 累积概率
     */
    public static double tDist(double t, int df, boolean isTwoTailed) {
        // TDistribution rejects df ≤ 0 by throwing, so callers must pass a positive df.
        TDistribution tDistribution = new TDistribution(df);
        if (isTwoTailed) {
            t = Math.abs(t);
        }
        // Despite its name, this is the lower-tail probability P(T ≤ t). The one-tailed branch
        // returns it unchanged, while the two-tailed branch doubles the upper tail of |t|. For
        // example, t = 2.0 with df 10 gives about 2 × (1 − 0.963) ≈ 0.073, and the min keeps the
        // result at or below 1.
        double rightTailProb = tDistribution.cumulativeProbability(t);
        return isTwoTailed ? Math.min(2 * (1 - rightTailProb), 1) : rightTailProb;
    }

    /**
     * 计算p值
     * @param tValue T值
     * @param df 自由度
     * @param alternativeType 备择假设类型
     * @return p值
     */
    public static BigDecimal calculatePValue(BigDecimal tValue, int df, String alternativeType) {
        if (tValue == null || alternativeType == null) {
            return null;
        }

        // LESS uses the lower tail, GREATER uses its complement, and NOT_EQUAL uses the two-tailed
        // value. For example, t = −2 with df 10 gives about 0.037 for LESS and 0.963 for GREATER.
        if (ALTERNATIVE_LESS.equals(alternativeType)) {
            return Calc.getBigDecimal(tDist(tValue.doubleValue(), df, false));
        } else if (ALTERNATIVE_GREATER.equals(alternativeType)) {
            return Calc.getBigDecimal(1.0 - tDist(tValue.doubleValue(), df, false));
        } else if (ALTERNATIVE_NOT_EQUAL.equals(alternativeType)) {
            return Calc.getBigDecimal(tDist(tValue.doubleValue(), df, true));
        }
        return null;
    }


    /**
     * 计算均值的置信区间
     * @param avg 均值
     * @param sem 标准误
     * @param df 自由度
     * @param confidenceLevel 置信水平
     * @param intervalType 置信区间类型
     * @param decimalNum 小数位数
     * @return 置信区间下界和上界
     */
    public static BigDecimal[] calculateMuConfidenceInterval(BigDecimal avg, BigDecimal sem, int df,
                                                       double confidenceLevel, String intervalType, int decimalNum) {
        // 计算显著性水平alpha
        double alpha = 1 - confidenceLevel / 100.0;
        // confidenceLevel is a percentage, so 95 gives alpha 0.05. Each branch multiplies a t
        // quantile by sem and rounds the bounds with Calc.tidyDecimal to decimalNum places. A null
        // intervalType throws NullPointerException at the switch.
        TDistribution tDistribution = new TDistribution(df);

        // 根据置信类型计算t值
        switch (intervalType) {
            // Two-sided uses the 1 − alpha/2 quantile. At 95% with df 10 the quantile is about
            // 2.228, so the bounds are avg ± 2.228·sem.
            case "2":
                // 双侧置信区间
                double twoSidedTValue = tDistribution.inverseCumulativeProbability(1 - alpha / 2);
                BigDecimal marginError = new BigDecimal(twoSidedTValue, MathContext.DECIMAL128).multiply(sem, MathContext.DECIMAL128);
                BigDecimal twoSidedLower = avg.subtract(marginError);
                BigDecimal twoSidedUpper = avg.add(marginError);
                return new BigDecimal[]{Calc.tidyDecimal(twoSidedLower,decimalNum,true), Calc.tidyDecimal(twoSidedUpper,decimalNum,true)};

            // This branch gives an upper bound only, so the lower slot is null. It uses the 1 −
            // alpha quantile, about 1.812 at 95% with df 10.
            case "1":
                // 单侧置信区间 - 上限
                double oneSidedUpperTValue = tDistribution.inverseCumulativeProbability(1 - alpha);
                BigDecimal oneSidedUpperMargin = new BigDecimal(oneSidedUpperTValue, MathContext.DECIMAL128).multiply(sem, MathContext.DECIMAL128);
                BigDecimal oneSidedUpper = avg.add(oneSidedUpperMargin);
                return new BigDecimal[]{null, Calc.tidyDecimal(oneSidedUpper,decimalNum,true)};

            // This branch gives a lower bound only, so the upper slot is null. It uses the same
            // one-sided quantile as case "1".
            case "3":
                // 单侧置信区间 - 下限
                double oneSidedLowerTValue = tDistribution.inverseCumulativeProbability(1 - alpha);
                BigDecimal oneSidedLowerMargin = new BigDecimal(oneSidedLowerTValue, MathContext.DECIMAL128).multiply(sem, MathContext.DECIMAL128);
                BigDecimal oneSidedLower = avg.subtract(oneSidedLowerMargin);
                return new BigDecimal[]{Calc.tidyDecimal(oneSidedLower,decimalNum,true), null};

            // Unrecognised codes fall back to the same two-sided interval as case "2".
            default:
                // 默认双侧置信区间
                double doubleSidedTValue = tDistribution.inverseCumulativeProbability(1 - alpha / 2);
                BigDecimal doubleSidedMargin = new BigDecimal(doubleSidedTValue, MathContext.DECIMAL128).multiply(sem, MathContext.DECIMAL128);
                BigDecimal doubleSidedLower = avg.subtract(doubleSidedMargin);
                BigDecimal doubleSidedUpper = avg.add(doubleSidedMargin);
                return new BigDecimal[]{Calc.tidyDecimal(doubleSidedLower,decimalNum,true), Calc.tidyDecimal(doubleSidedUpper,decimalNum,true)};
        }

    }



    /**
     * Case "0" returns √(s1²/n1 + s2²/n2), and case "1" returns the pooled SD × √(1/n1 + 1/n2).
     * For s1 2, n1 4, s2 3, n2 9, these give √2 ≈ 1.414 and about 2.763 × 0.601 ≈ 1.661. Other
     * codes return zero, which would make calculateTwoSampleTStatistic throw on division.
     */
    public static BigDecimal calculateTwoSampleMeanDiffSd(BigDecimal s1, int n1, BigDecimal s2, int n2, String varianceAssumption) {
        // 方差齐性假定：0-不相等，1-相等
        switch (varianceAssumption) {
            case "0":
                // 不相等方差
                BigDecimal s1SqN1 = s1.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n1), MathContext.DECIMAL128);
                BigDecimal s2SqN2 = s2.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n2), MathContext.DECIMAL128);
                return new BigDecimal(Math.sqrt(s1SqN1.add(s2SqN2).doubleValue()), MathContext.DECIMAL128);

            case "1":
                // 相等方差
                BigDecimal pooledVar = calculatePooledVariance(s1, n1, s2, n2);
                BigDecimal sqrtTerm = new BigDecimal(Math.sqrt(1.0/n1 + 1.0/n2), MathContext.DECIMAL128);
                return new BigDecimal(Math.sqrt(pooledVar.doubleValue()), MathContext.DECIMAL128).multiply(sqrtTerm, MathContext.DECIMAL128);

            default:
                return BigDecimal.ZERO;
        }
    }

    /**
     * 计算多组数据的合并标准差
     * @param groupData 键为组标识、值为该组观测数据列表的Map
     * @return 合并标准差
     */
    public static BigDecimal calculatePooledStdDev(Map<Integer, List<BigDecimal>> groupData) {
        // Two passes are needed because the squared deviations depend on group means that must be
        // known first. An empty group makes its mean division throw. Input where every group has
        // one observation makes totalN − k zero, which also throws. For example, groups {1,3} and
        // {5,7} have means 2 and 6, an SSE of 4 and a denominator of 2, so the result is √2.
        Map<Integer, BigDecimal> groupMeanMap = new HashMap<>();
        int totalN = 0; // 所有组的观测总数
        int k = groupData.size(); // 组的总数

        // 第一步：计算每组的均值，并累计总观测数
        for (Map.Entry<Integer, List<BigDecimal>> entry : groupData.entrySet()) {
            Integer groupId = entry.getKey();
            List<BigDecimal> observations = entry.getValue();
            int groupObsCount = observations.size();

            totalN += groupObsCount; // 累计总观测数

            // 计算当前组的均值
            BigDecimal sumObs = BigDecimal.ZERO;
            for (BigDecimal obsVal : observations) {
                sumObs = sumObs.add(obsVal);
            }
            BigDecimal groupMean = sumObs.divide(BigDecimal.valueOf(groupObsCount), MathContext.DECIMAL128);
            groupMeanMap.put(groupId, groupMean);
        }

        // 第二步：计算组内偏差平方和（SSE）
        BigDecimal sse = BigDecimal.ZERO;
        for (Map.Entry<Integer, List<BigDecimal>> entry : groupData.entrySet()) {
            Integer groupId = entry.getKey();
            List<BigDecimal> observations = entry.getValue();
            // The means map was filled from the same keys, so this lookup finds the first pass's
            // mean.
            BigDecimal groupMean = groupMeanMap.get(groupId);

            // 累加当前组内每个观测值与组均值的偏差平方
            for (BigDecimal obsVal : observations) {
                BigDecimal diff = obsVal.subtract(groupMean);
                sse = sse.add(diff.multiply(diff)); // 偏差平方累加
            }
        }

        // 第三步：计算合并方差（MSE），除以（总观测数 - 组数）
        BigDecimal denominator = BigDecimal.valueOf(totalN - k);
        BigDecimal mse = sse.divide(denominator, MathContext.DECIMAL128);

        // 开方得到合并标准差
        return CommonUtil.sqrt(mse, MathContext.DECIMAL128);
    }



    /**
     * 计算合并方差
     * @param s1 样本1标准差
     * @param n1 样本1容量
     * @param s2 样本2标准差
     * @param n2 样本2容量
     * @return 合并方差
     */
    public static BigDecimal calculatePooledVariance(BigDecimal s1, int n1, BigDecimal s2, int n2) {
        // Each variance is weighted by its degrees of freedom. For example, s1 2, n1 4, s2 3, n2 9
        // give (3·4 + 8·9) / 11 ≈ 7.636. If n1 + n2 equals 2, the division throws.
        BigDecimal numerator = new BigDecimal(n1 - 1).multiply(s1.pow(2, MathContext.DECIMAL128))
                .add(new BigDecimal(n2 - 1).multiply(s2.pow(2, MathContext.DECIMAL128)));
        BigDecimal denominator = new BigDecimal(n1 + n2 - 2);
        return numerator.divide(denominator, MathContext.DECIMAL128);
    }

    /**
     * 计算T检验的自由度
     * @param s1 样本1标准差
     * @param n1 样本1容量
     * @param s2 样本2标准差
     * @param n2 样本2容量
     * @param varianceAssumption 方差齐性假定：0-不相等，1-相等
     * @return 自由度
     */
    public static int calculateTwoSampleDf(BigDecimal s1, int n1, BigDecimal s2, int n2, String varianceAssumption) {
        // Case "0" is the Welch–Satterthwaite approximation floored to an int. For example, s1 2,
        // n1 4, s2 3, n2 9 give 4 / (1/3 + 1/8) ≈ 8.73, which becomes 8. Either sample size of 1
        // divides by zero. The default of 0 would make tDist and calculateMuConfidenceInterval
        // throw when they build their TDistribution.
        switch (varianceAssumption) {
            case "0":
                // 不相等方差（Welch's t-test）
                BigDecimal var1 = s1.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n1), MathContext.DECIMAL128);
                BigDecimal var2 = s2.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n2), MathContext.DECIMAL128);
                BigDecimal numerator = var1.add(var2).pow(2, MathContext.DECIMAL128);
                BigDecimal denomTerm1 = var1.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n1 - 1), MathContext.DECIMAL128);
                BigDecimal denomTerm2 = var2.pow(2, MathContext.DECIMAL128).divide(new BigDecimal(n2 - 1), MathContext.DECIMAL128);
                BigDecimal denominator = denomTerm1.add(denomTerm2);
                return numerator.divide(denominator, MathContext.DECIMAL128).setScale(0, RoundingMode.FLOOR).intValue();

            case "1":
                // 相等方差
                return n1 + n2 - 2;

            default:
                return 0;
        }
    }

    /**
     * 计算双样本T值
     * @param avg1 样本1均值
     * @param avg2 样本2均值
     * @param delta0 假设均值差
     * @param meanDiffSd 均值差标准差
     * @return T值
     */
    public static BigDecimal calculateTwoSampleTStatistic(BigDecimal avg1, BigDecimal avg2, BigDecimal delta0, BigDecimal meanDiffSd) {
        // t = ((avg1 - avg2) - delta0) / meanDiffSd
        BigDecimal numerator = avg1.subtract(avg2).subtract(delta0);
        // For example, avg1 12, avg2 10, delta0 0.5 and meanDiffSd 0.75 give 1.5 / 0.75 = 2. A
        // zero meanDiffSd throws ArithmeticException.
        return numerator.divide(meanDiffSd, MathContext.DECIMAL128);
    }

}
