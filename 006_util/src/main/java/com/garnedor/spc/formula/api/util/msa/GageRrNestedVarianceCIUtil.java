package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;

/**
 * <p>
 * 嵌套方差置信区间工具类
 * </p>
 * 基于ANOVA均方（MS）的方差组合置信区间计算，适用于嵌套型GR&R。
 */
public class GageRrNestedVarianceCIUtil {

    /**
     * 方差组合置信区间（下+上）
     * <p>
     * 计算形如 Σ cᵢ·MSᵢ 的方差组合（系数可为负）的置信区间。
     * </p>
     * 先按显著性水平 alpha 由各自由度求 G_q、H_q，
     * 经 calculateGxyPrime、calculateGqr、calculateHqr 求方差的下/上限 l、u，
     * 取平方根后从点估计值中减去/加上，并截取为非负。
     *
     * @param coefficients 均方项系数数组
     * @param meanSquares 均方数组
     * @param dfs 自由度数组（与均方一一对应）
     * @param alpha 显著性水平
     * @param scale 结果保留小数位
     * @param estimate 点估计值
     * @return 计算得到的置信区间结果
     */
    public static CIResult calculateLinearVarianceCi(double[] coefficients, double[] meanSquares,
                                                     int[] dfs, double alpha, int scale, double estimate) {
        // The two roots come back as [√l, √u]. sqrtVOfCombination may already have swapped them
        // for the sign pattern of the coefficients, so index 0 always feeds the lower limit.
        double[] sqrtV = sqrtVOfCombination(coefficients, meanSquares, dfs, alpha);
        // Both limits are floored at 0. A small estimate with a wide √l gives a lower bound of
        // exactly 0, not a negative value.
        double sigmaLower = Math.max(0, estimate - sqrtV[0]);
        double sigmaUpper = Math.max(0, estimate + sqrtV[1]);
        return toCiResult(sigmaLower, sigmaUpper, scale);
    }

    /**
     * 贡献率置信区间（百分比形式）
     * <p>
     * 计算方差贡献率的置信区间，以百分比形式返回。
     * </p>
     *
     * 贡献率 Rate = σComponent² / σTotal²，本方法在 Σ (cᵢ - ρ·eᵢ)·MSᵢ 的置信限
     * （经 calculateGxyPrime、calculateGqr、calculateHqr 得到）上求解 g(ρ)=0 的 ρₗ、ρᵤ（均在 [0,1] 内），
     * 再乘以100得到百分比置信区间。
     *
     * @param componentCoefficients 分量系数数组
     * @param totalCoefficients 总变差（Total）系数数组
     * @param meanSquares 均方数组
     * @param dfs 自由度数组（与均方一一对应）
     * @param alpha 显著性水平
     * @param scale 结果保留小数位
     * @return 计算得到的置信区间结果（百分比形式）
     */
    public static CIResult calculateContributionRateCi(double[] componentCoefficients,
                                                       double[] totalCoefficients,
                                                       double[] meanSquares,
                                                       int[] dfs,
                                                       double alpha,
                                                       int scale) {
        // Both bounds solve g(ρ)=0 on the same inputs and differ only in isLower. Each root stays
        // in [0,1] before it is scaled to percent.
        double rho_l = solveRatioBound(componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, true);
        double rho_u = solveRatioBound(componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, false);
        return toCiResult(rho_l * 100, rho_u * 100, scale);
    }

    /**
     * PartContributionRate置信区间
     * <p>
     * 计算部件贡献率的置信区间，以百分比形式返回。
     * </p>
     * 下限：g(0) ≤ 0 时取 0；否则若 g(1) ≥ 0，经 partToTotalRatioLowerSecondMethod（第二方法）求解；
     * 否则经 solveRatioBound 求解。上限经 solveRatioBound 求解。结果乘以100得百分比。
     *
     * @param componentCoefficients 分量系数数组
     * @param totalCoefficients 总变差（Total）系数数组
     * @param meanSquares 均方数组
     * @param dfs 自由度数组（与均方一一对应）
     * @param alpha 显著性水平
     * @param scale 结果保留小数位
     * @return PartContributionRate置信区间（百分比形式）
     */
    public static CIResult calculatePartContributionRateCi(double[] componentCoefficients,
                                                           double[] totalCoefficients,
                                                           double[] meanSquares,
                                                           int[] dfs,
                                                           double alpha,
                                                           int scale) {
        // 检查ρ边界情况
        double rho_l;
        double rho_u;

        // 检查 g(0) ≤ 0 → ρ_L = 0
        double gAt0 = ratioBoundFunction(0, componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, true);
        // Unlike solveRatioBound, a lower-side g(1) ≥ 0 does not give 1.0 here. It hands off to
        // the second method, which reads only the first three mean squares and degrees of freedom.
        if (gAt0 <= 0) {
            rho_l = 0.0;
        } else {
            // 检查 g(1) ≥ 0 → 改用第二方法
            double gAt1 = ratioBoundFunction(1, componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, true);
            if (gAt1 >= 0) {
                // 第二方法求解
                rho_l = partToTotalRatioLowerSecondMethod(meanSquares, dfs, alpha);
            } else {
                // 否则求解 g(ρ) = 0
                rho_l = solveRatioBound(componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, true);
            }
        }

        // 上限求解
        rho_u = solveRatioBound(componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, false);

        return toCiResult(rho_l * 100, rho_u * 100, scale);
    }

    /**
     * PartToTotalRatio 置信区间下限（第二方法）
     * <p>
     * 由三个均方及其自由度反推操作员数、零件数与重复数，
     * 用卡方与 F 分布分位数计算部件占总变差比率置信区间的下限 ρ_L。
     * </p>
     *
     * @param meanSquares 均方数组（长度为3）
     * @param dfs 自由度数组（长度为3）
     * @param alpha 显著性水平
     * @return ρ_L 下限，截取到 [0,1]
     */
    private static double partToTotalRatioLowerSecondMethod(double[] meanSquares, int[] dfs, double alpha) {
        // Entries are read by position: index 0 is operator, 1 is part within operator, 2 is
        // repeatability. The counts rebuilt below depend on this order.
        double ms1 = meanSquares[0];
        double ms2 = meanSquares[1];
        double ms3 = meanSquares[2];
        int df1 = dfs[0];
        int df2 = dfs[1];
        int df3 = dfs[2];

        // 由自由度反推操作员数、零件数与重复数（整数除法）
        int operatorCount = df1 + 1;
        // Example: 3 operators with 5 parts each and 3 trials give dfs {2, 12, 30}. Then 12/3+1 =
        // 5 parts and 30/(5·3)+1 = 3 trials. The integer division relies on a balanced design.
        int partCount = df2 / operatorCount + 1;
        int replicateCount = df3 / (partCount * operatorCount) + 1;

        double v1 = partCount * ms2;
        double m1 = df2;
        double v2 = partCount * ms3;
        double m2 = df3;
        // p·(r-1) is the weight of MS3 in v3. It is reused, squared, in the denominator of m3.
        double totalCoef3 = partCount * (replicateCount - 1);
        double v3 = ms1 + (partCount - 1) * ms2 + totalCoef3 * ms3;

        // v3 的近似自由度（Satterthwaite 形式）
        double ms1Sqr = ms1 * ms1;
        double ms2Sqr = ms2 * ms2;
        double ms3Sqr = ms3 * ms3;
        // m3 is usually not an integer, so f13 goes through the double-dof F quantile.
        double m3 = v3 * v3
                / (ms1Sqr / df1 + (partCount - 1) * (partCount - 1) * ms2Sqr / df2
                + totalCoef3 * totalCoef3 * ms3Sqr / df3);

        // m1 equals df2, so the int cast loses nothing. m3, by contrast, is passed unrounded.
        double chiLower = chiSquareQuantile(1 - alpha, (int) m1);
        double f12 = fDistributionQuantile(1 - alpha, m1, m2);
        double f13 = fDistributionQuantile(1 - alpha, m1, m3);

        double v1OverV2 = v1 / v2;
        double chiOverM1 = chiLower / m1;
        double term = v1OverV2 - chiOverM1 + f12 * (chiOverM1 - f12) / v1OverV2;
        double rhoL = v2 / (v3 * f13) * term;
        // The result is clamped to [0,1], so a negative term gives 0 rather than a negative ratio.
        return Math.max(0, Math.min(1, rhoL));
    }

    /**
     * 由 %PartContribution 置信区间推导 GR&R 总贡献率置信区间
     * （%GRR = 100 - %Part，二者构成 100% 分解）。
     *
     * @param partContributionRateCi %PartContribution 置信区间
     * @return GR&R 总贡献率置信区间；入参为 null 时返回 null
     */
    public static CIResult calculateGageContributionRateCiByComplement(CIResult partContributionRateCi) {
        // A null interval in gives null out, not an exception.
        if (partContributionRateCi == null) {
            return null;
        }
        // Taking the complement reverses order, so the part upper bound becomes the gage lower
        // bound. Example: part [80, 95] gives gage [5, 20].
        double gageCiLower = 100.0 - partContributionRateCi.getUpperBound().doubleValue();
        double gageCiUpper = 100.0 - partContributionRateCi.getLowerBound().doubleValue();
        // Part bounds outside [0,100] would otherwise produce gage bounds below 0 or above 100.
        gageCiLower = Math.max(0, Math.min(100, gageCiLower));
        gageCiUpper = Math.max(0, Math.min(100, gageCiUpper));
        // The gage result is rounded to the decimal places of the incoming lower bound.
        int scale = partContributionRateCi.getLowerBound().scale();
        return toCiResult(gageCiLower, gageCiUpper, scale);
    }

    /**
     * 解比例边界：g(ρ)=0 的根，用于贡献率 CI。
     * <pre>
     *   ρ_U: g(1) ≥ 0 → 1.0；否则若 g(0) ≤ 0 → 0.0；否则二分求解
     *   ρ_L: g(0) ≤ 0 → 0.0；否则若 g(1) ≥ 0 → 1.0；否则二分求解
     * </pre>
     *
     * @param componentCoefficients 分量系数
     * @param totalCoefficients     总变差系数
     * @param meanSquares           均方数组
     * @param dfs                   自由度数组（与 meanSquares 一一对应）
     * @param alpha                 显著性水平
     * @param isLower               true 求 ρ 下限，false 求 ρ 上限
     * @return ρ 边界值 [0,1]
     */
    private static double solveRatioBound(double[] componentCoefficients,
                                          double[] totalCoefficients,
                                          double[] meanSquares,
                                          int[] dfs,
                                          double alpha,
                                          boolean isLower) {
        double gAt0 = ratioBoundFunction(0, componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, isLower);
        double gAt1 = ratioBoundFunction(1, componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, isLower);

        // The two branches disagree only when g(0) ≤ 0 and g(1) ≥ 0 together. The lower bound then
        // returns 0 and the upper bound returns 1.
        if (isLower) {
            // 下限 ρ_L：先判 g(0)，再判 g(1)
            if (gAt0 <= 0) {
                return 0.0;
            }
            if (gAt1 >= 0) {
                return 1.0;
            }
        } else {
            // 上限 ρ_U：先判 g(1)，再判 g(0)
            if (gAt1 >= 0) {
                return 1.0;
            }
            if (gAt0 <= 0) {
                return 0.0;
            }
        }

        // 二分求解 g(ρ)=0，区间 [0,1]
        double lo = 0.0;
        double hi = 1.0;
        // 200 halvings run far past double precision, so the loop ends by count. Later iterations
        // leave mid unchanged.
        for (int i = 0; i < 200; i++) {
            double mid = (lo + hi) / 2.0;
            double gMid = ratioBoundFunction(mid, componentCoefficients, totalCoefficients, meanSquares, dfs, alpha, isLower);
            if ((isLower && gMid > 0) || (!isLower && gMid > 0)) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2.0;
    }

    /**
     * 比例边界函数 g(ρ)。
     * <pre>
     *   dHat = Σ (dᵢ × MSᵢ)，其中 dᵢ = eᵢ - ρ × cᵢ（e=分量系数，c=总变差系数）
     *   l(ρ)=sqrtVl(d, ...), u(ρ)=sqrtVu(d, ...)
     *   下限: g(ρ) = dHat - l(ρ)
     *   上限: g(ρ) = dHat + u(ρ)
     * </pre>
     *
     * @param rho                  比例参数 ρ
     * @param componentCoefficients 分量系数
     * @param totalCoefficients     总变差系数
     * @param meanSquares           均方数组
     * @param dfs                   自由度数组
     * @param alpha                 显著性水平
     * @param isLower               true 为下限，false 为上限
     */
    private static double ratioBoundFunction(double rho,
                                             double[] componentCoefficients,
                                             double[] totalCoefficients,
                                             double[] meanSquares,
                                             int[] dfs,
                                             double alpha,
                                             boolean isLower) {
        int len = meanSquares.length;
        double[] d = new double[len];
        double dHat = 0;
        for (int i = 0; i < len; i++) {
            // Example: component {1, 0} and total {1, 1} at ρ = 0.25 give d = {0.75, -0.25}. The
            // sign pattern of d then decides which limit formulas apply.
            d[i] = componentCoefficients[i] - rho * totalCoefficients[i];
            dHat += d[i] * meanSquares[i];
        }
        double[] sqrtV = sqrtVOfCombination(d, meanSquares, dfs, alpha);
        return isLower ? dHat - sqrtV[0] : dHat + sqrtV[1];
    }

    /**
     * 对形如 Σ dᵢ·MSᵢ 的方差组合，根据系数符号组合计算置信限，并返回 [sqrtVl, sqrtVu]（即 l(x)、u(x) 的平方根）。
     * <p>
     * 当负系数个数 ≤ 1 时直接计算；否则用 d'ᵢ=-dᵢ 代入后交换下限与上限（系数乘“-1”规则）。
     * </p>
     *
     * @param coefficients 均方项系数数组
     * @param meanSquares 均方数组
     * @param dfs 自由度数组（与均方一一对应）
     * @param alpha 显著性水平
     * @return [sqrtVl, sqrtVu]，即 √l(x) 与 √u(x)
     */
    private static double[] sqrtVOfCombination(double[] coefficients, double[] meanSquares,
                                               int[] dfs, double alpha) {
        // With two or more negative coefficients the limits are computed on -d, where l(d) = u(-d)
        // and u(d) = l(-d). That identity is why the returned pair is swapped.
        if (countNegative(coefficients) >= 2) {
            // 系数乘“-1”：用 d'ᵢ=-dᵢ 代入，则 l(x)=u(d')，u(x)=l(d')
            double[] negated = new double[coefficients.length];
            for (int i = 0; i < coefficients.length; i++) {
                negated[i] = -coefficients[i];
            }
            double[] flipped = new double[]{sqrtVl(negated, meanSquares, dfs, alpha),
                    sqrtVu(negated, meanSquares, dfs, alpha)};
            return new double[]{flipped[1], flipped[0]};
        }
        double sqrtVl = sqrtVl(coefficients, meanSquares, dfs, alpha);
        double sqrtVu = sqrtVu(coefficients, meanSquares, dfs, alpha);
        return new double[]{sqrtVl, sqrtVu};
    }

    /**
     * 计算方差下限 l(x) 的平方根。
     */
    private static double sqrtVl(double[] coefficients, double[] meanSquares, int[] dfs, double alpha) {
        int len = coefficients.length;
        double[] g = new double[len];
        double[] h = new double[len];
        for (int i = 0; i < len; i++) {
            g[i] = calculateGq(dfs[i], alpha);
            h[i] = calculateHq(dfs[i], alpha);
        }
        // Positive-positive cross terms enter l only when some coefficient is negative. With all
        // coefficients non-negative, l is just the sum of squared G-weighted terms.
        boolean hasNegative = countNegative(coefficients) > 0;
        double vl = 0;

        for (int i = 0; i < len; i++) {
            double term = coefficients[i] * meanSquares[i];
            // A zero coefficient picks h, but its term is 0, so it adds nothing.
            double coef = coefficients[i] > 0 ? g[i] : h[i];
            vl += coef * coef * term * term;
        }

        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                double ci = coefficients[i];
                double cj = coefficients[j];
                if (ci == 0 || cj == 0) {
                    continue;
                }
                double product = ci * cj * meanSquares[i] * meanSquares[j];
                // Only pairs with at least one positive coefficient add to l, and
                // negative-negative pairs add nothing. For mixed signs, G_qr takes the positive
                // index as q and the negative one as r.
                if (ci > 0 && cj > 0) {
                    if (hasNegative) {
                        vl += calculateGxyPrime(dfs[i], dfs[j], alpha, g[i], g[j]) * product;
                    }
                } else if (ci > 0) {
                    vl += calculateGqr(dfs[i], dfs[j], alpha, g[i], h[j]) * Math.abs(product);
                } else if (cj > 0) {
                    vl += calculateGqr(dfs[j], dfs[i], alpha, g[j], h[i]) * Math.abs(product);
                }
            }
        }
        // Negative cross terms can push vl below 0. It is floored before the root so the result is
        // never NaN.
        return Math.sqrt(Math.max(0, vl));
    }

    /**
     * 计算方差上限 u(x) 的平方根。
     */
    private static double sqrtVu(double[] coefficients, double[] meanSquares, int[] dfs, double alpha) {
        int len = coefficients.length;
        double[] g = new double[len];
        double[] h = new double[len];
        for (int i = 0; i < len; i++) {
            g[i] = calculateGq(dfs[i], alpha);
            h[i] = calculateHq(dfs[i], alpha);
        }
        double vu = 0;

        for (int i = 0; i < len; i++) {
            double term = coefficients[i] * meanSquares[i];
            // This is the reverse of sqrtVl: H weights positive coefficients and G weights
            // negative ones.
            double coef = coefficients[i] > 0 ? h[i] : g[i];
            vu += coef * coef * term * term;
        }

        for (int i = 0; i < len; i++) {
            for (int j = i + 1; j < len; j++) {
                double ci = coefficients[i];
                double cj = coefficients[j];
                if (ci == 0 || cj == 0) {
                    continue;
                }
                double product = Math.abs(ci * cj * meanSquares[i] * meanSquares[j]);
                // Only mixed-sign pairs add to u. H_qr takes the positive index as q and the
                // negative one as r.
                if (ci > 0 && cj < 0) {
                    vu += calculateHqr(dfs[i], dfs[j], alpha, h[i], g[j]) * product;
                } else if (cj > 0 && ci < 0) {
                    vu += calculateHqr(dfs[j], dfs[i], alpha, h[j], g[i]) * product;
                }
            }
        }
        return Math.sqrt(Math.max(0, vu));
    }

    private static int countNegative(double[] coefficients) {
        int count = 0;
        for (double c : coefficients) {
            if (c < 0) {
                count++;
            }
        }
        return count;
    }

    /**
     * 转换为置信区间结果（按 scale 位 HALF_UP 四舍五入）
     */
    private static CIResult toCiResult(double lower, double upper, int scale) {
        // BigDecimal.valueOf goes through Double.toString, so a NaN or infinite bound throws
        // NumberFormatException here.
        return new CIResult(BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP));
    }

    /**
     * 计算 H_q 系数
     */
    private static double calculateHq(int df, double alpha) {
        // H_q = df / χ²(alpha; df) - 1
        double chi2 = chiSquareQuantile(alpha, df);
        // alpha is the lower-tail probability here. For small alpha the quantile lies below df,
        // which makes H_q positive.
        return (double) df / chi2 - 1.0;
    }

    /**
     * 计算 G_q 系数
     */
    private static double calculateGq(int df, double alpha) {
        // G_q = 1 - df / χ²(1-alpha; df)
        double chi2 = chiSquareQuantile(1 - alpha, df);
        // For small alpha the upper quantile exceeds df, which keeps G_q between 0 and 1.
        return 1.0 - (double) df / chi2;
    }

    // ========== 嵌套方差辅助函数 ==========

    /**
     * 交叉项系数 H_qr
     * <pre>
     *   H_qr = [(1-F)^2 - H_q^2·F^2 - G_r^2] / F
     *   其中 F = F 分布 alpha 分位数（自由度 dfQ, dfR）
     * </pre>
     */
    private static double calculateHqr(int dfQ, int dfR, double alpha, double Hq, double Gr) {
        // H_qr uses the lower alpha quantile of F(dfQ, dfR), while G_qr uses the upper 1 - alpha
        // quantile.
        double F = fDistributionQuantile(alpha, dfQ, dfR);
        return (Math.pow(1 - F, 2) - Math.pow(Hq, 2) * Math.pow(F, 2) - Math.pow(Gr, 2)) / F;
    }

    /**
     * 交叉项系数 G_qr
     * <pre>
     *   G_qr = [(F-1)^2 - G_q^2·F^2 - H_r^2] / F
     *   其中 F = F 分布 1-alpha 分位数（自由度 dfQ, dfR）
     * </pre>
     */
    private static double calculateGqr(int dfQ, int dfR, double alpha, double Gq, double Hr) {
        double F = fDistributionQuantile(1 - alpha, dfQ, dfR);
        return (Math.pow(F - 1, 2) - Math.pow(Gq, 2) * Math.pow(F, 2) - Math.pow(Hr, 2)) / F;
    }

    /**
     * 方差下限中两个正系数项之间的交叉项系数（仅在存在负系数时使用）。
     * <pre>
     *   G'_xy = (1 - (m+n)/χ²_{1-alpha}(m+n))^2 (m+n)^2 / (mn) - G_x^2 (m/n) - G_y^2 (n/m)
     * </pre>
     */
    private static double calculateGxyPrime(int dfX, int dfY, double alpha, double Gx, double Gy) {
        int dfSum = dfX + dfY;
        double chi2 = chiSquareQuantile(1 - alpha, dfSum);
        double term1 = Math.pow(1 - dfSum / chi2, 2) * Math.pow(dfSum, 2) / (dfX * dfY);
        // Each expression starts from a double, so dfX / dfY is evaluated in floating point and
        // not truncated.
        double term2 = Math.pow(Gx, 2) * dfX / dfY;
        double term3 = Math.pow(Gy, 2) * dfY / dfX;
        return term1 - term2 - term3;
    }

    /**
     * 卡方分布 p 分位数
     */
    private static double chiSquareQuantile(double p, int df) {
        // Degrees of freedom of 0 or less are rejected before a distribution is built.
        if (df <= 0) {
            throw new IllegalArgumentException("自由度必须 > 0");
        }
        ChiSquaredDistribution chi2 = new ChiSquaredDistribution(df);
        return chi2.inverseCumulativeProbability(p);
    }

    /**
     * F 分布 p 分位数（整数自由度）
     */
    private static double fDistributionQuantile(double p, int df1, int df2) {
        return fDistributionQuantile(p, (double) df1, (double) df2);
    }

    /**
     * F 分布 p 分位数（可为小数自由度，如 partToTotalRatioLowerSecondMethod 中的近似自由度）
     */
    private static double fDistributionQuantile(double p, double df1, double df2) {
        // Both degrees of freedom must be positive, including the non-integer m3.
        if (df1 <= 0 || df2 <= 0) {
            throw new IllegalArgumentException("自由度必须 > 0");
        }
        FDistribution fDist = new FDistribution(df1, df2);
        return fDist.inverseCumulativeProbability(p);
    }
}
