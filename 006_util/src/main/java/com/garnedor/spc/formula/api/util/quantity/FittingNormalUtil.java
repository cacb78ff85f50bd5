package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;
import com.garnedor.spc.formula.api.util.quantity.entity.FittingNormalPoint;
import com.garnedor.spc.formula.api.util.quantity.entity.NormalPlotResult;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.distribution.NormalDistribution;

public class FittingNormalUtil {
    private static final MathContext MC = MathContext.DECIMAL128;
    /**
     * 计算AD检验统计量A²（基于标准化数据）
     * 公式：A² = -n - (1/n)∑_{i=1}^n (2i-1)[ln(F(Y_i)) + ln(1 - F(Y_{n+1-i}))]
     * @param data 样本数据
     * @param mean 均值
     * @param stdDev 标准差
     * @return AD检验统计量A²
     */
    public static BigDecimal calculateADStat(List<BigDecimal> data, BigDecimal mean, BigDecimal stdDev) {
        // A null list is rejected before size() is called. At least three values are required.
        if (data == null || data.isEmpty() || data.size() < 3) {
            throw new RuntimeException("样本量需≥3才能进行AD检验");
        }

        // A zero standard deviation would make every z a division by zero, so it is rejected
        // before any CDF call.
        if (stdDev.compareTo(BigDecimal.ZERO) == 0) {
            throw new RuntimeException("标准差为0，无法计算Z分数");
        }
        // 1. 数据排序
        NormalDistribution normalDistribution = new NormalDistribution();
        // Sorting a copy leaves the caller's list in its original order.
        List<BigDecimal> sortedData = new ArrayList<>(data);
        Collections.sort(sortedData); // 升序排序Y1≤Y2≤…≤Yn
        int n = sortedData.size();

        // 2. 计算Σ项
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            double y_i = sortedData.get(i).doubleValue();
            // y_rev is Y_{n+1-i} in the 1-based formula. For n = 5 and i = 0 it is the largest
            // value.
            double y_rev = sortedData.get(n - 1 - i).doubleValue();

            // 计算F(Y_i) = P(X ≤ Y_i)
            double z_i = (y_i - mean.doubleValue()) / stdDev.doubleValue();
            double F_y_i = normalDistribution.cumulativeProbability(z_i);

            // 计算1 - F(Y_rev) = P(X > Y_rev)，取 -z 的分布函数，远离均值的点不会因 1 - 1 = 0 得到 ln(0)
            double z_rev = (y_rev - mean.doubleValue()) / stdDev.doubleValue();
            double upperTail = normalDistribution.cumulativeProbability(-z_rev);

            // 计算(2i-1) * [ln(F(Y_i)) + ln(1 - F(Y_rev))]
            int term = 2 * (i + 1) - 1;
            // Each log term is weighted by 2i-1 and paired with the mirrored value Y_{n+1-i}.
            // Ascending order of sortedData is what makes this pairing match the formula.
            sum += term * (Math.log(F_y_i) + Math.log(upperTail));
        }

        // 3. 计算A²
        return Calc.getBigDecimal(-n - (sum / n));
    }

    /**
     * AD检验（Anderson-Darling检验）的P值计算
     * <p>
     * AD检验的基本思想：
     * - 检验一组数据是否来自于某个特定的分布（如正态分布、指数分布等）
     * - 计算一个统计量A，该统计量越大，表示偏离理论分布的程度越大
     * - P值表示在原假设（数据来自指定分布）成立的情况下，观察到当前或更极端结果的概率
     * <p>
     * 分析流程：
     * 1. 计算F(Xi)：已知随机变量X的具体值Xi，求出它在该分布中的分位点（即分布函数F(Xi)的值，也就是P(X≤Xi)）
     * 2. 计算AD检验统计量A²
     * 3. 计算校正后的统计量A²'
     * 4. 通过分段函数计算P值
     *
     * @param adStat AD检验统计量A²
     * @param N      样本容量
     * @return AD检验的P值
     */
    public static BigDecimal estimatePValue(BigDecimal adStat, int N) {
        // 计算校正后的统计量A²'
        double a2Prime = adStat.doubleValue() * (1 + 0.75/N + 2.25/Math.pow(N, 2));

        // 根据A²'值范围分段计算P值
        if (a2Prime >= 13) {
            // A²' is A² scaled by 1 + 0.75/N + 2.25/N². For example, N = 10 gives 1.0975. Values
            // of 13 and above return exactly zero.
            return BigDecimal.ZERO;
        } else if (a2Prime > 0.6) {
            // P值 ≈ exp(1.2937 – 5.709A²' + 0.0186A²'²)
            double term = 1.2937 - 5.709 * a2Prime + 0.0186 * Math.pow(a2Prime, 2);
            // For A²' above 0.6, A²' = 1.0 gives exp(1.2937 - 5.709 + 0.0186) = exp(-4.3967) ≈
            // 0.0123.
            return Calc.getBigDecimal(Math.exp(term));
        } else if (a2Prime > 0.34) {
            // P值 ≈ exp(0.9177 – 4.279A²' − 1.38A²'²)
            double term = 0.9177 - 4.279 * a2Prime - 1.38 * Math.pow(a2Prime, 2);
            // This branch covers 0.34 < A²' ≤ 0.6.
            return Calc.getBigDecimal(Math.exp(term));
        } else if (a2Prime > 0.2) {
            // P值 ≈ 1 – exp(−8.318 + 42.796A²' − 59.938A²'²)
            double term = -8.318 + 42.796 * a2Prime - 59.938 * Math.pow(a2Prime, 2);
            // For 0.2 < A²' ≤ 0.34, A²' = 0.3 gives 1 - exp(-0.8736) ≈ 0.583.
            return Calc.getBigDecimal(1 - Math.exp(term));
        } else {
            // P值 ≈ 1 – exp(−13.436 + 101.14A²' − 223.73A²'²)
            double term = -13.436 + 101.14 * a2Prime - 223.73 * Math.pow(a2Prime, 2);
            // This branch covers A²' of 0.2 or less, including zero.
            return Calc.getBigDecimal(1 - Math.exp(term));
        }
    }
    /**
     * 计算正态概率图数据和图表配置
     *
     * @param data 输入的数据列表 (List<BigDecimal>)
     * @return NormalPlotResult
     */
    public static NormalPlotResult calculateNormalPlotData(List<BigDecimal> data, BigDecimal calculatedMean, BigDecimal calculatedStdDev, int decimalNum) {
        if (data == null || data.size() < 2) {
            throw new RuntimeException("数据列表不能为空，且至少需要2个数据点。");
        }

        // 1. 数据排序 (Step 1: Sorts data in ascending order.)
        List<BigDecimal> sortedData = new ArrayList<>(data);
        // The ranks assigned in calculatePlotPoints assume ascending order.
        Collections.sort(sortedData);
        int n = sortedData.size();

        // 3. 计算transformedData (Z-分数/百分位数)
        List<FittingNormalPoint> plotPoints = calculatePlotPoints(sortedData, n, decimalNum);

        // 4. 提取所有 X 值和 Y 值作为分离的数组
        List<BigDecimal> xAxisData = plotPoints.stream()
                .map(FittingNormalPoint::getX)
                .collect(Collectors.toList());

        // The X and Y lists stay index-aligned because both come from the same ordered point list.
        List<BigDecimal> yAxisData = plotPoints.stream()
                .map(FittingNormalPoint::getY)
                .collect(Collectors.toList());

        return new NormalPlotResult(xAxisData, yAxisData, null);
    }

    /** * 计算正态概率点 (X, Y, Z) * * 这部分实现了中位秩近似法计算 Y 和 Z，并根据原始数据排序计算 X。 * * @param data 已排序的原始数据列表 * @param n 数据点总数 * @return 包含所有坐标点的列表
     */
    private static List<FittingNormalPoint> calculatePlotPoints(List<BigDecimal> data, int n, int decimalNum) {
        List<FittingNormalPoint> points = new ArrayList<>();
        // 标准正态分布 N(0, 1)
        NormalDistribution standardNormal = new NormalDistribution(0, 1);

        for (int i = 0; i < n; i++) {
            // The median rank keeps p strictly inside (0, 1), so the inverse CDF stays finite. For
            // n = 10, rank 1 gives 0.7/10.4 ≈ 0.0673 and rank 10 gives 9.7/10.4 ≈ 0.9327.
            int rank = i + 1; // 秩 (1-indexed)
            BigDecimal x = data.get(i); // X 轴：原始值

            // 基于中位秩近似法计算预期的累积频率 P
            // P = (rank - 0.3) / (n + 0.4)
            BigDecimal p = BigDecimal.valueOf(rank - 0.3)
                    .divide(BigDecimal.valueOf(n + 0.4), 10, RoundingMode.HALF_UP);

            // 理论分位数 (标准化变量)
            BigDecimal theoreticalZ = BigDecimal.valueOf(standardNormal.inverseCumulativeProbability(p.doubleValue()));

            // Z: 预期累积概率的百分比形式 (0-100%)
            points.add(new FittingNormalPoint(
                    Calc.tidyDecimal(x, Integer.valueOf(decimalNum), true), // X: Value
                    theoreticalZ,                    // Y: Theoretical Z-Score
                    Calc.tidyDecimal(p.multiply(BigDecimal.valueOf(100)), Integer.valueOf(decimalNum), true)          // Z: Percentile
            ));
        }

        return points;
    }

    /**
     * This builds the fitted line x_p = avg + sigma·z_p over the percentile list, with a 95% band
     * of ±1.96·SE.
     */
    public static NormalPlotResult calculateNormalRegressionParams(BigDecimal avg, BigDecimal sigma, int decimalNum, int n) {
        // 内部计算精度高，避免中间值舍入误差累积
        MathContext highPrecisionMc = new MathContext(50, RoundingMode.HALF_UP);

        BigDecimal nBig = Calc.getBigDecimal(n);
        BigDecimal bdNMinusOne = new BigDecimal(n - 1);

        // --- 1. 最终结果列表初始化 ---
        List<BigDecimal> xList = new ArrayList<>();
        List<BigDecimal> yList = new ArrayList<>();
        List<BigDecimal> zList = new ArrayList<>();
        List<BigDecimal> upperXList = new ArrayList<>();
        List<BigDecimal> lowerXList = new ArrayList<>();

        // --- 2. 计算通用的预测方差项 ---
        // Var(\hat{\mu}) = \sigma^2 / n (均值的方差)
        BigDecimal varMu = sigma.pow(2, highPrecisionMc).divide(nBig, highPrecisionMc);

        // Var(\hat{\sigma}) = \sigma^2 / (2(n-1)) (标准差的近似方差 - 这是近似值)
        BigDecimal denominatorForVarSigma = new BigDecimal(2).multiply(bdNMinusOne);
        // With n = 1 the divisor 2(n-1) is zero, and BigDecimal.divide throws ArithmeticException.
        // So n must be at least 2.
        BigDecimal varSigma = sigma.pow(2, highPrecisionMc).divide(denominatorForVarSigma, highPrecisionMc);

        // --- 3. 计算系数 K_{\gamma} ---
        NormalDistribution stdNorm = new NormalDistribution(0, 1);
        // K_{\gamma} = N^{-1}[(1 + \gamma) / 2] (\gamma = 0.95)
        BigDecimal K_gamma = new BigDecimal("1.959963984540054"); // 代表 95% 置信度的 Z 值

        // --- 4. 循环计算每个百分位点的 x 和 z ---
        List<Double> list = DoubleStream.iterate(1.0, d -> d + 1.0).limit(99).boxed().collect(Collectors.toList());
        // 样本量较大时补充更靠近两端的百分位点
        if (n > 58) {
            // For n > 58, 0.1 and 99.9 are added at both ends, giving 101 ascending points.
            list.add(0, 0.1d);
            list.add(list.size(), 99.9d);
        }
        if (n > 518) {
            // For n > 518, 0.01 and 99.99 are added outside those, giving 103 points. Index 0 and
            // the list end keep the order ascending.
            list.add(0, 0.01d);
            list.add(list.size(), 99.99d);
        }
        for (Double d : list) {
            double i = d; // i 对应百分位点
            double pValue = i / 100.0;

            // 4.1 计算标准化变量 (z_p 或 y) - 对应文档中的 Z_i
            double z_p_double = stdNorm.inverseCumulativeProbability(pValue);
            // The 50-digit context keeps the exact binary value of the double, so later rounding
            // happens only in tidyDecimal.
            BigDecimal z_p = new BigDecimal(z_p_double, highPrecisionMc);

            // 4.2 计算预测 x_{p} - 对应文档中的 x_{p}
            // \hat{x}_p = \hat{\mu} + \hat{\sigma} \cdot Z_p
            BigDecimal x_p = avg.add(sigma.multiply(z_p, highPrecisionMc), highPrecisionMc);

            // 4.3 计算预测方差 Var(\hat{x}_p) - 对应文档中的 \text{var}(\hat{x}_p)
            // Var(\hat{x}_p) = \text{var}(\hat{\mu}) + (Z_p)^2 \cdot \text{var}(\hat{\sigma})
            BigDecimal z_pSq = z_p.pow(2, highPrecisionMc);
            // For sigma = 2 and n = 11: varMu = 4/11 ≈ 0.364 and varSigma = 4/20 = 0.2. At z_p = 0
            // the SE is ≈ 0.603 and the margin is ≈ 1.18. The band widens toward the tails as z_p²
            // grows.
            BigDecimal varXp = varMu.add(z_pSq.multiply(varSigma, highPrecisionMc), highPrecisionMc);

            // 4.4 计算标准误差 SE(\hat{x}_p)
            BigDecimal seXp = CommonUtil.sqrt(varXp, highPrecisionMc);

            // 4.5 计算置信区间
            // Margin = K_{\gamma} \cdot \text{SE}(\hat{x}_p)
            BigDecimal margin = K_gamma.multiply(seXp, highPrecisionMc);
            BigDecimal lower = x_p.subtract(margin, highPrecisionMc);
            BigDecimal upper = x_p.add(margin, highPrecisionMc);

            // 整数百分位点保持整数形式
            BigDecimal yValue;
            // Whole percentiles are stored as 5 rather than 5.0, while 0.1 stays 0.1.
            if (i == Math.floor(i)) {
                yValue = BigDecimal.valueOf((long) i);
            } else {
                yValue = BigDecimal.valueOf(i);
            }

            // --- 5. 存储结果 ---
            yList.add(yValue); // 存储 y (此处为等于百分点数值)
            // The z list applies the polynomial CDF to z_p. For example, pValue 0.5 gives 50.
            zList.add(Calc.tidyDecimal(Calc.getBigDecimal(Double.valueOf(standardNormalCdf(z_p_double) * 100d)), Integer.valueOf(decimalNum), true));
            xList.add(Calc.tidyDecimal(x_p, Integer.valueOf(decimalNum), true));
            upperXList.add(Calc.tidyDecimal(upper, Integer.valueOf(decimalNum), true));
            lowerXList.add(Calc.tidyDecimal(lower, Integer.valueOf(decimalNum), true));
        }

        // All five lists hold one entry per percentile in the same order.
        return new NormalPlotResult(xList, yList, zList, upperXList, lowerXList);
    }

    /**
     * 计算正态概率图绘图所需的 X 和 Y 坐标
     *
     * @param mean       拟合的均值
     * @param stdDev     拟合的标准差
     * @param decimalNum 数据的小数位数
     * @return 包含 xList, yList (累积百分比) 和 zList (标准正态累积概率百分比) 的结果对象
     */
    public static NormalPlotResult calculateRegressionParams(BigDecimal mean, BigDecimal stdDev, int decimalNum) {
        List<BigDecimal> xList = new ArrayList<>();
        List<BigDecimal> yList = new ArrayList<>();
        List<BigDecimal> zList = new ArrayList<>();

        // 循环遍历 1 到 99 的累积百分比
        for (int i = 1; i < 100; i++) {
            // Y-轴: 累积概率 p (用于计算标准正态 Z 分数)
            double zP = i / 100.0;
            double zScore = BinomialProbabilityUtil.calculateZScore(zP);
            // X-轴: 观测值 x
            // x = mean + zScore * stdDev
            double x_val = mean.doubleValue() + stdDev.doubleValue() * zScore;

            xList.add(Calc.tidyDecimal(Calc.getBigDecimal(Double.valueOf(x_val)), Integer.valueOf(decimalNum), true));

            // y is the integer percentile, from 1 through 99.
            yList.add(new BigDecimal(i));
            zList.add(Calc.tidyDecimal(Calc.getBigDecimal(Double.valueOf(standardNormalCdf(zScore) * 100d)), Integer.valueOf(decimalNum), true));
        }

        return new NormalPlotResult(xList, yList, zList);
    }


    private static final double SQRT_2PI = Math.sqrt(2 * Math.PI); // √(2π)
    private static final double P = 0.2316419;                // 有理逼近系数
    private static final double A1 = 0.31938153;              // 有理逼近系数
    private static final double A2 = -0.356563782;            // 有理逼近系数
    private static final double A3 = 1.781477937;             // 有理逼近系数
    private static final double A4 = -1.821255978;            // 有理逼近系数
    private static final double A5 = 1.330274429;             // 有理逼近系数
    /**
     * This is a double polynomial approximation of Φ(z), using the constants above. The BigDecimal
     * overload uses the same constants via String.valueOf.
     */
    public static double standardNormalCdf(double z) {
        // 处理特殊情况
        if (z == 0) {
            // Zero returns exactly 0.5 without evaluating the polynomial.
            return 0.5;
        }
        if (z < 0) {
            // Negative z is mirrored once, so the polynomial only ever sees z > 0 and t stays in
            // (0, 1).
            return 1 - standardNormalCdf(-z); // 利用对称性
        }

        // 计算中间变量，基于有理逼近公式的构造逻辑
        double t = 1 / (1 + P * z);

        // 计算五次多项式部分
        double polynomial = A1 * t + A2 * t * t + A3 * t * t * t + A4 * Math.pow(t, 4) + A5 * Math.pow(t, 5);

        // 计算正态密度函数部分
        double exponent = Math.exp(-(z * z) / 2);
        double density = exponent / SQRT_2PI;

        // 组合结果
        return 1 - density * polynomial;
    }

    public static BigDecimal standardNormalCdf(BigDecimal z, MathContext mc) {
        if (z.compareTo(BigDecimal.ZERO) == 0) {
            return new BigDecimal("0.5", mc);
        }

        // 2. 取绝对值 (利用对称性)
        BigDecimal zVal = new BigDecimal(z.toString(), mc);
        boolean isNegative = zVal.compareTo(BigDecimal.ZERO) < 0;
        if (isNegative) {
            zVal = zVal.negate(mc);
        }

        // 3. Abramowitz & Stegun 有理逼近公式 (对于 z >= 0)
        // Phi(z) = 1 - (1 / sqrt(2*pi)) * exp(-z^2 / 2) * (a1*t + a2*t^2 + ... + a5*t^5), t = 1 / (1 + p * z)

        // 参数 p, a1, a2, a3, a4, a5
        BigDecimal pBig = new BigDecimal(String.valueOf(P), mc);
        BigDecimal one = BigDecimal.ONE;

        // 计算 t
        BigDecimal denominator = one.add(pBig.multiply(zVal, mc), mc);
        // mc must have a nonzero precision. 1/denominator rarely terminates, and an unlimited
        // context would make divide throw. The denominator is at least 1, so t lies in (0, 1].
        BigDecimal t = one.divide(denominator, mc);

        // 计算 t 的幂
        BigDecimal t2 = t.multiply(t, mc);
        BigDecimal t3 = t2.multiply(t, mc);
        BigDecimal t4 = t3.multiply(t, mc);
        BigDecimal t5 = t4.multiply(t, mc);

        // 计算系数部分 P(z)
        BigDecimal a1Big = new BigDecimal(String.valueOf(A1), mc);
        BigDecimal a2Big = new BigDecimal(String.valueOf(A2), mc);
        BigDecimal a3Big = new BigDecimal(String.valueOf(A3), mc);
        BigDecimal a4Big = new BigDecimal(String.valueOf(A4), mc);
        BigDecimal a5Big = new BigDecimal(String.valueOf(A5), mc);

        BigDecimal polynomial = a1Big.multiply(t, mc).add(
                a2Big.multiply(t2, mc), mc).add(
                a3Big.multiply(t3, mc), mc).add(
                a4Big.multiply(t4, mc), mc).add(
                a5Big.multiply(t5, mc), mc);

        // 计算 exp(-z^2 / 2)
        BigDecimal zSquared = zVal.multiply(zVal, mc);
        BigDecimal halfZSquared = zSquared.divide(new BigDecimal("2", mc), mc); // z^2 / 2

        // 注意：BigDecimal 类没有内置的 EXP 函数。这里需要借助 Java 的 Math 类来实现
        // 这种方式在数值计算上会引入 double 的精度限制，但考虑到 BigDecimal 自身没有超越函数，这是最可行的实现。
        // 为避免精度损失，一般情况下需要用泰勒级数或其他算法来计算 EXP，但为简洁和可读性，此处使用 double 的 Math.exp。
        BigDecimal exponent = new BigDecimal(Math.exp(halfZSquared.negate().doubleValue()), mc);

        // 组合结果
        // 1 - (1 / sqrt(2*pi)) * exp(-z^2/2) * polynomial
        BigDecimal sqrt2PiBig = new BigDecimal(String.valueOf(SQRT_2PI), mc);
        BigDecimal oneOverSqrt2Pi = one.divide(sqrt2PiBig, mc);

        BigDecimal term = exponent.multiply(oneOverSqrt2Pi, mc).multiply(polynomial, mc);

        BigDecimal phi = one.subtract(term, mc); // 得到 Phi(z) for z>=0

        // 4. 返回结果
        if (isNegative) {
            // Phi(-z) = 1 - Phi(z)
            return one.subtract(phi, mc);
        } else {
            return phi;
        }
    }

}
