/*
 * Static helpers for one-way analysis of variance, where each input map takes a factor level key
 * to that level's list of observations. The helpers compute group and grand means, the factor,
 * error and total sums of squares, mean squares, and F with its right-tail p-value from the
 * commons-math F distribution. They also compute R², adjusted R² and predicted R² (through PRESS
 * with leverage 1/n_i), a pooled standard deviation with t-based confidence intervals, and Welch's
 * test for unequal variances. The usual order is calculateGroupMeans and calculateTotalMean first,
 * then the sums of squares, then calculateMeanSquare and the row results. The class holds no
 * shared state; the nested result classes are plain mutable holders, and the R² figures are
 * percentages.
 */
package com.garnedor.spc.formula.api.util.instrument;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.distribution.TDistribution;

/**
 * <p>
 * 方差分析
 * </p>
 *
 */
public class VarianceUtil {

    /**
     * Holds one ANOVA table row: adjMs is SS/df or null; fValue and pValue stay null whenever
     * calculateFactorRowResult cannot form the ratio, and calculateErrorRowResult never sets them.
     */
    public static class VarianceRowCalcResult {

        private BigDecimal adjMs;
        private BigDecimal fValue;
        private BigDecimal pValue;

        public BigDecimal getAdjMs() {
            return adjMs;
        }

        public void setAdjMs(BigDecimal adjMs) {
            this.adjMs = adjMs;
        }

        public BigDecimal getfValue() {
            return fValue;
        }

        public void setfValue(BigDecimal fValue) {
            this.fValue = fValue;
        }

        public BigDecimal getpValue() {
            return pValue;
        }

        public void setpValue(BigDecimal pValue) {
            this.pValue = pValue;
        }
    }

    /**
     * 韦尔奇方差的计算结果
     */
    public static class WelchCalcResult {

        /**
         * The Welch denominator degrees of freedom are usually fractional, so they are stored as
         * BigDecimal and passed on to fdist as a double.
         */
        private BigDecimal denominatorDfValue;
        private BigDecimal adjMs;
        private BigDecimal fValue;
        private BigDecimal pValue;

        public BigDecimal getDenominatorDfValue() {
            return denominatorDfValue;
        }

        public void setDenominatorDfValue(BigDecimal denominatorDfValue) {
            this.denominatorDfValue = denominatorDfValue;
        }

        public BigDecimal getAdjMs() {
            return adjMs;
        }

        public void setAdjMs(BigDecimal adjMs) {
            this.adjMs = adjMs;
        }

        public BigDecimal getfValue() {
            return fValue;
        }

        public void setfValue(BigDecimal fValue) {
            this.fValue = fValue;
        }

        public BigDecimal getpValue() {
            return pValue;
        }

        public void setpValue(BigDecimal pValue) {
            this.pValue = pValue;
        }
    }

    /**
     * Three parallel lists: index i in residuals, leverages and observations all refer to the same
     * observation, and calculatePredictedRSquared relies on that alignment.
     */
    public static class PredictedRSquaredData {
        private List<BigDecimal> residuals;    // 残差列表
        private List<BigDecimal> leverages;    // 杠杆值列表
        private List<BigDecimal> observations; // 观测值列表
        
        public List<BigDecimal> getResiduals() {
            return residuals;
        }
        
        public void setResiduals(List<BigDecimal> residuals) {
            this.residuals = residuals;
        }
        
        public List<BigDecimal> getLeverages() {
            return leverages;
        }
        
        public void setLeverages(List<BigDecimal> leverages) {
            this.leverages = leverages;
        }
        
        public List<BigDecimal> getObservations() {
            return observations;
        }
        
        public void setObservations(List<BigDecimal> observations) {
            this.observations = observations;
        }
    }


    /**
     * 计算均值的置信区间<br/>
     * 方差分析，弃真风险可以通过置信区间来计算
     *
     * @param yBarI              第i个水平的样本的均值
     * @param nI                 第i个水平的样本数量
     * @param totalObservations  所有样本数量
     * @param factorLevels       方差分析的因子的水平数量
     * @param pooledStdDev       合并标准差
     * @param confidenceLevel    置信度
     * @param decimalNum         小数点
     */
    public static BigDecimal[] calculateConfidenceInterval(
            BigDecimal yBarI,
            int nI,
            int totalObservations,
            int factorLevels,
            BigDecimal pooledStdDev,
            BigDecimal confidenceLevel,
            int decimalNum) {

        // 计算自由度
        int degreesOfFreedom = totalObservations - factorLevels;

        // 根据置信度计算alpha
        double alpha = new BigDecimal(100).subtract(confidenceLevel).doubleValue();

        // 计算t值
        double tCritical;
        // confidenceLevel is a percentage, so alpha is also a percentage and is halved for a
        // two-sided interval: 95 gives alpha 5 and quantile 1 - 5/200 = 0.975.
        double quantile = 1 - alpha / 200;
        // Degrees of freedom are N minus the number of levels; commons-math rejects a non-positive
        // value, for example when every level has a single observation.
        TDistribution tDistribution = new TDistribution(degreesOfFreedom);
        tCritical = tDistribution.inverseCumulativeProbability(quantile);
 
        // 计算误差范围
        double marginOfError = tCritical * pooledStdDev.doubleValue() / Math.sqrt(nI);

        // 计算置信区间
        BigDecimal lowerBound = yBarI.subtract(BigDecimal.valueOf(marginOfError));
        BigDecimal upperBound = yBarI.add(BigDecimal.valueOf(marginOfError));

        // 返回计算出的置信区间
        return new BigDecimal[]{Calc.tidyDecimal(lowerBound, decimalNum, true),
                Calc.tidyDecimal(upperBound, decimalNum, true)};
    }

    /**
     * Pools the within-group variances as Σ(n_i-1)s_i² / Σ(n_i-1) and returns the square root. For
     * example, groups {1,2,3} and {4,6} give variances 1 and 2, so (2·1 + 1·2)/3 = 1.333 and the
     * result is about 1.1547. An empty map leaves the divisor at zero, and BigDecimal division
     * then throws ArithmeticException.
     */
    public static BigDecimal calculatePooledStdDev(Map<String, List<BigDecimal>> groupData) {
        BigDecimal totalSumOfSquares = BigDecimal.ZERO;
        int totalDegreesOfFreedom = 0;

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            List<BigDecimal> observations = entry.getValue();
            int ni = observations.size();
            int groupDf = ni - 1; // 每组自由度 n_i - 1
            totalDegreesOfFreedom += groupDf;

            // A group with one observation has no within-group spread, so the whole result is null
            // rather than a partial pool; callers must check for null.
            if (groupDf == 0) {
                return null;
            }

            // 计算每组均值
            BigDecimal groupMean = CommonUtil.getAverage(observations);

            // 计算每组样本方差
            BigDecimal groupVariance = calculateGroupVariance(observations, groupMean, groupDf);

            // 累加到总平方和: (n_i - 1) * s_i²
            totalSumOfSquares = totalSumOfSquares.add(
                    BigDecimal.valueOf(groupDf).multiply(groupVariance, MathContext.DECIMAL128)
            );
        }
        // 合并方差: σ_p² = Σ[(n_i - 1) * s_i²] / Σ(n_i - 1)
        BigDecimal pooledVariance = totalSumOfSquares.divide(
                BigDecimal.valueOf(totalDegreesOfFreedom),
                MathContext.DECIMAL128
        );

        // 合并标准差
        return CommonUtil.sqrt(pooledVariance, MathContext.DECIMAL128);
    }

    // 计算组内样本方差: s_i² = Σ(y_ij - ȳ_i·)² / (n_i - 1)
    private static BigDecimal calculateGroupVariance(List<BigDecimal> observations,
                                                     BigDecimal groupMean,
                                                     int groupDf) {
        // Sums squared deviations from the supplied mean and divides by groupDf. A groupDf of zero
        // makes the divide throw ArithmeticException, which calculatePooledStdDev avoids by
        // returning early but calculateDenominatorDf does not.
        BigDecimal sumOfSquares = observations.stream()
                .map(y -> y.subtract(groupMean, MathContext.DECIMAL128)
                        .pow(2, MathContext.DECIMAL128))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        return sumOfSquares.divide(
                BigDecimal.valueOf(groupDf),
                MathContext.DECIMAL128
        );
    }

    // 计算总样本均值: ȳ = Σ_i[Σ_j y_ij] / N
    public static BigDecimal calculateTotalMean(Map<String, List<BigDecimal>> groupData) {
        // Every observation carries equal weight, so larger groups pull the grand mean more:
        // {1,2,3} and {4,6} give 16/5 = 3.2, not the mean of the group means (3.5). With no
        // observations the divide throws ArithmeticException.
        BigDecimal totalSum = BigDecimal.ZERO;
        int totalCount = 0;

        for (List<BigDecimal> observations : groupData.values()) {
            // 累加当前组所有观测值
            totalSum = totalSum.add(observations.stream()
                    .reduce(BigDecimal.ZERO, BigDecimal::add));
            totalCount += observations.size();
        }

        return totalSum.divide(
                BigDecimal.valueOf(totalCount),
                MathContext.DECIMAL128
        );
    }

    /**
     * Produces a map keyed exactly like groupData, which the sums-of-squares and predicted-R²
     * helpers read back with get(key); if a key is missing they get null and fail on subtract. An
     * empty observation list makes this divide throw.
     */
    public static Map<String, BigDecimal> calculateGroupMeans(Map<String, List<BigDecimal>> groupData) {
        Map<String, BigDecimal> groupMeanMap = new HashMap<>();

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            String groupKey = entry.getKey();
            List<BigDecimal> observations = entry.getValue();

            // 计算当前组的总和 (Σ_j y_ij)
            BigDecimal groupSum = observations.stream()
                    .reduce(BigDecimal.ZERO, BigDecimal::add);

            // 计算组均值 ȳ_i· = Σ(y_ij) / n_i
            BigDecimal groupMean = groupSum.divide(
                    BigDecimal.valueOf(observations.size()),
                    MathContext.DECIMAL128
            );

            groupMeanMap.put(groupKey, groupMean);
        }

        return groupMeanMap;
    }
 
    /**
     * Between-group sum of squares Σ n_i(ȳ_i - ȳ)². With groups {1,2,3} and {4,6} and grand mean
     * 3.2: 3·(2-3.2)² + 2·(5-3.2)² = 4.32 + 6.48 = 10.8.
     */
    public static BigDecimal calculateFactorSumOfSquares(
            Map<String, List<BigDecimal>> groupData,
            Map<String, BigDecimal> groupMeanMap,
            BigDecimal totalMean) {

        BigDecimal factorSs = BigDecimal.ZERO;

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            String groupKey = entry.getKey();
            List<BigDecimal> observations = entry.getValue();
            int ni = observations.size();

            // 获取当前组的均值 ȳ_i·
            BigDecimal groupMean = groupMeanMap.get(groupKey);

            // 计算 (ȳ_i· - ȳ)
            BigDecimal meanDiff = groupMean.subtract(totalMean, MathContext.DECIMAL128);

            // 计算 n_i·(ȳ_i· - ȳ)²
            BigDecimal term = BigDecimal.valueOf(ni)
                    .multiply(meanDiff.pow(2, MathContext.DECIMAL128), MathContext.DECIMAL128);

            // 累加到因子平方和
            factorSs = factorSs.add(term, MathContext.DECIMAL128);
        }

        return factorSs;
    }
 
    /**
     * Within-group sum of squares Σ(y_ij - ȳ_i)²; for the same example (1+0+1) + (1+1) = 4.
     * Together with the factor SS it adds up to the total SS.
     */
    public static BigDecimal calculateErrorSumOfSquares(
            Map<String, List<BigDecimal>> groupData,
            Map<String, BigDecimal> groupMeanMap) {

        BigDecimal errorSs = BigDecimal.ZERO;

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            String groupKey = entry.getKey();
            List<BigDecimal> observations = entry.getValue();

            // 获取当前组的均值 ȳ_i·
            BigDecimal groupMean = groupMeanMap.get(groupKey);

            // 遍历组内每个观测值
            for (BigDecimal yij : observations) {
                // 计算 (y_ij - ȳ_i·)
                BigDecimal diff = yij.subtract(groupMean, MathContext.DECIMAL128);
                // 计算 (y_ij - ȳ_i·)²
                BigDecimal squaredDiff = diff.pow(2, MathContext.DECIMAL128);
                // 累加到误差平方和
                errorSs = errorSs.add(squaredDiff, MathContext.DECIMAL128);
            }
        }

        return errorSs;
    }
 
    /**
     * Squared deviations of every observation from the grand mean; for 1,2,3,4,6 around 3.2 the
     * sum is 14.8, which equals 10.8 + 4 from the factor and error sums.
     */
    public static BigDecimal calculateTotalSumOfSquares(
            Map<String, List<BigDecimal>> groupData,
            BigDecimal totalMean) {

        BigDecimal totalSs = BigDecimal.ZERO;

        // 遍历所有组
        for (List<BigDecimal> observations : groupData.values()) {
            // 遍历组内每个观测值
            for (BigDecimal yij : observations) {
                // 计算 (y_ij - ȳ)
                BigDecimal diff = yij.subtract(totalMean, MathContext.DECIMAL128);
                // 计算 (y_ij - ȳ)²
                BigDecimal squaredDiff = diff.pow(2, MathContext.DECIMAL128);
                // 累加到总平方和
                totalSs = totalSs.add(squaredDiff, MathContext.DECIMAL128);
            }
        }

        return totalSs;
    }
 
    /**
     * The null result for a missing SS or non-positive df propagates: calculateFactorRowResult
     * then skips F and p, and the Welch result keeps a null adjMs.
     */
    public static BigDecimal calculateMeanSquare(BigDecimal sumOfSquares, int df) {
        if (sumOfSquares == null || df <= 0) {
            return null;
        }

        return sumOfSquares.divide(BigDecimal.valueOf(df), MathContext.DECIMAL128);
    }
 
    /**
     * F = factor MS / error MS, with p taken from fdist as the right-tail probability. Using the
     * running example, factor MS 10.8/1 and error MS 4/3 give F = 8.1 with (1, 3) degrees of
     * freedom. F and p are left null when either mean square is missing, when errorDf is not
     * positive, or when the error MS is zero, so a perfect within-group fit does not divide by
     * zero.
     */
    public static VarianceRowCalcResult calculateFactorRowResult(BigDecimal factorSs, int factorDf, BigDecimal errorMs, int errorDf) {
        VarianceRowCalcResult result = new VarianceRowCalcResult();
        BigDecimal factorMs = calculateMeanSquare(factorSs,factorDf);
        result.setAdjMs(factorMs);
        if (factorMs != null && errorMs != null
                && errorDf > 0
                && (errorMs.compareTo(BigDecimal.ZERO) != 0)) {
            BigDecimal fValue = factorMs.divide(errorMs, MathContext.DECIMAL128);
            result.setfValue(fValue);
            result.setpValue(VarianceUtil.fdist(fValue, factorDf, errorDf));
        }
        return result;
    }

    /**
     * The error row only carries its mean square; no F or p is computed for it.
     */
    public static VarianceRowCalcResult calculateErrorRowResult(BigDecimal errorSs, int errorDf) {
        VarianceRowCalcResult result = new VarianceRowCalcResult();
        result.setAdjMs(VarianceUtil.calculateMeanSquare(errorSs,errorDf));
        return result;
    }

    /**
     * Returns R² as a percentage: 10.8/14.8·100 ≈ 72.97. A zero or missing total SS yields 0
     * instead of throwing.
     */
    public static BigDecimal calculateRSquared(BigDecimal factorSs, BigDecimal totalSs) {
        if (factorSs == null || totalSs == null || totalSs.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // 计算 R² = factorSs / totalSs
        return factorSs.divide(totalSs, MathContext.DECIMAL128)
                .multiply(new BigDecimal("100"), MathContext.DECIMAL128);
    }
 
    /**
     * Adjusted R² is 1 - MS_error/(SS_total/df_total), as a percentage. For the running example,
     * MS_error = 4/3 and 14.8/4 = 3.7 give 1 - 0.3604 ≈ 63.96. A dfTotal of zero or a zero total
     * SS makes a divide throw.
     */
    public static BigDecimal calculateAdjustedRSquared(BigDecimal msError, BigDecimal ssTotal, int dfError, int dfTotal) {
 
        BigDecimal denominator = ssTotal.divide(BigDecimal.valueOf(dfTotal), MathContext.DECIMAL128);
        BigDecimal ratio = msError.divide(denominator, MathContext.DECIMAL128);
        BigDecimal adjustedRSq = BigDecimal.ONE.subtract(ratio, MathContext.DECIMAL128);
        BigDecimal result = adjustedRSq.multiply(new BigDecimal("100"), MathContext.DECIMAL128);
        
        // Values are clamped into 0..100, so a model that fits worse than the mean reports 0
        // rather than a negative percentage.
        if (result.compareTo(BigDecimal.ZERO) < 0) {
            result = BigDecimal.ZERO;
        } else if (result.compareTo(new BigDecimal("100")) > 0) {
            result = new BigDecimal("100");
        }

        return result;
    }

    /**
     * In one-way ANOVA each observation's leverage is 1/n of its own level, repeated once per
     * observation in entrySet order; groups of 3 and 2 give [1/3,1/3,1/3,1/2,1/2]. The list lines
     * up with preparePredictedRSquaredData only if both are called on the same unmodified map.
     */
    public static List<BigDecimal> calculateLeverages(Map<String, List<BigDecimal>> groupData) {
        List<BigDecimal> leverages = new ArrayList<>();

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            String factorLevel = entry.getKey();
            List<BigDecimal> observations = entry.getValue();
            int nk = observations.size();
 
            BigDecimal leverage = BigDecimal.ONE.divide(
                    BigDecimal.valueOf(nk),
                    MathContext.DECIMAL128
            );
 
            for (int i = 0; i < nk; i++) {
                leverages.add(leverage);
            }
        }

        return leverages;
    }

    // 准备计算所需的数据
    public static PredictedRSquaredData preparePredictedRSquaredData(
            Map<String, List<BigDecimal>> groupData,
            Map<String, BigDecimal> groupMeanMap) {

        // Builds the three parallel lists in a single pass so their indices agree: group {4,6}
        // with mean 5 contributes residuals -1 and 1, observations 4 and 6, and leverage 0.5 for
        // each.
        PredictedRSquaredData result = new PredictedRSquaredData();
        List<BigDecimal> residuals = new ArrayList<>();
        List<BigDecimal> observations = new ArrayList<>();
        List<BigDecimal> leverages = new ArrayList<>();

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            String level = entry.getKey();
            BigDecimal mean = groupMeanMap.get(level);
            List<BigDecimal> observationList = entry.getValue();
            int nk = observationList.size();
 
            BigDecimal leverage = BigDecimal.ONE.divide(
                    BigDecimal.valueOf(nk),
                    MathContext.DECIMAL128
            );

            for (BigDecimal observation : observationList) {
                residuals.add(observation.subtract(mean, MathContext.DECIMAL128));
                observations.add(observation);
                leverages.add(leverage);
            }
        }

        result.setResiduals(residuals);
        result.setObservations(observations);
        result.setLeverages(leverages);

        return result;
    }

    // 计算预测R²的主方法
    public static BigDecimal calculatePredictedRSquared(
            List<BigDecimal> residuals,
            List<BigDecimal> leverages,
            List<BigDecimal> observations) {

        // 计算观测值的均值
        BigDecimal meanResponse = calculateMeanResponse(observations);

        // 计算总平方和
        BigDecimal ssTotal = calculateSSTotal(observations, meanResponse);

        // 如果总平方和为0，返回0
        if (ssTotal.compareTo(BigDecimal.ZERO) == 0) {
            // Constant observations give a total SS of zero; the method returns 0 early so the
            // PRESS/SS_total division never sees a zero divisor.
            return BigDecimal.ZERO;
        }

        // 计算PRESS
        BigDecimal press = calculatePRESS(residuals, leverages);

        // 计算预测R²
        BigDecimal pressToSSTotalRatio = press.divide(ssTotal, MathContext.DECIMAL128);
        // Predicted R² = 1 - PRESS/SS_total. For the running example PRESS is 12.5 and SS_total
        // 14.8, giving 1 - 0.8446 = 0.1554, or 15.54 once scaled.
        BigDecimal predictedRSq = BigDecimal.ONE.subtract(pressToSSTotalRatio, MathContext.DECIMAL128);

        // 确保结果不小于0
        if (predictedRSq.compareTo(BigDecimal.ZERO) < 0) {
            // PRESS can exceed the total SS when groups are small, so the ratio is floored at 0;
            // no upper clamp is needed because PRESS is never negative.
            predictedRSq = BigDecimal.ZERO;
        }

        // Scaling happens after the floor, so the result is a percentage in 0..100.
        return predictedRSq.multiply(new BigDecimal("100"), MathContext.DECIMAL128);
    }

    // 计算响应变量的均值
    private static BigDecimal calculateMeanResponse(List<BigDecimal> observations) {
        // An empty list makes the divide throw ArithmeticException before any other work is done.
        BigDecimal sum = observations.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return sum.divide(BigDecimal.valueOf(observations.size()), MathContext.DECIMAL128);
    }

    // 计算总平方和
    private static BigDecimal calculateSSTotal(List<BigDecimal> observations,
                                               BigDecimal meanResponse) {
        // Recomputes the total SS from the flattened observation list, so this path does not
        // depend on calculateTotalSumOfSquares or on the group map.
        BigDecimal ssTotal = BigDecimal.ZERO;

        for (BigDecimal yi : observations) {
            BigDecimal diff = yi.subtract(meanResponse, MathContext.DECIMAL128);
            ssTotal = ssTotal.add(diff.pow(2, MathContext.DECIMAL128), MathContext.DECIMAL128);
        }

        return ssTotal;
    }

    // 计算PRESS统计量
    private static BigDecimal calculatePRESS(List<BigDecimal> residuals,
                                             List<BigDecimal> leverages) {
        // PRESS = Σ(e_i/(1-h_i))², which inflates each residual by its leverage. Group {1,2,3} has
        // h = 1/3, so residuals -1, 0, 1 become -1.5, 0, 1.5, and their squares sum to 4.5.
        BigDecimal press = BigDecimal.ZERO;

        for (int i = 0; i < residuals.size(); i++) {
            BigDecimal ei = residuals.get(i);
            BigDecimal hi = leverages.get(i);

            // 计算 eᵢ/(1-hᵢ)
            BigDecimal denominator = BigDecimal.ONE.subtract(hi, MathContext.DECIMAL128);
            // A level with a single observation has h = 1, so the divisor is zero and divide
            // throws ArithmeticException. A leverages list shorter than residuals fails on get(i).
            BigDecimal term = ei.divide(denominator, MathContext.DECIMAL128);

            // 平方并累加
            press = press.add(term.pow(2, MathContext.DECIMAL128), MathContext.DECIMAL128);
        }

        return press;
    }

    /**
     * 计算F分布的尾部概率 (与Excel的FDIST函数一致)
     *
     * @param x  F统计量
     * @param df1 第一自由度 (分子自由度)
     * @param df2 第二自由度 (分母自由度)
     * @return 右侧尾部概率 P(F > x)
     */
    public static BigDecimal fdist(BigDecimal x, int df1, double df2) {
        // 创建F分布对象
        FDistribution fDistribution = new FDistribution(df1, df2);

        // 计算累积分布函数值 P(F ≤ x)
        double cumulativeProbability = fDistribution.cumulativeProbability(x.doubleValue());

        // 计算尾部概率 (右侧尾部)
        double tailProbability = 1.0 - cumulativeProbability;

        // 返回结果，保留10位小数精度
        return BigDecimal.valueOf(tailProbability).setScale(10, RoundingMode.HALF_UP);
    }

    /**
     * 计算每组的权重 w_i = n_i / s_i²
     * 其中 n_i 是第i组的样本容量，s_i² 是第i组的样本方差
     *
     * @param groupSampleSizes 每组的样本容量列表 [n1, n2, ..., nk]
     * @param groupVariances   每组的样本方差列表 [s1², s2², ..., sk²]
     * @return 每组的权重列表 [w1, w2, ..., wk]
     */
    public static List<BigDecimal> calculateGroupWeights(
            List<Integer> groupSampleSizes,
            List<BigDecimal> groupVariances) {

        // Lists are read by index in parallel, so groupVariances must be at least as long as
        // groupSampleSizes.
        List<BigDecimal> groupWeights = new ArrayList<>();
        // 逐组计算权重
        int k = groupSampleSizes.size();
        for (int i = 0; i < k; i++) {
            Integer ni = groupSampleSizes.get(i);         // 第i组的样本容量
            BigDecimal siSquare = groupVariances.get(i);  // 第i组的样本方差

            // 计算权重 w_i = n_i / s_i²
            BigDecimal wi = new BigDecimal(ni).divide(siSquare, MathContext.DECIMAL128);
            // A zero variance, for example from a constant group, makes the divide above throw
            // ArithmeticException. As a worked case, n = 3 with s² = 1 gives w = 3, and n = 2 with
            // s² = 2 gives w = 1.
            groupWeights.add(wi);
        }
        return groupWeights;
    }

    /**
     * 计算Welch方法的分母自由度 v
     * 公式: v = (k² - 1) / [3 * Σ((1 - w_i/w)² * 1/(n_i - 1))]
     * 其中:
     * - k 是组数
     * - n_i 是第i组的样本容量
     * - w_i 是第i组的权重 (w_i = n_i / s_i²)
     * - w 是总权重 (w = Σw_i)
     *
     * @param groupData 数据分组，key为组名，value为该组的观测值列表
     * @return 分母自由度 v
     */
    public static BigDecimal calculateDenominatorDf(Map<String, List<BigDecimal>> groupData) {
        // Computes Welch's denominator df v = (k²-1)/(3·Σ(1-w_i/W)²/(n_i-1)). Any group of size 1
        // makes calculateGroupVariance divide by zero.
        List<Integer> groupSampleSizes = new ArrayList<>();
        List<BigDecimal> groupWeights = new ArrayList<>();

        for (Map.Entry<String, List<BigDecimal>> entry : groupData.entrySet()) {
            List<BigDecimal> observations = entry.getValue();
            int ni = observations.size();
            int groupDf = ni - 1; // 每组自由度 n_i - 1

            // 计算每组均值
            BigDecimal groupMean = CommonUtil.getAverage(observations);

            // 计算每组样本方差
            BigDecimal groupVariance = calculateGroupVariance(observations, groupMean, groupDf);
            groupSampleSizes.add(ni);
            // The list filled here holds each group's sample variance; the list returned at the
            // next step holds the weights n_i/s_i².
            groupWeights.add(groupVariance);
        }

        // 计算每组权重 w_i = n_i / s_i²
        List<BigDecimal> groupVariances = VarianceUtil.calculateGroupWeights(groupSampleSizes, groupWeights);
        // k is the number of groups, so with k = 1 the numerator k²-1 is 0.
        int k = groupSampleSizes.size();
        // 计算总权重 w = Σw_i
        BigDecimal totalWeight = calculateTotalWeight(groupVariances);
        // 计算求和项: Σ((1 - w_i/w)² * 1/(n_i - 1))
        BigDecimal sumTerm = calculateSumTerm(groupSampleSizes, groupVariances, totalWeight);
        // 计算分母自由度: v = (k² - 1) / [3 * sumTerm]
        BigDecimal formulaDenominator = new BigDecimal("3").multiply(sumTerm, MathContext.DECIMAL128);
        // Worked case: weights 3 and 1 give W = 4 and sum term 0.0625/2 + 0.5625/1 = 0.59375. The
        // denominator is then 1.78125, and v = 3/1.78125 ≈ 1.684.
        BigDecimal formulaNumerator = new BigDecimal(k * k - 1);
        return formulaNumerator.divide(formulaDenominator, MathContext.DECIMAL128);
    }

    /**
     * Welch's p-value uses factorDf in the numerator and the fractional v from
     * calculateDenominatorDf in the denominator. groupData is traversed separately by
     * calculateDenominatorDf and by calculateWelchF, which recompute the means and variances
     * independently.
     */
    public static WelchCalcResult calculateWelchResult(Map<String, List<BigDecimal>> groupData,
                                                       BigDecimal factorSs, int factorDf) {
        WelchCalcResult result = new WelchCalcResult();
        BigDecimal denominatorDfValue = VarianceUtil.calculateDenominatorDf(groupData);
        result.setDenominatorDfValue(denominatorDfValue);
        // Welch's adjusted mean square divides the factor sum of squares by factorDf.
        result.setAdjMs(VarianceUtil.calculateMeanSquare(factorSs, factorDf));
        BigDecimal fValue = VarianceUtil.calculateWelchF(groupData);
        result.setfValue(fValue);
        // fdist takes the second df as a double, which keeps a fractional v from being truncated.
        result.setpValue(VarianceUtil.fdist(fValue, factorDf, denominatorDfValue.doubleValue()));
        return result;
    }

    /**
     * 计算总权重 W = Σw_i
     *
     * @param groupWeights 每组的权重列表 [w1, w2, ..., wk]
     * @return 总权重 W
     */
    private static BigDecimal calculateTotalWeight(List<BigDecimal> groupWeights) {
        // Summation uses DECIMAL128 precision on each add, as the other accumulators in the class
        // do.
        BigDecimal total = groupWeights.stream()
                .reduce(BigDecimal.ZERO, (a, b) -> a.add(b, MathContext.DECIMAL128));

        // 确保总权重不为0，避免除零错误
        if (total.compareTo(BigDecimal.ZERO) <= 0) {
            // An empty weight list sums to zero and is rejected here with
            // IllegalArgumentException, before any division by W.
            throw new IllegalArgumentException("权重总和W不能为0或负数");
        }

        return total;
    }

    /**
     * 计算求和项: Σ((1 - w_i/w)² * 1/(n_i - 1))
     *
     * @param groupSampleSizes 每组的样本容量列表 [n1, n2, ..., nk]
     * @param groupWeights     每组的权重列表 [w1, w2, ..., wk]
     * @param totalWeight      总权重 w
     * @return 求和项的结果
     */
    private static BigDecimal calculateSumTerm(List<Integer> groupSampleSizes,
                                               List<BigDecimal> groupWeights,
                                               BigDecimal totalWeight) {

        // Shared by the Welch df and the Welch F denominator; both callers pass weights computed
        // from the same sizes and variances.
        BigDecimal sum = BigDecimal.ZERO;
        int k = groupSampleSizes.size();

        // 逐组计算并累加
        for (int i = 0; i < k; i++) {
            Integer ni = groupSampleSizes.get(i);    // 第i组的样本容量
            BigDecimal wi = groupWeights.get(i);     // 第i组的权重

            // 计算 w_i/w
            BigDecimal wiOverW = wi.divide(totalWeight, MathContext.DECIMAL128);
 
            BigDecimal oneMinusWiOverW = BigDecimal.ONE.subtract(wiOverW, MathContext.DECIMAL128);
 
            BigDecimal squaredTerm = oneMinusWiOverW.pow(2, MathContext.DECIMAL128);
 
            // A group with one observation gives n_i - 1 = 0, and the divide below throws
            // ArithmeticException.
            BigDecimal niMinus1 = new BigDecimal(ni - 1);
 
            BigDecimal term = squaredTerm.divide(niMinus1, MathContext.DECIMAL128);
 
            sum = sum.add(term, MathContext.DECIMAL128);
        }
        return sum;
    }


    /**
     * Collects size, mean and n-1 variance per group in entrySet order, so the three lists stay
     * index-aligned, then delegates to the list-based overload.
     */
    public static BigDecimal calculateWelchF(Map<String, List<BigDecimal>> factorToResponseListMap) {
        // 初始化存储每组数据的列表
        List<Integer> groupSampleSizes = new ArrayList<>();
        List<BigDecimal> groupMeans = new ArrayList<>();
        List<BigDecimal> groupVariances = new ArrayList<>();

        // 遍历每组数据，计算样本容量、均值和方差
        for (Map.Entry<String, List<BigDecimal>> entry : factorToResponseListMap.entrySet()) {
            List<BigDecimal> responseList = entry.getValue();
            int sampleSize = responseList.size();
            groupSampleSizes.add(sampleSize);

            // 计算该组的均值
            BigDecimal mean = calculateListMean(responseList);
            groupMeans.add(mean);

            // 计算该组的方差
            BigDecimal variance = calculateSampleVariance(responseList, mean);
            groupVariances.add(variance);
        }
        // 调用已有的calculateWelchF方法
        return calculateWelchF(groupSampleSizes, groupMeans, groupVariances);
    }


    /**
     * 计算韦尔奇方差的F统计量
     *
     * @param groupSampleSizes 每组的样本容量
     * @param groupMeans       每组的均值
     * @param groupVariances   每组的样本方差
     * @return F统计量
     */
    public static BigDecimal calculateWelchF(List<Integer> groupSampleSizes,
                                             List<BigDecimal> groupMeans,
                                             List<BigDecimal> groupVariances) {

        // Welch F = [Σw_i(ȳ_i-ȳ_W)²/(k-1)] / [1 + 2(k-2)/(k²-1)·S]. With means 2 and 5 and weights
        // 3 and 1, ȳ_W = 2.75 and the numerator is 1.6875 + 5.0625 = 6.75. For k = 2 the
        // coefficient 2(k-2) is 0, so the denominator is 1 and F = 6.75. For k = 3 the coefficient
        // is 2/8 = 0.25. A single group makes the k-1 divisor zero, and the numerator step throws
        // ArithmeticException.
        int k = groupSampleSizes.size();
        // 计算每组权重 w_i = n_i / σ_i²
        List<BigDecimal> groupWeights = VarianceUtil.calculateGroupWeights(groupSampleSizes, groupVariances); // w_i = n_i / σ_i²

        // 计算总权重 W = Σw_i
        BigDecimal totalWeight = calculateTotalWeight(groupWeights); // W = Σw_i

        // 计算加权总体均值 ȳ_W = Σ(w_i * ȳ_i) / W
        BigDecimal weightedMean = calculateWeightedMean(groupWeights, groupMeans, totalWeight); // ȳ_W = Σ(w_i * ȳ_i) / W
 
        // 计算组间方差部分 (分子): Σ[w_i * (ȳ_i - ȳ_W)²] / (k-1)
        BigDecimal numerator = calculateNumerator(groupWeights, groupMeans, weightedMean, k); // Σ[w_i * (ȳ_i - ȳ_W)²] / (k-1)

        // 计算w_i/W项求和
        BigDecimal sumTerm = calculateSumTerm(groupSampleSizes, groupWeights, totalWeight); // Σ[(1 - w_i/W)² / (n_i - 1)]

        // 计算分母: 1 + [2(k-2)/(k² - 1)] * Σ[(1 - w_i/W)² / (n_i - 1)]
        BigDecimal denominator = calculateDenominator(sumTerm, k); // 1 + [2(k-2)/(k² - 1)] * Σ[(1 - w_i/W)² / (n_i - 1)]
 
        // 计算F统计量: F = ( Σ[w_i * (ȳ_i - ȳ_W)²] / (k-1) ) / [1 + (2(k-2)/(k²-1)) * Σ[(1 - w_i/W)² * (1/(n_i-1))] ]
        return numerator.divide(denominator, MathContext.DECIMAL128); // F = numerator / denominator
    }

    /**
     * 计算加权总体均值 ȳ_W = Σ(w_i * ȳ_i) / W
     *
     * @param groupWeights 每组权重
     * @param groupMeans   每组均值
     * @param totalWeight  总权重
     * @return 加权总体均值
     */
    private static BigDecimal calculateWeightedMean(List<BigDecimal> groupWeights,
                                                    List<BigDecimal> groupMeans,
                                                    BigDecimal totalWeight) {
        // Worked case: weights 3 and 1 with means 2 and 5 give (6 + 5)/4 = 2.75; groupMeans must
        // be at least as long as groupWeights.
        BigDecimal sumWiYi = BigDecimal.ZERO;
        int k = groupWeights.size();

        for (int i = 0; i < k; i++) {
            sumWiYi = sumWiYi.add(
                    groupWeights.get(i).multiply(groupMeans.get(i), MathContext.DECIMAL128),
                    MathContext.DECIMAL128
            );
        }

        return sumWiYi.divide(totalWeight, MathContext.DECIMAL128);
    }

    /**
     * 计算分子: Σ[w_i * (ȳ_i - ȳ_W)²] / (k-1)
     *
     * @param groupWeights 每组权重
     * @param groupMeans   每组均值
     * @param weightedMean 加权总体均值
     * @param k            组数
     * @return 分子结果
     */
    private static BigDecimal calculateNumerator(List<BigDecimal> groupWeights,
                                                 List<BigDecimal> groupMeans,
                                                 BigDecimal weightedMean,
                                                 int k) {
        // Iterates to the passed k rather than the list sizes, so both lists must hold at least k
        // entries.
        BigDecimal sumWiYiYW = BigDecimal.ZERO;

        for (int i = 0; i < k; i++) {
            // 计算 (ȳ_i - ȳ_W)
            BigDecimal yiMinusYw = groupMeans.get(i).subtract(weightedMean, MathContext.DECIMAL128);
            // 计算 w_i * (ȳ_i - ȳ_W)²
            BigDecimal term = groupWeights.get(i).multiply(yiMinusYw.pow(2, MathContext.DECIMAL128), MathContext.DECIMAL128);
            sumWiYiYW = sumWiYiYW.add(term, MathContext.DECIMAL128);
        }

        // k = 1 gives a zero divisor here, and BigDecimal division throws ArithmeticException.
        return sumWiYiYW.divide(new BigDecimal(k - 1), MathContext.DECIMAL128);
    }

    /**
     * 计算分母: 1 + [2(k-2)/(k² - 1)] * Σ[(1 - w_i/W)² / (n_i - 1)]
     *
     * @param sumTerm Σ[(1 - w_i/W)² / (n_i - 1)]
     * @param k       组数
     * @return 分母结果
     */
    private static BigDecimal calculateDenominator(BigDecimal sumTerm, int k) {

        // 计算系数: 2(k-2)
        BigDecimal coeffNumerator = new BigDecimal(2 * (k - 2));

        // 计算系数: (k² - 1)
        BigDecimal coeffDenominator = new BigDecimal(k * k - 1);

        // 计算完整系数: [2(k-2)/(k² - 1)]
        BigDecimal coeff = coeffNumerator.divide(coeffDenominator, MathContext.DECIMAL128);

        // 计算分母: 1 + coeff * sumTerm
        return BigDecimal.ONE.add(coeff.multiply(sumTerm, MathContext.DECIMAL128), MathContext.DECIMAL128);
    }

    // 工具方法 - 计算列表均值
    private static BigDecimal calculateListMean(List<BigDecimal> values) {
        // Each add uses DECIMAL128, so very long lists are rounded to 34 significant digits as
        // they accumulate.
        BigDecimal sum = values.stream().reduce(BigDecimal.ZERO, (a, b) -> a.add(b, MathContext.DECIMAL128));
        // An empty list makes this divide throw ArithmeticException.
        return sum.divide(new BigDecimal(values.size()), MathContext.DECIMAL128);
    }

    // 工具方法 - 计算样本方差 (使用n-1作为分母)
    private static BigDecimal calculateSampleVariance(List<BigDecimal> values, BigDecimal mean) {
        // Uses n-1 as the divisor, which matches calculateGroupVariance, so the Welch F and the
        // Welch df see the same variances.
        int n = values.size();
        BigDecimal sumOfSquares = BigDecimal.ZERO;

        for (BigDecimal value : values) {
            BigDecimal diff = value.subtract(mean, MathContext.DECIMAL128);
            sumOfSquares = sumOfSquares.add(diff.pow(2, MathContext.DECIMAL128), MathContext.DECIMAL128);
        }

        // A single value gives n-1 = 0 and the divide throws; two equal values give variance 0,
        // which later fails in calculateGroupWeights.
        return sumOfSquares.divide(new BigDecimal(n - 1), MathContext.DECIMAL128);
    }

}
