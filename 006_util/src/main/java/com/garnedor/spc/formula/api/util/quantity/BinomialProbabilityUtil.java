/*
 * Computes the figures behind a binomial probability plot from per-node defect counts d_i and
 * sample sizes n_i. calculateNBar and calculatePBar summarize the nodes. calculateScatterData
 * turns each node into an arcsine-transformed X, sorts the X values, and gives each one a plotting
 * position and normal Z scores. calculateObservedVariation regresses Z on X over the central
 * quartile range. calculateIdealFittingLine passes the X mean and sample standard deviation to
 * FittingNormalUtil. No mutable state is shared; calculateNBar returns a double, so callers
 * convert it before passing n̄ to the BigDecimal-taking methods.
 */
package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.entity.BinomialPoint;
import com.garnedor.spc.formula.api.util.quantity.entity.NormalPlotResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.commons.math3.stat.descriptive.rank.Percentile;
import org.apache.commons.math3.stat.regression.SimpleRegression;

/**
 * 二项概率分析图计算工具类
 */
public class BinomialProbabilityUtil {

    /** 高精度数学运算上下文 */
    private static final MathContext MC = MathContext.DECIMAL128;

    /**
     * 计算平均样本数（n̄）：所有检测节点样本数的平均值
     *
     * @param detectNodeList 检测节点样本数列表（a_i节点的样本数n_i）
     * @return 平均样本数n̄（纯数值，用于概率计算）
     */
    public static double calculateNBar(List<Integer> detectNodeList) {
        // 步骤1：计算所有样本数的总和
        int totalSampleSize = detectNodeList.stream().mapToInt(Integer::intValue).sum();
        // 步骤2：n̄ = 总样本数 / 检测节点数
        return (double) totalSampleSize / detectNodeList.size();
    }

    /**
     * 计算平均不合格率（P̄）：所有检测节点不合格数总和 / 所有检测节点样本数总和
     *
     * @param failDataList   明细列：不合格数列表（d_i节点）
     * @param detectNodeList 明细列：检测节点样本数列表（n_i节点）
     * @return 平均不合格率P̄（纯比例小数形式，如0.05表示5%）
     */
    public static BigDecimal calculatePBar(List<Integer> failDataList, List<Integer> detectNodeList) {
        // 1. 计算所有检测节点的不合格数总和
        long totalFailures = 0L;
        // 2. 计算所有检测节点的样本数总和
        long totalSamples = 0L;
        // Both sums run over failDataList's length, so detectNodeList needs at least as many
        // entries; long accumulators keep large totals from overflowing int. Example: fails [2,3]
        // with samples [50,50] give 5/100 = 0.05.
        for (int i = 0; i < failDataList.size(); i++) {
            totalFailures += failDataList.get(i);
            totalSamples += detectNodeList.get(i);
        }
        // 3. 边界校验：避免除数为0（样本总数为0时返回0）
        if (totalSamples == 0L) {
            // Empty lists or all-zero sample sizes give zero here rather than an exception.
            return BigDecimal.ZERO;
        }
        // 4. 计算P̄：不合格总数 / 样本总数（用BigDecimal保证精度）
        return new BigDecimal(totalFailures).divide(new BigDecimal(totalSamples), MC);
    }

    /**
     * 计算二项概率散点数据
     *
     * @param failList   不合格数列表(d_i)
     * @param detectList 检测样本数列表(n_i)
     * @param nBar       平均样本数n̄
     * @return 散点数据列表(包含X, Cum(%), Z, 平均排名Z)
     */
    public static List<BinomialPoint> calculateScatterData(List<Integer> failList, List<Integer> detectList, BigDecimal nBar, int decimalNum) {
        // 1. 计算各检测点的Ai值和Xi值
        List<BigDecimal> results = new ArrayList<>();
        List<BinomialPoint> scatterData = new ArrayList<>();
        for (int i = 0; i < failList.size(); i++) {
            // Example: d=2, n=40, n̄=50 give a_i=2.5, then 2.875/50.75≈0.05665, a square root of
            // about 0.2380 and X≈0.2403 radians. A node with n=0 makes the BigDecimal divide throw
            // ArithmeticException.
            int d = failList.get(i);
            int n = detectList.get(i);
            // a_i = (d_i/n_i) * n̄
            BigDecimal a_i = new BigDecimal(d).divide(new BigDecimal(n), MC).multiply(nBar, MC);
            // X_i = asin[sqrt((a_i + 0.375)/(n̄ + 0.75))]
            BigDecimal numerator = a_i.add(new BigDecimal("0.375"), MC);
            BigDecimal denominator = nBar.add(new BigDecimal("0.75"), MC);
            BigDecimal sqrtVal = CommonUtil.sqrt(numerator.divide(denominator, MC), MC);
            // Math.asin返回弧度
            BigDecimal X_i = new BigDecimal(Math.asin(sqrtVal.doubleValue()), MC);
            results.add(X_i);
        }
        // 计算Cum和Z
        NormalDistribution standardNormal = new NormalDistribution(0, 1);
        // After this sort the points are in ascending X order, not input node order, and the
        // returned list keeps that order.
        results.sort(Comparator.comparing(BigDecimal::doubleValue));
        // 1. 计算排名（处理并列情况）
        int totalSize = results.size();
        Map<Integer, BigDecimal> dataPoints = new HashMap<>();
        for (int i = 0; i < totalSize; i++) {
            dataPoints.put(i, results.get(i));
        }
        // Sorting puts equal X values next to each other, and calculateRanks relies on that to
        // group ties.
        Map<BigDecimal, Double> valueToRank = calculateRanks(dataPoints);

        // 2. 处理每个数据点
        for (int i = 0; i < totalSize; i++) {
            BigDecimal x = results.get(i);
            double avgRank = valueToRank.get(x);

            // 处理Cum（百分比形式）
            int rank = i + 1;
            // Plotting position (rank−0.3)/(N+0.4). With N=4, rank 1 gives 0.7/4.4≈0.1591,
            // reported as 15.91%; a tie averaging ranks 2 and 3 gives 2.2/4.4=0.5, so avgZ=0.
            BigDecimal y = new BigDecimal(rank - 0.3).divide(new BigDecimal(failList.size() + 0.4), MC);
            BigDecimal avgY = new BigDecimal(avgRank - 0.3).divide(new BigDecimal(failList.size() + 0.4), MC);

            // 计算Z值
            BigDecimal z = BigDecimal.valueOf(standardNormal.inverseCumulativeProbability(y.doubleValue()));
            BigDecimal avgZ = BigDecimal.valueOf(standardNormal.inverseCumulativeProbability(avgY.doubleValue()));

            // Only Cum is scaled to percent; X, Z and avgZ stay in raw units.
            scatterData.add(new BinomialPoint(x, y.multiply(BigDecimal.valueOf(100)), z, avgZ));
        }
        return scatterData;
    }

    /**
     * 计算二项分布标准差
     *
     * @param nBar 平均样本数（n̄）
     * @return 二项分布标准差
     */
    public static BigDecimal calculateSampleStdDev(BigDecimal nBar) {
        // n̄ * 4
        BigDecimal fourTimesMeanN = nBar.multiply(new BigDecimal("4"));

        // 1/sqrt(4n̄) equals 1/(2√n̄). Example: n̄=25 gives sqrt(100)=10 and a result of 0.1. The
        // root is computed in double and converted through Calc.getBigDecimal.
        BigDecimal squareRoot = Calc.getBigDecimal(Math.sqrt(fourTimesMeanN.doubleValue()));
        // 1 / [2 * sqrt(n̄)] = 1 / sqrt(4n̄)
        return BigDecimal.ONE.divide(squareRoot, MC);
    }


    /**
     * 计算观察变异
     *
     * @param scatterData 散点数据列表
     * @return 1/β₁（β₁为数据点斜率）
     */
    public static BigDecimal calculateObservedVariation(List<BinomialPoint> scatterData) {
        NormalDistribution standardNormal = new NormalDistribution(0, 1);
        // 1. 数据预处理（确保输入格式正确）
        // 提取X值和对应的Z值
        List<Double> xList = scatterData.stream()
                .map(x -> Calc.tidyDecimal(x.getX(), 3, true).doubleValue())
                .collect(Collectors.toList());
        // Calc.tidyDecimal cuts X to 3 decimals and Z to 8, so the fit runs on those trimmed
        // values. Both lists keep scatterData's order, so index i pairs each X with its own Z.
        List<Double> yList = scatterData.stream()
                .map(y -> Calc.tidyDecimal(y.getZ(), 8, true).doubleValue())
                .collect(Collectors.toList());
        // 数据预处理（确保输入格式正确）
        // 1. 提取数值型数组
        double[] xArray = xList.stream()
                .mapToDouble(Double::doubleValue)
                .toArray();
        int n = xList.size();
        // 计算四分位数（Q1、Q3）
        double q1 = calculatePercentile(xList, 25);
        double q3 = calculatePercentile(xList, 75);

        Percentile percentile = new Percentile();
        percentile.setData(xArray);
        // 3. 筛选有效点（仅保留[Q1, Q3]范围内的点）
        List<Double> filteredX = new ArrayList<>();
        List<Double> filteredY = new ArrayList<>();

        for (int i = 0; i < n; i++) {
            double x = xArray[i];
            double y = yList.get(i);

            // 仅保留在 [Q1, Q3] 范围内的点
            if (x >= q1 && x <= q3) {
                filteredX.add(x);
                filteredY.add(y);
            }
        }

        if (filteredX.size() < 2) {
            throw new RuntimeException("筛选后的数据点不足2个，无法拟合线性回归");
        }

        // 4. 线性回归
        SimpleRegression regression = new SimpleRegression();
        for (int i = 0; i < filteredX.size(); i++) {
            regression.addData(filteredX.get(i), filteredY.get(i));
        }

        // The slope is the change in Z per unit of X over the central points; its reciprocal,
        // returned below, is the X spread per unit of Z.
        double beta1 = regression.getSlope(); // β₁（斜率）
        if (Math.abs(beta1) < 1e-10) {
            throw new RuntimeException("β₁接近0，无法计算1/β₁");
        }

        return new BigDecimal(1 / beta1, MC);
    }

    /**
     * 计算95.0%置信限
     *
     * @param subgroupCount 子组数（m）
     * @param pBar          平均比例（p̄）
     * @param nBar          平均样本数（n̄）
     * @return 95.0%置信限
     */
    public static BigDecimal calculateConfidenceLimit(int subgroupCount, BigDecimal pBar, BigDecimal nBar) {
        // 验证输入合法性
        if (subgroupCount <= 0 || pBar == null || nBar == null) {
            return BigDecimal.ZERO;
        }

        // 转换为double进行计算
        double p = pBar.doubleValue();   // p̄是比例（如0.05）
        // Example: m=20, p̄=0.05 and n̄=50 give 0.185+0.281+0.1096=0.5756; exp of that is about
        // 1.778, so the limit is about 177.8.
        double n = nBar.doubleValue();   // n̄是平均样本数

        // 验证p和n有效性
        if (p == 0 || n == 0) {
            // A zero p̄ or n̄ would divide by zero in 0.274/(p̄·n̄), so zero is returned before
            // that step.
            return BigDecimal.ZERO;
        }

        // 计算置信限：exp(0.185 + 5.62/m + 0.274/(p̄*n̄)) * 100
        double result = Math.exp(0.185 + 5.62 / subgroupCount + 0.274 / (p * n)) * 100;
        // 使用getBigDecimal方式返回
        return Calc.getBigDecimal(result);
    }

    /**
     * 计算变异比(%)
     *
     * @param sampleStdDev   样本标准差
     * @param binomialStdDev 二项分布标准差
     * @return 变异比(%)
     */
    public static BigDecimal calculateVariationRatio(BigDecimal sampleStdDev, BigDecimal binomialStdDev) {
        // 验证输入合法性
        if (sampleStdDev == null || binomialStdDev == null) {
            return BigDecimal.ZERO;
        }

        // 计算变异比：sampleStdDev / binomialStdDev（分母保留8位）
        BigDecimal denominator = Calc.tidyDecimal(binomialStdDev, 8, true);
        // The denominator is first trimmed to 8 decimals by Calc.tidyDecimal; if the trimmed value
        // compares equal to zero, zero is returned instead of dividing.
        if (denominator.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }
        // Example: a sample deviation of 0.12 over a binomial one of 0.1 gives 120 (percent).
        double result = sampleStdDev.doubleValue() / denominator.doubleValue() * 100;
        // 使用getBigDecimal方式返回
        return Calc.getBigDecimal(result);
    }

    /**
     * 计算散点数据中X值的平均数
     *
     * @param scatterData 散点数据列表
     * @return X值的平均数
     */
    public static BigDecimal calculateScatterXMean(List<BinomialPoint> scatterData) {
        if (scatterData == null || scatterData.isEmpty()) {
            return BigDecimal.ZERO;
        }

        // 计算X值的平均数
        double mean = scatterData.stream()
                .map(BinomialPoint::getX)
                .filter(Objects::nonNull)
                .mapToDouble(BigDecimal::doubleValue)
                .average()
                .orElse(0.0);

        return Calc.getBigDecimal(mean);
    }

    /**
     * 计算散点数据中X值的样本标准差
     *
     * @param scatterData 散点数据列表
     * @param mean        X值的平均数
     * @return X值的样本标准差
     */
    public static BigDecimal calculateScatterXSampleStdDev(List<BinomialPoint> scatterData, BigDecimal mean) {
        // The size check counts points whose X is null, and those are filtered out only
        // afterwards.
        if (scatterData == null || scatterData.size() < 2 || mean == null) {
            return BigDecimal.ZERO;
        }

        // 提取X值列表
        List<BigDecimal> xList = scatterData.stream()
                .map(BinomialPoint::getX)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        // 计算样本标准差
        return CommonUtil.calculateSampleStandardDeviation(xList, mean);
    }

    /**
     * 计算理想拟合线
     *
     * @param scatterData 散点数据列表
     * @return 理想拟合线
     */
    public static NormalPlotResult calculateIdealFittingLine(List<BinomialPoint> scatterData, int decimalNum) {
        // 计算X值的平均数
        BigDecimal mean = calculateScatterXMean(scatterData);

        // 计算X值的样本标准差
        BigDecimal stdDev = calculateScatterXSampleStdDev(scatterData, mean);

        // 计算回归参数
        return FittingNormalUtil.calculateRegressionParams(mean, stdDev, decimalNum);
    }

    /**
     * 计算排名（处理并列情况，取平均排名）
     */
    private static Map<BigDecimal, Double> calculateRanks(Map<Integer, BigDecimal> sortedPoints) {
        // Keys must run from 0 to size−1 in ascending value order, as calculateScatterData builds
        // them. Ties are found with compareTo, so 0.20 and 0.2 form one group.
        Map<BigDecimal, Double> valueToRank = new HashMap<>();
        int i = 0;
        while (i < sortedPoints.size()) {
            // 找到相同X值的范围
            BigDecimal currentValue = sortedPoints.get(i);
            int j = i;
            while (j < sortedPoints.size() && sortedPoints.get(j).compareTo(currentValue) == 0) {
                j++;
            }

            // 计算平均排名
            double avgRank = 0;
            for (int k = i; k < j; k++) {
                avgRank += (k + 1); // 排名从1开始
            }
            // Example: sorted [0.1, 0.2, 0.2, 0.5] map to 0.1→1, 0.2→(2+3)/2=2.5 and 0.5→4.
            avgRank /= (j - i);

            // Each distinct value gets one entry; HashMap lookups use BigDecimal.equals, which
            // also compares scale.
            valueToRank.put(currentValue, avgRank);
            i = j;
        }
        return valueToRank;
    }

    /**
     * 手动计算百分位数（位置按 (n+1)*p 计算）
     *
     * @param data       原始数据列表
     * @param percentile 百分位（如25表示Q1，75表示Q3）
     * @return 百分位数结果
     */
    private static double calculatePercentile(List<Double> data, double percentile) {
        // 1. 排序（分位数计算的前提）
        List<Double> sortedData = new ArrayList<>(data);
        // The sort works on a copy, so the caller's list keeps its order.
        Collections.sort(sortedData);
        int n = sortedData.size();

        // 2. 分位数位置计算：(n+1)*p
        double pos = (n + 1) * percentile / 100.0;

        // 3. 特殊位置处理：pos≤1 取最小值，pos≥n 取最大值
        if (pos <= 1) {
            // Positions at or below 1 clamp to the minimum; an empty list has no element 0, so at
            // least one value is needed.
            return sortedData.get(0);
        }
        if (pos >= n) {
            return sortedData.get(n - 1);
        }

        // 4. 线性插值：k为整数部分，f为小数部分
        int k = (int) Math.floor(pos);
        // Example: n=6 at the 25th percentile gives pos=1.75, k=1 and f=0.75, so the result is
        // s[0]+0.75·(s[1]−s[0]).
        double f = pos - k;

        // 5. 位置转索引（从1开始→从0开始），插值计算
        double x1 = sortedData.get(k - 1);
        double x2 = sortedData.get(k);
        return x1 + f * (x2 - x1);
    }

    /**
     * Folds the probability into the lower tail, applies a rational approximation in t=sqrt(−2 ln
     * p), and restores the sign. The input must lie strictly between 0 and 1, because at 0 or 1
     * the log is infinite.
     */
    public static double calculateZScore(double percentile) {
        // 近似计算标准正态分布的Z分数
        double p = percentile > 0.5 ? 1 - percentile : percentile;
        double t = Math.sqrt(-2.0 * Math.log(p));

        double z = t - (2.515517 + 0.802853 * t + 0.010328 * t * t) /
                (1.0 + 1.432788 * t + 0.189269 * t * t + 0.001308 * t * t * t);

        return percentile > 0.5 ? z : -z;
    }

}
