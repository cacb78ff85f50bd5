/*
 * Computes confidence intervals for gage R&R variance components and for ratios of components to
 * total variation. The inputs are the mean squares S1Sq to S4Sq, their degrees of freedom n1 to
 * n4, the counts I, J and K, alpha and a rounding scale, all carried in a CIParam. Each public
 * method reads the fields it needs, derives G and H factors from chi-square quantiles and paired
 * factors from F quantiles through the private helpers, and returns the two bounds as BigDecimals
 * in a CIResult. Most variance intervals are an estimate minus and plus square roots of weighted
 * sums, floored at zero. Ratio intervals solve a quadratic per bound when both discriminants are
 * non-negative and otherwise use a quantile formula, then clamp to [0, 1] and scale by 100. The
 * class declares no fields, so calls share no state and need no order.
 */
package com.garnedor.spc.formula.api.util.msa;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.msa.dto.CIParam;
import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.apache.commons.math3.distribution.ChiSquaredDistribution;
import org.apache.commons.math3.distribution.FDistribution;

/**
 * Most interval methods round with BigDecimal.setScale and RoundingMode.HALF_UP at
 * param.getDecimalNum(). A negative scale there would round to tens or hundreds instead of to
 * decimal places.
 */
public class GageRRVarianceCIUtil {

    /**
     * 计算Gq
     * @param nq 自由度
     * @return Gq 计算结果
     */
    private static double calculateGq(CIParam param,int nq) {
        // Rejects zero or negative degrees of freedom up front, with a message carrying the bad
        // value, before a ChiSquaredDistribution is built from nq.
        if (nq <= 0) {
            throw new IllegalArgumentException("自由度nq必须>0：" + nq);
        }
        ChiSquaredDistribution chiSq = new ChiSquaredDistribution(nq);
        // Uses the upper-tail quantile at 1 - alpha. With nq=10 and alpha=0.05 the quantile is
        // about 18.307, so Gq = 1 - 10/18.307 ≈ 0.454, and (1 - Gq)·S² then equals nq·S²/χ², the
        // lower variance limit.
        double chiSqValue = chiSq.inverseCumulativeProbability(1 - param.getAlpha());
        return 1 - (nq / chiSqValue);
    }

    /**
     * 计算Hq
     * @param nq 自由度
     * @return Hq 计算结果
     */
    private static double calculateHq(CIParam param,int nq) {
        // Same guard as in calculateGq; it is repeated because this overload builds its own
        // distribution.
        if (nq <= 0) {
            throw new IllegalArgumentException("自由度nq必须>0：" + nq);
        }
        ChiSquaredDistribution chiSq = new ChiSquaredDistribution(nq);
        // Uses the lower-tail quantile at alpha. nq=10 and alpha=0.05 give about 3.940, so Hq =
        // 10/3.940 - 1 ≈ 1.538. At alpha 0 the quantile is 0 and Hq becomes infinite.
        double chiSqValue = chiSq.inverseCumulativeProbability(param.getAlpha());
        return (nq / chiSqValue) - 1;
    }

        /**
     * 6.5.1  若不进行交互作用检验，则GageRR无交互作用置信空间（方差区间）
     * 有重复的实验数据结构   有配置:操作者
     * 参数param需要传入参数：
     * n4 srs中自由度v(srs)
     * s4Sq srs中方差
     * alpha 显著性水平α
     * decimalNum  保留位数
     * @return 结果返回对象
     */
    public static CIResult reproducibilityWithOperator(CIParam param) {
        // 计算置信区间因子
        double G4 = calculateGq(param, param.getN4());
        // Only n4, S4Sq, alpha and decimalNum are read from param. Both factors come from the
        // CIParam-taking overloads, which compute the same values as the (int, double) helpers
        // used elsewhere.
        double H4 = calculateHq(param, param.getN4());

        // 置信区间计算：上下界
        double lower = (1 - G4) * param.getS4Sq();
        // (1 - G4)·S4Sq and (1 + H4)·S4Sq reduce to n4·S4Sq divided by the upper and the lower
        // chi-square quantile. n4=10, S4Sq=2 and alpha=0.05 give about 1.092 and 5.076.
        double upper = (1 + H4) * param.getS4Sq();


        // 转换为指定保留位数的数值
        BigDecimal lowerBD = Calc.getBigDecimal(Math.max(0, lower));
        // This method converts and rounds through Calc.getBigDecimal and Calc.tidyDecimal with
        // decimalNum rather than through BigDecimal.setScale, as most methods below do, so its
        // bounds follow whatever rounding Calc applies.
        BigDecimal upperBD = Calc.getBigDecimal(upper);

        return new CIResult(
                Calc.tidyDecimal(lowerBD, param.getDecimalNum(),true),
                Calc.tidyDecimal(upperBD, param.getDecimalNum(),true)
        );
    }

    /*----------------------------计算中间GageRR涉及到的指标-------------------------*/
        /**
     * 计算GageRR与交互作用之和的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateWithInteraction(CIParam param) {
        // 基础参数提取
        int I = param.getI();
        int K = param.getK();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum(); // 保留位数

        // 派生变量
        double I_minus_1 = I - 1;
        // I·K is multiplied as int and then widened. The VL and VU helpers square it, so I=3 and
        // K=2 give 6 and a divisor of 36.
        double denominator = I * K;

        // 计算Hqj与Gqj系数
        double H2 = calculateHq(n2, alpha);
        // Every coefficient is recomputed on each call through chiSquareQuantile, which throws
        // IllegalArgumentException for a degree of freedom of 0 or less. So n2, n3 and n4 must all
        // be positive here.
        double G2 = calculateGq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double G3 = calculateGq(n3, alpha);
        double H4 = calculateHq(n4, alpha);
        double G4 = calculateGq(n4, alpha);

        // Hqrj与Gqrj系数
        double H24 = calculateHqr(n2, n4, alpha, H2, G4);
        // The paired factors take the single factors as inputs, so these lines must follow H2 to
        // G4. For the lower bound each G is paired with the partner's H; for the upper bound each
        // H is paired with the partner's G.
        double G24 = calculateGqr(n2, n4, alpha, G2, H4);
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);
        // G23_prime takes its chi-square quantile at n2 + n3 degrees of freedom and feeds only the
        // S2Sq·S3Sq cross term of the lower bound.
        double G23_prime = calculateGxyPrime(n2, n3, alpha, G2, G3);

        // 计算GageRR方差的下限 V_L
        double VL = calculateVL_WithInteraction(S2Sq, S3Sq, S4Sq, I, I_minus_1, denominator,
                G2, G3, H4, G24, G34, G23_prime);

        // 计算GageRR方差的上限 V_U
        double VU = calculateVU_WithInteraction(S2Sq, S3Sq, S4Sq, I, I_minus_1, denominator,
                H2, H3, G4, H24, H34, H23);

        // 计算GageRR置信区间
        double lower = Math.max(0, param.getReproducibilityVar() - Math.sqrt(Math.max(0, VL)));
        // The helpers already floor VL and VU at zero. The lower bound is clamped again, so an
        // estimate of 0.5 with sqrt(VL)=0.7 gives 0 instead of -0.2, while the upper bound is left
        // unclamped.
        double upper = param.getReproducibilityVar() + Math.sqrt(Math.max(0, VU));

        // 四舍五入到指定的小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        // BigDecimal.valueOf goes through the double's decimal string, and HALF_UP rounds ties
        // away from zero, so 0.125 at scale 2 becomes 0.13. A NaN or infinite bound makes valueOf
        // throw NumberFormatException.
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }

    /**
     * 计算GageRR与交互作用无关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateWithoutInteraction(CIParam param) {
        // 基础参数提取
        int I = param.getI();
        // Unlike calculateWithInteraction, the centre is computed here from the mean squares as
        // (S2Sq - S4Sq)/(I·K) instead of being read from param.
        int K = param.getK();
        double S2Sq = param.getS2Sq();
        // The local named S3Sq holds getS4Sq() and n3 holds getN4(). Every S3Sq or n3 term below,
        // including those in the helper calls, therefore works on the fourth mean square.
        double S3Sq = param.getS4Sq();
        int n2 = param.getN2();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 使用方差差公式估计无交互作用的分量（避免负数）
        double denominator = I * K;
        // S2Sq=10, S4Sq=4, I=3 and K=2 give (10 - 4)/6 = 1.0. Any S4Sq above S2Sq yields 0.
        double estimate = Math.max(0, (S2Sq - S3Sq) / denominator);

        // 生成并使用无交互作用特有的H和G系数
        double H2 = calculateHq(n2, alpha);
        double G2 = calculateGq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double G3 = calculateGq(n3, alpha);

        // Hqrj与Gqrj系数（无交互作用）
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);
        // G23 pairs G2 with H3 for the lower bound, and H23 pairs H2 with G3 for the upper bound,
        // mirroring which squared factors the VL and VU helpers use.
        double G23 = calculateGqr(n2, n3, alpha, G2, H3);

        // 计算GageRR方差的下限 V_L（使用无交互作用的G系数）
        double VL = calculateVL_WithoutInteraction(S2Sq, S3Sq, denominator,
                G2, H3, G23);

        // 计算GageRR方差的上限 V_U（使用无交互作用的H系数）
        double VU = calculateVU_WithoutInteraction(S2Sq, S3Sq, denominator,
                H2, G3, H23);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(Math.max(0, VL)));
        // With the estimate 1.0 and VL=0.25, the lower bound is 1.0 - 0.5 = 0.5. The helpers
        // divide by (I·K)², so the widths scale with the same divisor as the estimate.
        double upper = estimate + Math.sqrt(Math.max(0, VU));

        // 四舍五入到指定的小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }

    /**
     * 计算重复性与交互作用无关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateOperatorInteraction(CIParam param) {
        // 基础参数提取
        int I = param.getI();
        // Same steps as calculateWithoutInteraction, except that the second mean square is paired
        // with getS3Sq() and getN3(). The centre is therefore (S2Sq - S3Sq)/(I·K), and both
        // helpers see the third mean square.
        int K = param.getK();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        int n2 = param.getN2();
        int n3 = param.getN3();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 使用方差差公式估计分量（避免负数）
        double denominator = I * K;
        // S2Sq=9, S3Sq=3, I=2 and K=3 give (9 - 3)/6 = 1.0.
        double estimate = Math.max(0, (S2Sq - S3Sq) / denominator);

        // 生成H和G系数
        double H2 = calculateHq(n2, alpha);
        double G2 = calculateGq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double G3 = calculateGq(n3, alpha);

        // Hqrj与Gqrj系数
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);
        double G23 = calculateGqr(n2, n3, alpha, G2, H3);

        // 计算方差的下限 V_L
        double VL = calculateVL_WithoutInteraction(S2Sq, S3Sq, denominator,
                G2, H3, G23);

        // 计算方差的上限 V_U
        double VU = calculateVU_WithoutInteraction(S2Sq, S3Sq, denominator,
                H2, G3, H23);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(Math.max(0, VL)));
        // The bounds are the estimate minus and plus the roots of VL and VU; only the lower bound
        // is clamped at zero.
        double upper = estimate + Math.sqrt(Math.max(0, VU));

        // 四舍五入到指定的小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }

    /**
     * 计算交互作用项本身的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateInteractionCI(CIParam param) {
        // 基础参数提取
        int K = param.getK();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 估计交互作用分量
        double estimate = Math.max(0, (S3Sq - S4Sq) / K);

        // 生成交互作用项特有的H和G系数
        double H3 = calculateHq(n3, alpha);
        double G3 = calculateGq(n3, alpha);
        double H4 = calculateHq(n4, alpha);
        double G4 = calculateGq(n4, alpha);

        // Hqrj与Gqrj系数（交互作用项）
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);
        // The pair factors must follow the single factors they take. G34 goes with G3 and H4 into
        // the lower bound; H34 goes with H3 and G4 into the upper bound.
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);

        // 计算交互作用项的方差下限 V_LI
        double VL = calculateVL_Interaction(S3Sq, S4Sq, K, G3, H4, G34);

        // 计算交互作用项的方差上限 V_UI
        double VU = calculateVU_Interaction(S3Sq, S4Sq, K, H3, G4, H34);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(Math.max(0, VL)));
        // K divides the estimate once and the variance terms twice. S3Sq=5, S4Sq=2 and K=3 give (5
        // - 2)/3 = 1.0, and the helpers divide their sums by 9.
        double upper = estimate + Math.sqrt(Math.max(0, VU));

        // 四舍五入到指定的小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }

    /**
     * 计算总GageRR的置信区间（包含操作者与交互作用）。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalGageWithOperatorAndInteraction(CIParam param) {
        // 基础参数提取
        int I = param.getI();
        // Centres the interval on param.getTotalGageRrVar() and builds VL and VU from the squared
        // single factors only, with no paired or starred cross terms.
        int K = param.getK();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 全方差
        double denominator = I * K;
        // The estimate is taken as given and not floored. The divisor I·K is squared below, so I=3
        // and K=2 divide each sum by 36.
        double estimate = param.getTotalGageRrVar();

        // 计算各G系数（Gqj系数）
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        // 计算各H系数（Hqj系数）
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // 计算各个Sq^2的四次方
        double S2Sq4 = Math.pow(S2Sq, 2);
        double S3Sq4 = Math.pow(S3Sq, 2);
        double S4Sq4 = Math.pow(S4Sq, 2);

        // 计算各个系数（(I-1)^2等）
        double coeff2 = Math.pow(I - 1, 2);
        // (I-1)² weights the third mean square and I²(K-1)² weights the fourth. With K=1 the
        // fourth term is 0 and drops out of both bounds.
        double coeff3 = Math.pow(K - 1, 2);

        // 计算 GageRR 方差的下界 V_L
        double VLNumerator = Math.pow(G2, 2) * S2Sq4 +
                Math.pow(G3, 2) * coeff2 * S3Sq4 +
                Math.pow(G4, 2) * Math.pow(I, 2) * coeff3 * S4Sq4;
        // With I=3, K=2, G2=0.5, S2Sq=4 and the other terms 0, VL = 0.25·16/36 ≈ 0.111. The lower
        // bound is then the estimate minus about 0.333.
        double VL = VLNumerator / Math.pow(denominator, 2);
        VL = Math.max(0, VL);

        // 计算 GageRR 方差的上界 V_U
        double VUNumerator = Math.pow(H2, 2) * S2Sq4 +
                Math.pow(H3, 2) * coeff2 * S3Sq4 +
                Math.pow(H4, 2) * Math.pow(I, 2) * coeff3 * S4Sq4;
        // VU mirrors VL with each G replaced by the matching H. At n2=10 and alpha=0.05, H2 ≈
        // 1.538 replaces G2 ≈ 0.454, so the S2Sq term grows more than elevenfold.
        double VU = VUNumerator / Math.pow(denominator, 2);
        VU = Math.max(0, VU);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        // The upper bound is not clamped; a large VU only widens it.
        double upper = estimate + Math.sqrt(VU);

        // 四舍五入到指定小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }
    /**
     * 计算总GageRR与操作者无关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalGageWithoutOperator(CIParam param) {
       // Reads only S2Sq, n2, alpha and the scale, and forms the plain chi-square interval for one
       // mean square. This is the same form as reproducibilityWithOperator, but rounded with
       // setScale.
       double S2Sq = param.getS2Sq();
        int n2 = param.getN2();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();
        // 計算 G與 H
        double G2 = calculateGq(n2, alpha);
        double H2 = calculateHq(n2, alpha);

        // 構建置信區間
        double lower = (1 - G2) * S2Sq;
        // n2=10, S2Sq=3 and alpha=0.05 give 10·3/18.307 ≈ 1.64 as the lower bound and 10·3/3.940 ≈
        // 7.61 as the upper bound.
        double upper = (1 + H2) * S2Sq;

        // 確保下界不為負
        lower = Math.max(0, lower);

        // 四捨五入到指定位數
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }


    /**
     * 计算总变异与交互作用无关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalGageWithoutInteraction(CIParam param  ) {
        // 基础参数提取
        int I = param.getI();
        // Centres on param.getTotalGageRrVar(). The local S3Sq and n3 are read from getS4Sq() and
        // getN4(), so the second term below weights the fourth mean square.
        int K = param.getK();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        int n2 = param.getN2();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 全方差
        double denominator = I * K;
        // coeff is I·K - 1, computed in int arithmetic. With I=3 and K=2 it is 5 against a divisor
        // of 6, so the fourth mean square enters each bound with weight 25/36.
        double coeff = I*K - 1;
        double estimate = param.getTotalGageRrVar();

        // 计算各G系数（Gq系数）
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);

        // 计算各H系数（Hq系数）
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);

        // 计算各个Sq^2的四次方
        double S2Sq4 = Math.pow(S2Sq, 2);
        double S3Sq4 = Math.pow(S3Sq, 2);

        // 计算系数
        double coeffSq = Math.pow(coeff, 2);

        // 计算 GageRR 方差的下界 V_L
        double VLNumerator = Math.pow(G2, 2) * S2Sq4 +
                Math.pow(G3, 2) * coeffSq * S3Sq4;
        double VL = VLNumerator / Math.pow(denominator, 2);
        VL = Math.max(0, VL);

        // 计算 GageRR 方差的上界 V_U
        double VUNumerator = Math.pow(H2, 2) * S2Sq4 +
                Math.pow(H3, 2) * coeffSq * S3Sq4;
        double VU = VUNumerator / Math.pow(denominator, 2);
        VU = Math.max(0, VU);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        // 四舍五入到指定小数点位数
        BigDecimal lowerBD = BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP);
        BigDecimal upperBD = BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP);

        return new CIResult(lowerBD, upperBD);
    }

    /**
     * 计算零件方差与有交互作用有关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculatePartVarianceWithOperator(CIParam param ) {
        // Bounds the part component. The estimate is (S1Sq - S3Sq)/(J·K), floored at zero, and the
        // bounds use the first and third mean squares with their factors and one paired term per
        // bound.
        int J = param.getJ();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S3Sq = param.getS3Sq();
        int n1 = param.getN1();
        int n3 = param.getN3();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 零件变异
        double denominator = J * K;
        // S1Sq=50, S3Sq=10, J=10 and K=2 give 40/20 = 2.0.
        double estimate = (S1Sq - S3Sq) / denominator;
        estimate = Math.max(0, estimate);

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double H1 = calculateHq(n1, alpha);
        // H 系数
        double H3 = calculateHq(n3, alpha);
        // G 系数
        double G3 = calculateGq(n3, alpha);
        // 计算配对 Hqrj and Gqrj；只涉及 j = 1 和 j = 3

        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        // G13 pairs G1 with H3, and H13 pairs H1 with G3. This matches the squared factors each
        // bound uses: VL takes G1² and H3², and VU takes H1² and G3².
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);


        double S1Pow4 = Math.pow(S1Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S1SqS3Sq = S1Sq * S3Sq;

        // 计算方差的下界 VL
        double vlNumerator =  Math.pow(G1, 2) * S1Pow4 +
                Math.pow(H3, 2) * S3Pow4 +
                G13 * S1SqS3Sq;
        // The paired term enters with its own sign and can be negative, so the sum may fall below
        // zero. The floor then makes sqrt(VL) 0, and the lower bound equals the estimate.
        double VL = vlNumerator / Math.pow(denominator, 2);
        VL = Math.max(0, VL);


        // 计算方差的上界 VU
        double vuNumerator = Math.pow(H1, 2) * S1Pow4 +
                Math.pow(G3, 2) * S3Pow4 +
                H13 * S1SqS3Sq;
        double VU = vuNumerator / Math.pow(denominator, 2);
        VU = Math.max(0, VU);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        // Both bounds are rounded HALF_UP at decimalNum, so 2.345 at scale 2 becomes 2.35.
        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }


    /**
     * 计算零件方差与操作者无关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculatePartVarianceWithoutOperator(CIParam param) {
        // The locals named S2Sq and n3 hold getS4Sq() and getN4(), and the divisor is K alone. The
        // estimate is therefore (S1Sq - S4Sq)/K, and both variance sums are divided by K².
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 零件变异
        double denominator = K;
        // S1Sq=50, S4Sq=10 and K=2 give 20. With K=1 the raw difference itself is the estimate.
        double estimate = (S1Sq - S2Sq) / denominator;
        estimate = Math.max(0, estimate);

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double H1 = calculateHq(n1, alpha);
        // H 系数
        double H3 = calculateHq(n3, alpha);
        // G 系数
        double G3 = calculateGq(n3, alpha);
        // 计算配对 Hqrj and Gqrj

        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);


        double S1Pow4 = Math.pow(S1Sq, 2);
        double S3Pow4 = Math.pow(S2Sq, 2);
        double S1SqS3Sq = S1Sq * S2Sq;

        // 计算方差的下界 VL
        double vlNumerator =  Math.pow(G1, 2) * S1Pow4 +
                Math.pow(H3, 2) * S3Pow4 +
                G13 * S1SqS3Sq;
        double VL = vlNumerator / Math.pow(denominator, 2);
        VL = Math.max(0, VL);


        // 计算方差的上界 VU
        double vuNumerator = Math.pow(H1, 2) * S1Pow4 +
                Math.pow(G3, 2) * S3Pow4 +
                H13 * S1SqS3Sq;
        double VU = vuNumerator / Math.pow(denominator, 2);
        VU = Math.max(0, VU);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }


    /**
     * 计算零件方差与操作者及交互作用均无关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculatePartVarianceWithoutInteraction(CIParam param ) {
        // Same formulas as calculatePartVarianceWithOperator with J·K as the divisor, but S3Sq and
        // n3 are read from getS4Sq() and getN4(). The part estimate is therefore (S1Sq -
        // S4Sq)/(J·K).
        int J = param.getJ();
        param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S3Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 零件变异
        double denominator = J * K;
        // S1Sq=50, S4Sq=10, J=10 and K=2 give 40/20 = 2.0.
        double estimate = (S1Sq - S3Sq) / denominator;
        estimate = Math.max(0, estimate);

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double H1 = calculateHq(n1, alpha);
        // H 系数
        double H3 = calculateHq(n3, alpha);
        // G 系数
        double G3 = calculateGq(n3, alpha);
        // 计算配对 Hqrj and Gqrj

        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);


        double S1Pow4 = Math.pow(S1Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S1SqS3Sq = S1Sq * S3Sq;

        // 计算方差的下界 VL
        double vlNumerator =  Math.pow(G1, 2) * S1Pow4 +
                Math.pow(H3, 2) * S3Pow4 +
                G13 * S1SqS3Sq;
        double VL = vlNumerator / Math.pow(denominator, 2);
        VL = Math.max(0, VL);


        // 计算方差的上界 VU
        double vuNumerator = Math.pow(H1, 2) * S1Pow4 +
                Math.pow(G3, 2) * S3Pow4 +
                H13 * S1SqS3Sq;
        double VU = vuNumerator / Math.pow(denominator, 2);
        VU = Math.max(0, VU);

        // 计算置信区间
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }

    /**
     * 计算总变异与有交互作用有关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalVarianceWithOperator(CIParam param) {
        // Centres on param.getTotalGageRr(), floored at zero. Each bound adds four terms, one per
        // mean square, each weighted by that mean square's squared coefficient in the total.
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 总变异
        double denominator = Math.pow(I * J * K, 2);

        // The denominator above already holds (I·J·K)², so each sum is divided by it directly;
        // I=3, J=10 and K=2 give 3600.
        double estimate = param.getTotalGageRr();

        estimate = Math.max(0, estimate);

        // 计算 G 系数 (使用自由度 n1, n2, n3, n4)
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        // 计算 H 系数
        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // 计算各项平方
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S4Pow4 = Math.pow(S4Sq, 2);

        // --- 计算方差的下界 $V_L$ ---
        double vlTerm1 = Math.pow(G1, 2) * Math.pow(I, 2) * S1Pow4;
        double vlTerm2 = Math.pow(G2, 2) * Math.pow(J, 2) * S2Pow4;
        // I·J - I - J is computed in int arithmetic. I=3 and J=10 give 17, so the third mean
        // square's term is scaled by 289.
        double vlTerm3 = Math.pow(G3, 2) * Math.pow(I * J - I - J, 2) * S3Pow4;
        // With K=1, (K-1)² is 0 and the fourth-mean-square term drops out of both bounds.
        double vlTerm4 = Math.pow(G4, 2) * Math.pow(I, 2) * Math.pow(J, 2) * Math.pow(K - 1, 2) * S4Pow4;

        double VL = (vlTerm1 + vlTerm2 + vlTerm3 + vlTerm4) / denominator;
        VL = Math.max(0, VL);

        // --- 计算方差的上界 $V_U$ ---
        double vuTerm1 = Math.pow(H1, 2) * Math.pow(I, 2) * S1Pow4;
        double vuTerm2 = Math.pow(H2, 2) * Math.pow(J, 2) * S2Pow4;
        double vuTerm3 = Math.pow(H3, 2) * Math.pow(I * J - I - J, 2) * S3Pow4;
        double vuTerm4 = Math.pow(H4, 2) * Math.pow(I, 2) * Math.pow(J, 2) * Math.pow(K - 1, 2) * S4Pow4;

        double VU = (vuTerm1 + vuTerm2 + vuTerm3 + vuTerm4) / denominator;
        VU = Math.max(0, VU);

        // --- 计算置信区间 ---
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }


    /**
     * 计算总变异与操作者无关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalVarianceWithoutOperator(CIParam param ) {
        param.getI();
        // Uses only K, S1Sq with n1, and the fourth mean square with n4, held in the locals S2Sq
        // and n2. The centre getTotalGageRr() is not floored before the bounds are formed.
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 总变异
        double denominator = Math.pow(K, 2);

        double estimate = param.getTotalGageRr();


        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);


        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);


        // --- 计算方差的下界 $V_L$ ---
        double vlTerm1 = Math.pow(G1, 2) * S1Pow4;
        // (K-1)² weights the fourth mean square and both sums are divided by K². K=3 gives weights
        // 1 and 4 over 9.
        double vlTerm2 = Math.pow(G2, 2) * Math.pow(K-1, 2) * S2Pow4;



        double VL = (vlTerm1 + vlTerm2 ) / denominator;
        VL = Math.max(0, VL);

        // --- 计算方差的上界 $V_U$ ---
        double vuTerm1 = Math.pow(H1, 2)  * S1Pow4;
        double vuTerm2 = Math.pow(H2, 2) * Math.pow(K-1, 2) * S2Pow4;


        double VU = (vuTerm1 + vuTerm2 ) / denominator;
        VU = Math.max(0, VU);

        // --- 计算置信区间 ---
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }


    /**
     * 计算总变异与交互作用无关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculateTotalVarianceWithoutInteraction(CIParam param ) {
        // Three-term form of calculateTotalVarianceWithOperator. The fourth mean square sits in
        // the S3Sq and n3 slots with weight I·J·K - I - J, and the centre getTotalGageRr() is not
        // floored.
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 总变异
        double denominator = Math.pow(I * J * K, 2);


        double estimate = param.getTotalGageRr();

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);

        // H 系数
        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);

        // 计算各项平方
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);

        // --- 计算方差的下界 $V_L$ ---
        double vlTerm1 = Math.pow(G1, 2) * Math.pow(I, 2) * S1Pow4;
        double vlTerm2 = Math.pow(G2, 2) * Math.pow(J, 2) * S2Pow4;
        // I·J·K - I - J is int arithmetic. I=3, J=10 and K=2 give 60 - 13 = 47, squared to 2209,
        // against a divisor of 3600.
        double vlTerm3 = Math.pow(G3, 2) * Math.pow(I * J * K - I - J, 2) * S3Pow4;


        double VL = (vlTerm1 + vlTerm2 + vlTerm3 ) / denominator;
        VL = Math.max(0, VL);

        // --- 计算方差的上界 $V_U$ ---
        double vuTerm1 = Math.pow(H1, 2) * Math.pow(I, 2) * S1Pow4;
        double vuTerm2 = Math.pow(H2, 2) * Math.pow(J, 2) * S2Pow4;
        double vuTerm3 = Math.pow(H3, 2) * Math.pow(I * J * K - I - J, 2) * S3Pow4;
        double VU = (vuTerm1 + vuTerm2 + vuTerm3 ) / denominator;
        VU = Math.max(0, VU);

        // --- 计算置信区间 ---
        double lower = Math.max(0, estimate - Math.sqrt(VL));
        double upper = estimate + Math.sqrt(VU);

        return new CIResult(
                BigDecimal.valueOf(lower).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).setScale(scale, RoundingMode.HALF_UP)
        );
    }



    /**
     * 计算重复性与总变异之比与有交互作用有关的置信区间。
     *
     * @return 置信区间上下限（百分比形式）
     */
    public static CIResult calculateRepeatabilityToTotalRatioWithOperator(CIParam param  ) {
        // Bounds a ratio through pbar, the weighted sum of S1Sq, S2Sq and S3Sq divided by S4Sq.
        // Limits L and U on pbar come from a closed form when both discriminants are non-negative
        // and from F quantiles otherwise. Each limit is then mapped to a fraction in [0, 1] and
        // returned as a percentage.
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        // H 系数
        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // 计算交互作用项的系数

        calculateGqr(n1, n2, alpha, G1, H2);
        calculateGqr(n1, n3, alpha, G1, H3);
        // The paired factors for degrees of freedom 1, 2 and 3 against 4 feed k4 (the G factors)
        // and k7 (the H factors). Each takes the partner's opposite-tail single factor, so these
        // lines must follow G1 to H4.
        double G14 = calculateGqr(n1, n4, alpha, G1, H4);
        double G24 = calculateGqr(n2, n4, alpha, G2, H4);
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);
        double H14 = calculateHqr(n1, n4, alpha, H1, G4);
        double H24 = calculateHqr(n2, n4, alpha, H2, G4);
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);


        // 计算各个均方项的平方
        double S1SqSq = Math.pow(S1Sq, 2);
        double S2SqSq = Math.pow(S2Sq, 2);
        double S3SqSq = Math.pow(S3Sq, 2);
        double S4SqSq = Math.pow(S4Sq, 2);

       // The starred factors use chi-square quantiles at n2+n3, n1+n2 and n1+n3. They enter only
       // k3, each at half weight on its cross product.
       double G23_prime = calculateGxyPrime(n2, n3, alpha, G2, G3);
       double G12_prime = calculateGxyPrime(n1, n2, alpha, G1, G2);
       double G13_prime = calculateGxyPrime(n1, n3, alpha, G1, G3);

        // --- 2. 计算相关系数
        double termBeta1 = S1Sq / (J * K);
        // J·K and I·K are int products formed before the division; S1Sq=60, J=10 and K=2 give
        // termBeta1 = 3.
        double termBeta2 = S2Sq / (I * K);
        // The cast keeps the weight fractional; in int division (I·J - I - J)/(I·J·K) would
        // truncate, for example 17/60 to 0.
        double termBeta3 = (I * J - I - J) / (double) (I * J * K) * S3Sq;

        // pbar equals k1/k2. An S4Sq of 0 makes pbar infinite or NaN, and the NaN discriminants
        // that follow send control to the F-quantile branch.
        double pbar = (termBeta1 + termBeta2 + termBeta3) / S4Sq;

        // k1, k2
        double k1 = termBeta1 + termBeta2 + termBeta3;
        double k2 = S4Sq;

        // k3
        double k3 = Math.pow(G1, 2) * S1SqSq * Math.pow(1.0 / (J * K), 2)
                + Math.pow(G2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq
                + Math.pow(G3, 2) * Math.pow((I * J - I - J) / (double) (I * J * K), 2) * S3SqSq
                + 0.5 * G12_prime * S1Sq * S2Sq * (1.0 / (J * K)) * (1.0 / (I * K))
                + 0.5 * G13_prime * S1Sq * S3Sq * (1.0 / (J * K)) * ((I * J - I - J) / (double) (I * J * K))
                + 0.5 * G23_prime * S2Sq * S3Sq * (1.0 / (I * K)) * ((I * J - I - J) / (double) (I * J * K));

        // k4
        double k4 = (G14 * (1.0 / (J * K)) * S1Sq * S4Sq)
                + (G24 * (1.0 / (I * K)) * S2Sq * S4Sq)
                + (G34 * ((I * J - I - J) / (double) (I * J * K)) * S3Sq * S4Sq);

        // k5
        double k5 = Math.pow(H4, 2) * S4SqSq;

        // --- 3. 计算 r_U (重复性比例的上限) ---
        double k6 = Math.pow(H1, 2) * Math.pow(1.0 / (J * K), 2) * S1SqSq
                + Math.pow(H2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq
                + Math.pow(H3, 2) * Math.pow((I * J - I - J) / (double) (I * J * K), 2) * S3SqSq;

        // k6 to k8 are the upper-bound counterparts of k3 to k5 with G and H swapped; k6 has no
        // starred cross terms.
        double k7 = (H14 * (1.0 / (J * K)) * S1Sq * S4Sq)
                + (H24 * (1.0 / (I * K)) * S2Sq * S4Sq)
                + (H34 * ((I * J - I - J) / (double) (I * J * K)) * S3Sq * S4Sq);

        double k8 = Math.pow(G4, 2) * S4SqSq;

        // --- 4. 计算判别式 ---
        double discrL = Math.pow(2 + k4 / (k1 * k2), 2) - 4 * (1 - k5 / Math.pow(k2, 2)) * (1 - k3 / Math.pow(k1, 2));
        // Math.sqrt of a negative returns NaN, so the closed form is taken only when both
        // discriminants are non-negative. A NaN discriminant also fails the test and falls through
        // to the F-quantile branch.
        double discrU = Math.pow(2 + k7 / (k1 * k2), 2) - 4 * (1 - k8 / Math.pow(k2, 2)) * (1 - k6 / Math.pow(k1, 2));

        double L, U;
        boolean useMLS = discrL >= 0 && discrU >= 0;

        if (useMLS) {
            // Modified Large-Sample Method (MLS)
            double sqrtL = Math.sqrt(discrL);
            // L takes the minus root and U the plus root. 1 - k5/k2² reduces to 1 - H4², and 1 -
            // k8/k2² to 1 - G4², so a factor of exactly 1 leaves a zero divisor.
            L = pbar * ((2 + k4 / (k1 * k2) - sqrtL) / (2 * (1 - k5 / Math.pow(k2, 2))));

            double sqrtU = Math.sqrt(discrU);
            U = pbar * ((2 + k7 / (k1 * k2) + sqrtU) / (2 * (1 - k8 / Math.pow(k2, 2))));

        } else {
            // --- 5. MLS 不适用时使用 F 分布计算 L、U ---

            // 自由度 m1 (近似自由度)
            double m1Numerator = Math.pow(termBeta1 + termBeta2 + termBeta3, 2);
            // m1 is an effective degrees of freedom for the weighted sum: the sum squared, divided
            // by the sum of each squared term over its own n. With only termBeta1 nonzero it
            // collapses to n1. It stays a double, which FDistribution accepts.
            double m1Denominator = (S1SqSq / (Math.pow(J * K, 2) * n1)
                    + S2SqSq / (Math.pow(I * K, 2) * n2)
                    + Math.pow(I * J - I - J, 2) * S3SqSq / (Math.pow(I * J * K, 2) * n3));
            double m1 = m1Numerator / m1Denominator;

            // 自由度 m2
            int m2 = n4;

            // 查找 F 分布的分位数
            org.apache.commons.math3.distribution.FDistribution fDist = new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            // The quantiles sit at 1 - alpha/2 and alpha/2. Dividing pbar by the larger f1 gives
            // L, and dividing by the smaller f2 gives U.
            double f1 = fDist.inverseCumulativeProbability(1 - alpha / 2);
            double f2 = fDist.inverseCumulativeProbability(alpha / 2);

            L = pbar  / f1;
            U = pbar  / f2;
        }
        // The mapping 1/(x + (K-1)/K) falls as x grows, so U yields the lower bound and L the
        // upper bound. K=3 and U=4 give 1/(4 + 0.667) ≈ 0.214; L=1 gives 1/1.667 = 0.6.
        double lower = 1/(U+(K-1)/(double)K);
        double upper = 1/(L+(K-1)/(double)K);
        // 确保值在 [0, 1] 范围内
        lower = Math.max(0, Math.min(1, lower));
        // NaN passes through Math.min and Math.max unchanged and would make BigDecimal.valueOf
        // throw. The ×100 is applied before rounding, so 0.21428 at scale 2 is returned as 21.43.
        upper = Math.min(1, Math.max(0, upper));

        // 转换为百分比（100倍）
        return new CIResult(
                BigDecimal.valueOf(lower).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP));

    }

    /**
     * 计算重复性与总变异之比与交互作用无关的置信区间。
     *
     * @return 置信区间上下限（百分比形式）
     */
    public static CIResult calculateRepeatabilityToTotalRatioWithoutInteraction(CIParam param ) {
        // Two-term version of the ratio above. k1 is S1Sq/(J·K) + S2Sq/(I·K), and the divisor is
        // the fourth mean square, which the local S3Sq holds together with n3 = getN4().
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);

        // H 系数
        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);

        // 计算交互作用项的系数

        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        double G23 = calculateGqr(n2, n3, alpha, G2, H3);
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);

        // 计算各个均方项的平方
        double S1SqSq = Math.pow(S1Sq, 2);
        double S2SqSq = Math.pow(S2Sq, 2);
        double S3SqSq = Math.pow(S3Sq, 2);

        // G12_prime uses the chi-square quantile at n1 + n2 and feeds only the cross term of k3.
        double G12_prime = calculateGxyPrime(n1, n2, alpha, G1, G2);

        // --- 2. 计算相关系数
        double termBeta1 = S1Sq / (J * K);
        double termBeta2 = S2Sq / (I * K);


        // S1Sq=60, S2Sq=12, I=3, J=10 and K=2 give 3 + 2 = 5; a fourth mean square of 2 then makes
        // pbar 2.5.
        double pbar = (termBeta1 + termBeta2) / S3Sq;

        // k1, k2
        double k1 = termBeta1 + termBeta2;
        double k2 = S3Sq;

        // k3
        double k3 = Math.pow(G1, 2) * S1SqSq * Math.pow(1.0 / (J * K), 2)
                + Math.pow(G2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq
                + G12_prime * S1Sq * S2Sq * (1.0 / (J * K)) * (1.0 / (I * K));


        // k4
        double k4 = (G13 * (1.0 / (J * K)) * S1Sq * S3Sq)
                + (G23 * (1.0 / (I * K)) * S2Sq * S3Sq)
;

        // k5
        double k5 = Math.pow(H3, 2) * S3SqSq;

        // --- 3. 计算 r_U (重复性比例的上限) ---
        double k6 = Math.pow(H1, 2) * Math.pow(1.0 / (J * K), 2) * S1SqSq
                + Math.pow(H2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq;

        double k7 = (H13 * (1.0 / (J * K)) * S1Sq * S3Sq)
                + (H23 * (1.0 / (I * K)) * S2Sq * S3Sq);


        double k8 = Math.pow(G3, 2) * S3SqSq;

        // --- 4. 计算判别式 ---
        double discrL = Math.pow(2 + k4 / (k1 * k2), 2) - 4 * (1 - k5 / Math.pow(k2, 2)) * (1 - k3 / Math.pow(k1, 2));
        double discrU = Math.pow(2 + k7 / (k1 * k2), 2) - 4 * (1 - k8 / Math.pow(k2, 2)) * (1 - k6 / Math.pow(k1, 2));

        double L, U;
        boolean useMLS = discrL >= 0 && discrU >= 0;

        if (useMLS) {
            // Modified Large-Sample Method (MLS)
            double sqrtL = Math.sqrt(discrL);
            // Here the divisors reduce to 2(1 - H3²) for L and 2(1 - G3²) for U, with H3 and G3
            // taken at the fourth mean square's degrees of freedom.
            L = pbar * ((2 + k4 / (k1 * k2) - sqrtL) / (2 * (1 - k5 / Math.pow(k2, 2))));

            double sqrtU = Math.sqrt(discrU);
            U = pbar * ((2 + k7 / (k1 * k2) + sqrtU) / (2 * (1 - k8 / Math.pow(k2, 2))));

        } else {
            // --- 5. MLS 不适用时使用 F 分布计算 L、U ---

            // 自由度 m1 (近似自由度)
            double m1Numerator = Math.pow(termBeta1 + termBeta2, 2);
            double m1Denominator = (S1SqSq / (Math.pow(J * K, 2) * n1)
                    + S2SqSq / (Math.pow(I * K, 2) * n2)
                    );
            // With two equal terms t and n1 = n2 = 9, m1 = (2t)²/(2t²/9) = 18. The F distribution
            // takes that as its numerator degrees of freedom and n3 as its denominator.
            double m1 = m1Numerator / m1Denominator;

            // 自由度 m2
            int m2 = n3;

            // 查找 F 分布的分位数
            org.apache.commons.math3.distribution.FDistribution fDist = new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            // This method places the full alpha in each tail, at 1 - alpha and at alpha.
            double f1 = fDist.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist.inverseCumulativeProbability(alpha);

            L = pbar  / f1;
            U = pbar  / f2;
        }
        // I=3, J=10 and K=2 give the constant 47/60 ≈ 0.783, so U=1 yields 1/1.783 ≈ 0.561. As
        // above, U sets the lower bound and L the upper bound.
        double lower = 1/(U+(I*J*K-I-J)/(double)(I*J*K));
        double upper = 1/(L+(I*J*K-I-J)/(double)(I*J*K));
        // 确保值在 [0, 1] 范围内
        lower = Math.max(0, Math.min(1, lower));
        upper = Math.min(1, Math.max(0, upper));

        // 转换为百分比（100倍）
        return new CIResult(
                BigDecimal.valueOf(lower).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP));

    }

    /**
     * 计算重复性与总变异之比与操作者无关的置信区间
     *
     * @return 包含下限和上限的 CIResult 对象（百分比形式）
     */
    public static CIResult calculateRepeatabilityToTotalRatioWithoutOperator(CIParam param ) {
        // Follows calculateRepeatabilityToTotalRatioWithOperator step for step, but S3Sq and S4Sq
        // both read getS4Sq(), and n3 and n4 both read getN4(). The third and fourth slots
        // therefore carry the same mean square, and G3 equals G4.
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN4();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // G 系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        // H 系数
        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // 计算交互作用项的系数

        calculateGqr(n1, n2, alpha, G1, H2);
        calculateGqr(n1, n3, alpha, G1, H3);
        double G14 = calculateGqr(n1, n4, alpha, G1, H4);
        double G24 = calculateGqr(n2, n4, alpha, G2, H4);
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);
        double H14 = calculateHqr(n1, n4, alpha, H1, G4);
        double H24 = calculateHqr(n2, n4, alpha, H2, G4);
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);

        // 计算各个均方项的平方
        double S1SqSq = Math.pow(S1Sq, 2);
        double S2SqSq = Math.pow(S2Sq, 2);
        double S3SqSq = Math.pow(S3Sq, 2);
        double S4SqSq = Math.pow(S4Sq, 2);

       double G23_prime = calculateGxyPrime(n2, n3, alpha, G2, G3);
       double G12_prime = calculateGxyPrime(n1, n2, alpha, G1, G2);
       double G13_prime = calculateGxyPrime(n1, n3, alpha, G1, G3);

        // --- 2. 计算相关系数
        double termBeta1 = S1Sq / (J * K);
        double termBeta2 = S2Sq / (I * K);
        double termBeta3 = (I * J - I - J) / (double) (I * J * K) * S3Sq;

        // pbar divides by the fourth mean square. With S3Sq equal to it, the termBeta3 share of
        // pbar is (I·J - I - J)/(I·J·K), for example 17/60 for I=3, J=10, K=2.
        double pbar = (termBeta1 + termBeta2 + termBeta3) / S4Sq;

        // k1, k2
        double k1 = termBeta1 + termBeta2 + termBeta3;
        double k2 = S4Sq;

        // k3
        double k3 = Math.pow(G1, 2) * S1SqSq * Math.pow(1.0 / (J * K), 2)
                + Math.pow(G2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq
                + Math.pow(G3, 2) * Math.pow((I * J - I - J) / (double) (I * J * K), 2) * S3SqSq
                + 0.5 * G12_prime * S1Sq * S2Sq * (1.0 / (J * K)) * (1.0 / (I * K))
                + 0.5 * G13_prime * S1Sq * S3Sq * (1.0 / (J * K)) * ((I * J - I - J) / (double) (I * J * K))
                + 0.5 * G23_prime * S2Sq * S3Sq * (1.0 / (I * K)) * ((I * J - I - J) / (double) (I * J * K));

        // k4
        double k4 = (G14 * (1.0 / (J * K)) * S1Sq * S4Sq)
                + (G24 * (1.0 / (I * K)) * S2Sq * S4Sq)
                + (G34 * ((I * J - I - J) / (double) (I * J * K)) * S3Sq * S4Sq);

        // k5
        double k5 = Math.pow(H4, 2) * S4SqSq;

        // --- 3. 计算 r_U (重复性比例的上限) ---
        double k6 = Math.pow(H1, 2) * Math.pow(1.0 / (J * K), 2) * S1SqSq
                + Math.pow(H2, 2) * Math.pow(1.0 / (I * K), 2) * S2SqSq
                + Math.pow(H3, 2) * Math.pow((I * J - I - J) / (double) (I * J * K), 2) * S3SqSq;

        double k7 = (H14 * (1.0 / (J * K)) * S1Sq * S4Sq)
                + (H24 * (1.0 / (I * K)) * S2Sq * S4Sq)
                + (H34 * ((I * J - I - J) / (double) (I * J * K)) * S3Sq * S4Sq);

        double k8 = Math.pow(G3, 2) * S4SqSq;

        // --- 4. 计算判别式 ---
        double discrL = Math.pow(2 + k4 / (k1 * k2), 2) - 4 * (1 - k5 / Math.pow(k2, 2)) * (1 - k3 / Math.pow(k1, 2));
        double discrU = Math.pow(2 + k7 / (k1 * k2), 2) - 4 * (1 - k8 / Math.pow(k2, 2)) * (1 - k6 / Math.pow(k1, 2));

        double L, U;
        boolean useMLS = discrL >= 0 && discrU >= 0;

        if (useMLS) {
            // Modified Large-Sample Method (MLS)
            double sqrtL = Math.sqrt(discrL);
            L = pbar * ((2 + k4 / (k1 * k2) - sqrtL) / (2 * (1 - k5 / Math.pow(k2, 2))));

            double sqrtU = Math.sqrt(discrU);
            U = pbar * ((2 + k7 / (k1 * k2) + sqrtU) / (2 * (1 - k8 / Math.pow(k2, 2))));

        } else {
            // --- 5. MLS 不适用时使用 F 分布计算 L、U ---

            // 自由度 m1 (近似自由度)
            double m1Numerator = Math.pow(termBeta1 + termBeta2 + termBeta3, 2);
            double m1Denominator = (S1SqSq / (Math.pow(J * K, 2) * n1)
                    + S2SqSq / (Math.pow(I * K, 2) * n2)
                    + Math.pow(I * J - I - J, 2) * S3SqSq / (Math.pow(I * J * K, 2) * n3));
            double m1 = m1Numerator / m1Denominator;

            // 自由度 m2
            int m2 = n4;

            // 查找 F 分布的分位数
            org.apache.commons.math3.distribution.FDistribution fDist = new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            // The quantiles at 1 - alpha/2 and alpha/2 split alpha between the two tails.
            double f1 = fDist.inverseCumulativeProbability(1 - alpha / 2);
            double f2 = fDist.inverseCumulativeProbability(alpha / 2);

            L = pbar  / f1;
            U = pbar  / f2;
        }
        // K/(U + K - 1) equals 1/(U/K + (K-1)/K). K=3 and U=4 give 3/6 = 0.5, and L=1 gives 3/3 =
        // 1, the ceiling of the clamp.
        double lower = K/(U+(K-1));
        double upper = K/(L+(K-1));
        // 确保值在 [0, 1] 范围内
        lower = Math.max(0, Math.min(1, lower));
        upper = Math.min(1, Math.max(0, upper));

        // 转换为百分比（100倍）
        return new CIResult(
                BigDecimal.valueOf(lower).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP));

    }

    /**
     * 计算再现性与总变异之比与有交互作用有关的置信区间。
     *
     * @return 置信区间上下限
     */
    public static CIResult calculateReproducibilityRatioWithInteraction(CIParam param) {
        // 基础参数
        int J = param.getJ();
        // Finds each bound as a root of A·r² + B·r + C = 0. The coefficients combine all four mean
        // squares with the weights below and the single, paired and starred factors. If either
        // discriminant is negative, a quantile formula is used instead. Both results are fractions
        // clamped to [0, 1] and returned as percentages.
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 变异计算用的派生参数
        int a = I;
        // With I=3, J=10 and K=2 the weights are a=3, b=10, c=17, d=30 and e=2. They are ints, so
        // products such as b·c are formed in int before meeting a double.
        int b = J;
        int c = (I * J - I - J);
        int d = I * J * (K - 1);
        int e = I - 1;

        // 计算各系数（Hq, Gq, Hqr, Gqr, Gxy^*）
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // F quantiles depend on which degrees of freedom is the numerator. The argument order here
        // (n2 before n1, n3 before n1) fixes the values of G21, G31, H21 and H31, and swapping it
        // could change them.
        double G21 = calculateGqr(n2, n1, alpha, G2, H1);
        double G31 = calculateGqr(n3, n1, alpha, G3, H1);
        double G24 = calculateGqr(n2, n4, alpha, G2, H4);
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);
        calculateHqr(n1, n4, alpha, H1, G4);

        double H21 = calculateHqr(n2, n1, alpha, H2, G1);
        double H31 = calculateHqr(n3, n1, alpha, H3, G1);
        double H24 = calculateHqr(n2, n4, alpha, H2, G4);
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);

        // G23_prime uses the chi-square quantile at n2 + n3 and appears only in the lower
        // coefficients, always as (2 - G23_prime).
        double G23_prime = calculateGxyPrime(n2, n3, alpha, G2, G3); // G_{23}^{*}
        calculateHxyPrime(n1, n4, alpha, H1, H4);

        // const
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S4Pow4 = Math.pow(S4Sq, 2);

        // The pairwise products are computed once and reused across all six coefficient sums.
        double S2SqS1Sq = S2Sq * S1Sq;
        double S3SqS1Sq = S3Sq * S1Sq;
        double S4SqS1Sq = S4Sq * S1Sq;
        double S2SqS3Sq = S2Sq * S3Sq;
        double S2SqS4Sq = S2Sq * S4Sq;
        double S3SqS4Sq = S4Sq * S3Sq; // 顺序为S4Sq*S3Sq
        // --- 5.1. 生成下限的 const A_L, B_L, C_L ---

        // A_L
        double A_L = Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(H4, 2)) * S4Pow4 +
                b * c * (2 - G23_prime) * S2SqS3Sq +
                a * b * (2 + G21) * S2SqS1Sq +
                b * d * (2 + G24) * S2SqS4Sq +
                a * c * (2 + G31) * S3SqS1Sq +
                c * d * (2 + G34) * S3SqS4Sq +
                2 * a * d * S4SqS1Sq;

        // B_L
        double B_L = -2 * b * (1 - Math.pow(G2, 2)) * S2Pow4 -
                2 * e * c * (1 - Math.pow(G3, 2)) * S3Pow4 +
                2 * a * d * (1 - Math.pow(H4, 2)) * S4Pow4 -
                b * e * (2 - G23_prime) * S2SqS3Sq -
                c * (2 - G23_prime) * S2SqS3Sq -
                a * (2 + G21) * S2SqS1Sq +
                a * b * (2 + G24) * S2SqS4Sq -
                d * (2 + G24) * S2SqS4Sq -
                e * a * (2 + G31) * S3SqS1Sq +
                c * a * (2 + G34) * S3SqS4Sq -
                e * d * (2 + G34) * S3SqS4Sq +
                2 * Math.pow(a, 2) * S4SqS1Sq;

        // C_L
        double C_L = (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(e, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(H4, 2)) * S4Pow4 +
                e * (2 - G23_prime) * S2SqS3Sq -
                a * (2 + G24) * S2SqS4Sq -
                a * e * (2 + G34) * S3SqS4Sq;

        // --- 5.2. 生成上限的 const A_U, B_U, C_U ---

        // A_U
        double A_U = Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(G4, 2)) * S4Pow4 +
                a * b * (2 + H21) * S2SqS1Sq +
                b * d * (2 + H24) * S2SqS4Sq +
                a * c * (2 + H31) * S3SqS1Sq +
                c * d * (2 + H34) * S3SqS4Sq +
                2 * a * d * S4SqS1Sq +
                2 * b * c * S2SqS3Sq;
        // B_U
        double B_U = -2 * b * (1 - Math.pow(H2, 2)) * S2Pow4 -
                2 * e * c * (1 - Math.pow(H3, 2)) * S3Pow4 +
                2 * a * d * (1 - Math.pow(G4, 2)) * S4Pow4 -
                a * (2 + H21) * S2SqS1Sq +
                a * b * (2 + H24) * S2SqS4Sq -
                d * (2 + H24) * S2SqS4Sq -
                e * a * (2 + H31) * S3SqS1Sq +
                c * a * (2 + H34) * S3SqS4Sq -
                d * e * (2 + H34) * S3SqS4Sq +
                2 * a * a * S4SqS1Sq -
                2 * b * e * S2SqS3Sq -
                2 * c * S2SqS3Sq;

        // C_U
        double C_U = (1 - Math.pow(H2, 2)) * S2Pow4 +
                e * e * (1 - Math.pow(H3, 2)) * S3Pow4 +
                a * a * (1 - Math.pow(G4, 2)) * S4Pow4 -
                a * (2 + H24) * S2SqS4Sq -
                a * e * (2 + H34) * S3SqS4Sq +
                2 * e * S2SqS3Sq;

        // --- 6. 计算判别式 D_L 和 D_U 来决定使用 MLS 还是 Exact Method ---
        double D_L = Math.pow(B_L, 2) - 4 * A_L * C_L;
        // Math.sqrt of a negative gives NaN, so both discriminants must be non-negative for the
        // roots below; a NaN discriminant fails the test as well.
        double D_U = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double lowerBound;
        double upperBound;
        //判断要用那个法：转换为Modified Large-Sample (MLS) Method 如果 D_L >= 0 且 D_U >= 0
        boolean useMLS = D_L >= 0 && D_U >= 0;

        // The roots are scaled by J. An A of 0 makes the quotient infinite or NaN; the clamp below
        // turns infinities into 0 or 1 but leaves NaN as it is.
        if (useMLS) {
            // --- MLS Method ---
            // L_r = J * (-B_L - sqrt(D_L)) / (2 * A_L)
            lowerBound = J  * (-B_L - Math.sqrt(D_L)) / (2 * A_L);

            // U_r = J * (-B_U + sqrt(D_U)) / (2 * A_U)
            upperBound = J  * (-B_U + Math.sqrt(D_U)) / (2 * A_U);

        } else {
            // --- Exact Method ---
            double psi1 = (S2Sq + (I - 1) * S3Sq) / (I * K);
            // psi1 is (S2Sq + (I-1)·S3Sq)/(I·K), and m1 is its effective degrees of freedom. m1 is
            // a double, which ChiSquaredDistribution and FDistribution both accept.
            double m1 =Math.pow(S2Sq + (I - 1) * S3Sq, 2)/(S2Pow4/n2 + Math.pow((I-1), 2)*S3Pow4/(double)n3);
            double psi2 = S4Sq / K;
            int m2 = n4;
            // psi3 is the weighted total a·S1Sq + b·S2Sq + c·S3Sq + d·S4Sq over I·J·K, using the
            // same weights as the quadratic coefficients; m3 is its effective degrees of freedom.
            double psi3 = (I * S1Sq + J * S2Sq + (I * J - I - J) * S3Sq + I * J * (K - 1) * S4Sq) / (I * J * K);
            double m3 = Math.pow(I * S1Sq + J * S2Sq + (I * J - I - J) * S3Sq + I * J * (K-1) *S4Sq, 2) / (I * I * S1Pow4 / (double) n1 +
                    J * J * S2Pow4 / (double) n2 + Math.pow(I * J - I - J, 2) * S3Pow4 / (double) n3 +
                    Math.pow(I * J * (K - 1), 2) * S4Pow4 / (double) n4);
            // Three distributions are built on each call: chi-square with m1, F with (m1, n4) and
            // F with (m1, m3). Each supplies quantiles at 1 - alpha and at alpha.
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist = new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);
            org.apache.commons.math3.distribution.FDistribution fDist = new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist.inverseCumulativeProbability(alpha);
             org.apache.commons.math3.distribution.FDistribution fDist2 = new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist2.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist2.inverseCumulativeProbability(alpha);
            // Both bounds share one form: (psi2/(psi3·f)) · (psi1/psi2 - x/m1 + f·(x/m1 -
            // f)/(psi1/psi2)). The lower bound uses the 1 - alpha quantiles x1, f1 and f3; the
            // upper bound uses the alpha quantiles x2, f2 and f4.
            lowerBound = (psi2 / (psi3 * f3)) * ((psi1/psi2) - (x1 / m1) + (f1 * (x1 / m1 - f1)) / (psi1 / psi2));

            upperBound = (psi2 / (psi3 * f4)) * ((psi1/psi2) - (x2 / m1) + (f2 * (x2 / m1 - f2)) / (psi1 / psi2));
        }

        // --- 7. 处理边界情况 ---
        // 对于 MLS 方法，Lr 或 Ur 可能产生负值，将其设置为 0。
        // 保证在 0 到 1 之间（相当于 0 到 100%）。
            lowerBound = Math.max(0, Math.min(1, lowerBound));
            upperBound = Math.min(1, Math.max(0, upperBound));


        // The ×100 precedes rounding, so 0.12345 at scale 2 comes back as 12.35.
        return new CIResult(
                BigDecimal.valueOf(lowerBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upperBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP));
    }


    /**
     * 计算再现性与总变异之比与有交互作用无关的置信区间。
     * @return 置信区间上下限
     */
    public static CIResult calculateReproducibilityRatioWithoutInteraction(CIParam param) {
        // 基础参数
        int J = param.getJ();
        // Three-mean-square version of the method above. The local S3Sq and n3 come from getS4Sq()
        // and getN4(), and c becomes I·J·K - I - J, for example 47 for I=3, J=10, K=2.
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN4();
        param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 变异计算用的派生参数
        int a = I;
        int b = J;
        int c = (I * J * K - I - J);


        // 计算各系数（Hq, Gq, Hqr, Gqr）
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);

        // G21 and G23 pair G2 with the partner's H for the lower set; H23 and H21 pair H2 with the
        // partner's G for the upper set.
        double G21 = calculateGqr(n2, n1, alpha, G2, H1);
        double G23 = calculateGqr(n2, n3, alpha, G2, H3);
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);
        double H21 = calculateHqr(n2, n1, alpha, H2, G1);


        calculateHxyPrime(n1, n3, alpha, H1, H3);

        // const
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);


        double S2SqS1Sq = S2Sq * S1Sq;
        double S3SqS1Sq = S3Sq * S1Sq;

        double S2SqS3Sq = S2Sq * S3Sq;

        // --- 5.1. 生成下限的 const A_L, B_L, C_L ---

        // A_L
        double A_L = Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3Pow4 +
                a * b * (2 + G21) * S2SqS1Sq +
                b * c * (2 + G23) * S2SqS3Sq +
                2 * a * c * S3SqS1Sq;


        // B_L
        double B_L = -2 * b * (1 - Math.pow(G2, 2)) * S2Pow4 +
                2 * c * (1 - Math.pow(H3, 2)) * S3Pow4 -
                a * (2 + G21) * S2SqS1Sq +
                b * (2 + G23) * S2SqS3Sq -
                c * (2 + G23) * S2SqS3Sq +
                2 * a * S3SqS1Sq
                ;

        // C_L
        double C_L = (1 - Math.pow(G2, 2)) * S2Pow4 +
                (1 - Math.pow(H3, 2)) * S3Pow4 -
                (2 + G23) * S2SqS3Sq
                ;

        // --- 5.2. 生成上限的 const A_U, B_U, C_U ---

        // A_U
        double A_U = Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                a * b * (2 + H21) * S2SqS1Sq +
                b * c * (2 + H23) * S2SqS3Sq +
                2 * a * c * S3SqS1Sq;


        // B_U
        double B_U = -2 * b * (1 - Math.pow(H2, 2)) * S2Pow4 +
                2 * c * (1 - Math.pow(G3, 2)) * S3Pow4 -
                a * (2 + H21) * S2SqS1Sq +
                b * (2 + H23) * S2SqS3Sq -
                c * (2 + H23) * S2SqS3Sq +
                2 * a * S3SqS1Sq;

        // C_U
        double C_U = (1 - Math.pow(H2, 2)) * S2Pow4 +
                (1 - Math.pow(G3, 2)) * S3Pow4 -
                (2 + H23) * S2SqS3Sq;

        // --- 6. 计算判别式 D_L 和 D_U 来决定使用 MLS 还是 Exact Method ---
        double D_L = Math.pow(B_L, 2) - 4 * A_L * C_L;
        double D_U = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double lowerBound;
        double upperBound;
        //判断要用那个法：转换为Modified Large-Sample (MLS) Method 如果 D_L >= 0 且 D_U >= 0
        boolean useMLS = D_L >= 0 && D_U >= 0;

        if (useMLS) {
            // --- MLS Method ---
            // L_r = J * (-B_L - sqrt(D_L)) / (2 * A_L)
            lowerBound = J   * (-B_L - Math.sqrt(D_L)) / (2 * A_L);

            // U_r = J * (-B_U + sqrt(D_U)) / (2 * A_U)
            upperBound = J  * (-B_U + Math.sqrt(D_U)) / (2 * A_U);

        } else {
            // --- Exact Method ---
            double psi1 =  J*S2Sq;
            // Here m1 and m2 are the integer degrees of freedom n2 and getN4(). psi1 and psi2 both
            // carry J, so psi1/psi2 is S2Sq over the fourth mean square; psi3 has no divisor.
            int m1 = n2;
            double psi2 =  J*S3Sq;
            int  m2 = n3;
            double psi3 = (I * S1Sq + J * S2Sq + (I * J * K - I - J) * S3Sq) ;
            // m3 is a double effective degrees of freedom for psi3 and becomes the denominator
            // degrees of freedom of the second F distribution.
            double m3 = Math.pow(psi3, 2) / (Math.pow(I, 2) * S1Pow4/(double) n1 +
                    Math.pow(J, 2) * S2Pow4/(double) n2 +   Math.pow(I * J * K- I - J, 2)* S3Pow4/(double) n3
                    );
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist = new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);
            org.apache.commons.math3.distribution.FDistribution fDist = new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist.inverseCumulativeProbability(alpha);

            org.apache.commons.math3.distribution.FDistribution fDist2 = new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist2.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist2.inverseCumulativeProbability(alpha);

            // Same shared form as in the four-mean-square version, with the 1 - alpha quantiles
            // for the lower bound and the alpha quantiles for the upper bound.
            lowerBound = (psi2 / (psi3 * f3)) * ((psi1/psi2)  - (x1 / m1) + (f1* (x1 / m1 - f1)) / (psi1 / psi2));
            upperBound = (psi2 / (psi3 * f4)) * ((psi1/psi2)  - (x2 / m1) + (f2 * (x2 / m1 - f2)) / (psi1 / psi2));
        }

        // --- 7. 处理边界情况 ---
        // 对于 MLS 方法，Lr 或 Ur 可能产生负值，将其设置为 0。
        // 保证在 0 到 1 之间（相当于 0 到 100%）。
        lowerBound = Math.max(0, Math.min(1, lowerBound));
        upperBound = Math.min(1, Math.max(0, upperBound));

        return new CIResult(
                BigDecimal.valueOf(lowerBound ).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upperBound ).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP));
    }

    /**
     * 计算操作者与总变异之比与有交互作用有关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限（百分比）
     */
    public static CIResult calculateOperatorToTotalRatio(CIParam param) {
        // Same quadratic scheme over all four mean squares. The lower coefficients pair G2 with
        // H1, H3 and H4, and the upper ones pair H2 with G1, G3 and G4. C uses only the second and
        // third mean squares.
        int J = param.getJ();
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 变异计算用的派生参数
        int a = I; // (I)
        int b = J; // (J)
        int c = (I * J - I - J);
        int d = (I * J * (K - 1)); // I*J*(K-1)

        // 计算各系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // Gqrj与Hqrj系数
        double G21 = calculateGqr(n2, n1, alpha, G2, H1);
        // F quantiles depend on the numerator degrees of freedom, so n2 is passed first in each
        // pair to keep the second mean square as the numerator.
        double G23 = calculateGqr(n2, n3, alpha, G2, H3);
        double G24 = calculateGqr(n2, n4, alpha, G2, H4);
        double H23 = calculateHqr(n2, n3, alpha, H2, G3);
        double H21 = calculateHqr(n2, n1, alpha, H2, G1);
        double H24 = calculateHqr(n2, n4, alpha, H2, G4);
        calculateHqr(n3, n4, alpha, H3, G4);

        // Hxyj*系数
        calculateHxyPrime(n1, n3, alpha, H1, H3);
        calculateHxyPrime(n1, n2, alpha, H1, H2);
        calculateHxyPrime(n1, n4, alpha, H1, H4);
        calculateHxyPrime(n3, n4, alpha, H3, H4);

        // 计算各个均方项的平方
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S4Pow4 = Math.pow(S4Sq, 2);

        // 计算交叉乘积项
        double S2SqS1Sq = S2Sq * S1Sq;
        double S3SqS1Sq = S3Sq * S1Sq;
        double S4SqS1Sq = S4Sq * S1Sq;
        double S2SqS3Sq = S2Sq * S3Sq;
        double S2SqS4Sq = S2Sq * S4Sq;
        double S3SqS4Sq = S3Sq * S4Sq;

        // 1. 下限 (L/R)
        // A_L 表达式
        double A_L = Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(H4, 2)) * S4Pow4 +
                a * b * (2 + G21) * S2SqS1Sq +
                b * c * (2 + G23) * S2SqS3Sq +
                b * d * (2 + G24) * S2SqS4Sq +
                2 * a * c * S3SqS1Sq +
                2 * a * d * S4SqS1Sq +
                2 * c * d * S3SqS4Sq;

        // B_L 表达式
        double B_L = -2 * b * (1 - Math.pow(G2, 2)) * S2Pow4 +
                2 * c * (1 - Math.pow(H3, 2)) * S3Pow4 -
                a * (2 + G21) * S2SqS1Sq +
                b * (2 + G23) * S2SqS3Sq -
                c * (2 + G23) * S2SqS3Sq -
                d * (2 + G24) * S2SqS4Sq +
                2 * a * S3SqS1Sq +
                2 * d * S3SqS4Sq;

        // C_L 表达式
        double C_L = (1 - Math.pow(G2, 2)) * S2Pow4 +
                (1 - Math.pow(H3, 2)) * S3Pow4 -
                (2 + G23) * S2SqS3Sq;

        // 2. 上限 (U/R)
        // A_U 表达式
        double A_U = Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2Pow4 +
                Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(G4, 2)) * S4Pow4 +
                a * b * (2 + H21) * S2SqS1Sq +
                b * c * (2 + H23) * S2SqS3Sq +
                b * d * (2 + H24) * S2SqS4Sq +
                2 * a * c * S3SqS1Sq +
                2 * a * d * S4SqS1Sq +
                2 * c * d * S3SqS4Sq;

        // B_U 表达式
        double B_U = -2 * b * (1 - Math.pow(H2, 2)) * S2Pow4 +
                2 * c * (1 - Math.pow(G3, 2)) * S3Pow4 -
                a * (2 + H21) * S2SqS1Sq +
                b * (2 + H23) * S2SqS3Sq -
                c * (2 + H23) * S2SqS3Sq -
                d * (2 + H24) * S2SqS4Sq +
                2 * a * S3SqS1Sq +
                2 * d * S3SqS4Sq;

        // C_U 表达式
        double C_U = (1 - Math.pow(H2, 2)) * S2Pow4 +
                (1 - Math.pow(G3, 2)) * S3Pow4 -
                (2 + H23) * S2SqS3Sq;

        // --- 3. 计算判别式 (Discriminant) 并进行分支判断 ---

        double discrL = Math.pow(B_L, 2) - 4 * A_L * C_L;
        double discrU = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double lower, upper;

        // Both discriminants must be non-negative because Math.sqrt of a negative returns NaN; a
        // NaN discriminant also fails and goes to the quantile branch.
        if (discrL >= 0 && discrU >= 0) {
            // --- a) 大样本近似方法 (Large-Sample Approximate Method) ---
            lower = J * (-B_L - Math.sqrt(discrL)) / (2 * A_L);
            // The roots are scaled by J; a root of 0.02 with J=10 gives 0.2, returned as 20.
            upper = J * (-B_U + Math.sqrt(discrU)) / (2 * A_U);

        } else {
            // --- b) 多重比较方法 ---
            double psi1 = J * S2Sq;
            // psi1 and psi2 are S2Sq and S3Sq scaled by J, so their ratio is S2Sq/S3Sq. psi3 keeps
            // the full weighted total without a divisor.
            int m1 = n2;

            double psi2 = J * S3Sq;
            int m2 = n3;

            // psi3 uses the same weights a, b, c and d as the quadratic coefficients. With I=3,
            // J=10 and K=2 that is 3·S1Sq + 10·S2Sq + 17·S3Sq + 30·S4Sq.
            double psi3 = I * S1Sq + J * S2Sq + (I * J - I - J) * S3Sq + I * J * (K - 1) * S4Sq;
            // m3 为 psi3 的近似自由度
            double m3 = Math.pow(psi3, 2) /
                    (Math.pow(I, 2) * S1Pow4 / n1 +
                            Math.pow(J, 2) * S2Pow4 / n2 +
                            Math.pow((I * J - I - J), 2) * S3Pow4 / n3 +
                            Math.pow(I * J * (K - 1), 2) * S4Pow4 / n4
                    );

            // 使用分布函数计算分位数
            // x1=chi2inv(1-alpha,m1); x2=chi2inv(alpha,m1);
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist =
                    new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            // x1 and x2 come from a chi-square with m1 = n2 degrees of freedom. f1 and f2 use
            // F(n2, n3), and f3 and f4 use F(n2, m3).
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);

            // f1=finv(1-alpha,m1,m2); f2=finv(alpha,m1,m2);
            org.apache.commons.math3.distribution.FDistribution fDist1 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist1.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist1.inverseCumulativeProbability(alpha);

            // f3=finv(1-alpha,m1,m3); f4=finv(alpha,m1,m3);
            org.apache.commons.math3.distribution.FDistribution fDist3 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist3.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist3.inverseCumulativeProbability(alpha);

            // 计算 lower 和 upper
            lower = (psi2 / (psi3 * f3)) * (psi1 / psi2 - x1 / m1 + (f1 * (x1 / m1 - f1)) / (psi1 / psi2));
            // The lower bound uses the 1 - alpha quantiles and the upper bound the alpha
            // quantiles, in the same shared form as the reproducibility ratio.
            upper = (psi2 / (psi3 * f4)) * (psi1 / psi2 - x2 / m1 + (f2 * (x2 / m1 - f2)) / (psi1 / psi2));
        }

        // --- 4. 处理边界情况和转换为百分比 ---

        // 修正置信区间边界（避免负值或大于1的值）
        lower = Math.max(0, Math.min(1, lower));
        upper = Math.min(1, Math.max(0, upper));

        // 转换为百分比（100倍）并进行四舍五入到指定的小数点位数
        return new CIResult(
                BigDecimal.valueOf(lower).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upper).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
        );
    }

    /**
     * 计算零件与总变异之比与有交互作用有关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限（百分比）
     */
    public static CIResult calculatePartToTotalRatioWithOperatorAndInteraction(CIParam param) {
        // 基础参数提取
        int J = param.getJ();
        // Part counterpart of calculateOperatorToTotalRatio. The lower coefficients pair G1 with
        // H2, H3 and H4, the upper ones pair H1 with G2, G3 and G4, and C uses the first and third
        // mean squares.
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 变异计算用的派生参数
        int a = I; // (I)
        int b = J; // (J)
        int c = (I * J - I - J);
        int d = (I * J * (K - 1)); // I*J*(K-1)

        // 计算各系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // Gqrj与Hqrj系数
        double G12 = calculateGqr(n1, n2, alpha, G1, H2);
        // n1 comes first in every pair, so the first mean square is always the F numerator.
        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        double G14 = calculateGqr(n1, n4, alpha, G1, H4);
        double H12 = calculateHqr(n1, n2, alpha, H1, G2);
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);
        double H14 = calculateHqr(n1, n4, alpha, H1, G4);

        // Hxyj*系数
        calculateHxyPrime(n2, n3, alpha, H2, H3);
        calculateHxyPrime(n2, n4, alpha, H2, H4);
        calculateHxyPrime(n3, n4, alpha, H3, H4);

        // 计算各个均方项的平方
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);
        double S4Pow4 = Math.pow(S4Sq, 2);

        // 计算交叉乘积项
        double S1S2 = S1Sq * S2Sq;
        double S1S3 = S1Sq * S3Sq;
        double S1S4 = S1Sq * S4Sq;
        double S2S3 = S2Sq * S3Sq;
        double S2S4 = S2Sq * S4Sq;
        double S3S4 = S3Sq * S4Sq;

        // A_L 表达式
        double A_L = Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1Pow4 +
                Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(H4, 2)) * S4Pow4 +
                a * b * (2 + G12) * S1S2 +
                a * c * (2 + G13) * S1S3 +
                a * d * (2 + G14) * S1S4 +
                b * c * 2 * S2S3 +
                2 * b * d * S2S4 +
                2 * c * d * S3S4;

        // B_L 表达式
        double B_L = -2 * a * (1 - Math.pow(G1, 2)) * S1Pow4 +
                2 * c * (1 - Math.pow(H3, 2)) * S3Pow4 -
                b * (2 + G12) * S1S2 +
                a * (2 + G13) * S1S3 -
                c * (2 + G13) * S1S3 -
                d * (2 + G14) * S1S4 +
                2 * b * S2S3 +
                2 * d * S3S4;

        // C_L 表达式
        double C_L = (1 - Math.pow(G1, 2)) * S1Pow4 +
                (1 - Math.pow(H3, 2)) * S3Pow4 -
                (2 + G13) * S1S3;

        // 2. 上限 (U/R)
        // A_U 表达式
        double A_U = Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1Pow4 +
                Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                Math.pow(d, 2) * (1 - Math.pow(G4, 2)) * S4Pow4 +
                a * b * (2 + H12) * S1S2 +
                a * c * (2 + H13) * S1S3 +
                a * d * (2 + H14) * S1S4 +
                b * c * 2 * S2S3 +
                2 * b * d * S2S4 +
                2 * c * d * S3S4;

        // B_U 表达式
        double B_U = -2 * a * (1 - Math.pow(H1, 2)) * S1Pow4 +
                2 * c * (1 - Math.pow(G3, 2)) * S3Pow4 -
                b * (2 + H12) * S1S2 +
                a * (2 + H13) * S1S3 -
                c * (2 + H13) * S1S3 -
                d * (2 + H14) * S1S4 +
                2 * b * S2S3 +
                2 * d * S3S4;

        // C_U 表达式
        double C_U = (1 - Math.pow(H1, 2)) * S1Pow4 +
                (1 - Math.pow(G3, 2)) * S3Pow4 -
                (2 + H13) * S1S3;

        // --- 3. 计算判别式 ---
        double discriminantL = Math.pow(B_L, 2) - 4 * A_L * C_L;
        double discriminantU = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double lowerBound, upperBound;

        if (discriminantL >= 0 && discriminantU >= 0) {
            // --- a) 大样本近似方法 (Large-Sample Approximate Method) ---
            double sqrtDiscriminantL = Math.sqrt(discriminantL);
            double sqrtDiscriminantU = Math.sqrt(discriminantU);

            lowerBound = I * (-B_L - sqrtDiscriminantL) / (2 * A_L); // L.L.
            upperBound = I * (-B_U + sqrtDiscriminantU) / (2 * A_U); // U.L.

        } else {
            // --- b) 多重比较方法 ---
            double psi1 = I * S1Sq;
            int m1 = n1;
            double psi2 = I * S3Sq;
            // m2 is held as a double; FDistribution takes double degrees of freedom, so the value
            // passed is still n3.
            double m2 = n3;
            double psi3 = I * S1Sq + J * S2Sq + (I * J - I - J) * S3Sq + I * J * (K - 1) * S4Sq;

            // m3 = [分子]^2 / [分母]
            double m3 = Math.pow(psi3, 2) /
                    (Math.pow(I, 2) * S1Pow4 / (double) n1 +
                            Math.pow(J, 2) * S2Pow4 / (double) n2 +
                            Math.pow((I * J - I - J), 2) * S3Pow4 / (double) n3 +
                            Math.pow(I * J * (K - 1), 2) * S4Pow4 / (double) n4);

            // 使用分布函数计算分位数
            // x1=chi2inv(1-alpha,m1); x2=chi2inv(alpha,m1);
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist =
                    new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);

            // f1=finv(1-alpha,m1,m2); f2=finv(alpha,m1,m2);
            org.apache.commons.math3.distribution.FDistribution fDist1 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist1.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist1.inverseCumulativeProbability(alpha);

            // f3=finv(1-alpha,m1,m3); f4=finv(alpha,m1,m3);
            org.apache.commons.math3.distribution.FDistribution fDist3 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist3.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist3.inverseCumulativeProbability(alpha);

            // 计算 lower 和 upper
            double commonTermL = psi1 / psi2 - x1 / m1 + (f1 * (x1 / m1 - f1)) / (psi1 / psi2);
            // commonTermL uses the 1 - alpha quantiles and commonTermU the alpha quantiles.
            // psi1/psi2 equals S1Sq/S3Sq because both carry I.
            double commonTermU = psi1 / psi2 - x2 / m1 + (f2 * (x2 / m1 - f2)) / (psi1 / psi2);

            lowerBound = (psi2 / (psi3 * f3)) * commonTermL;
            upperBound = (psi2 / (psi3 * f4)) * commonTermU;
        }

        // --- 4. 处理边界情况和转换为百分比 ---

        // 修正置信区间边界（避免负值或大于1的值）
        lowerBound = Math.max(0, Math.min(1, lowerBound));
        upperBound = Math.min(1, Math.max(0, upperBound));

        // 转换为百分比（100倍）并进行四舍五入到指定的小数点位数
        return new CIResult(
                BigDecimal.valueOf(lowerBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                BigDecimal.valueOf(upperBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
        );
    }

    /**
     * 计算零件与总变异之比与交互作用无关的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限（百分比）
     */
    public static CIResult calculatePartToTotalRatioWithoutInteraction(CIParam param) {
        // 基础参数提取
        int J = param.getJ();
        // Three-mean-square part ratio. S3Sq and n3 come from getS4Sq() and getN4(), and the
        // weight c is I·J·K - I - J.
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 计算各系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);

        // Gqrj系数
        double G12 = calculateGqr(n1, n2, alpha, G1, H2);
        double G13 = calculateGqr(n1, n3, alpha, G1, H3);
        double H12 = calculateHqr(n1, n2, alpha, H1, G2);
        double H13 = calculateHqr(n1, n3, alpha, H1, G3);

        // Gxyj*、Hxyj*系数
        calculateGxyPrime(n1, n2, alpha, G1, G2);
        calculateHxyPrime(n1, n2, alpha, H1, H2);
        calculateHxyPrime(n1, n3, alpha, H1, H3);
        calculateHxyPrime(n1, n2, alpha, H2, H3);

        int a = I;
        int b = J;
        // I=3, J=10 and K=2 give c = 60 - 13 = 47, which weights the fourth mean square both in
        // the coefficients and in psi3.
        int c = (I * J * K - I - J);
        // 计算各个均方项的平方
        double S1Pow4 = Math.pow(S1Sq, 2);
        double S2Pow4 = Math.pow(S2Sq, 2);
        double S3Pow4 = Math.pow(S3Sq, 2);

        // 计算交叉乘积项
        double S1S2 = S1Sq * S2Sq;
        double S1S3 = S1Sq * S3Sq;
        double S2S3 = S2Sq * S3Sq;

        // A_L 表达式
        double A_L = Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1Pow4 +
                Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3Pow4 +
                a * b * (2 + G12) * S1S2 +
                a * c * (2 + G13) * S1S3 +
                2 * b * c * S2S3;

        // B_L 表达式
        double B_L = -2 * a * (1 - Math.pow(G1, 2)) * S1Pow4 +
                2 * c * (1 - Math.pow(H3, 2)) * S3Pow4 -
                b * (2 + G12) * S1S2 +
                a * (2 + G13) * S1S3 -
                c * (2 + G13) * S1S3 +
                2 * b * S2S3;

        // C_L 表达式
        double C_L = (1 - Math.pow(G1, 2)) * S1Pow4 +
                (1 - Math.pow(H3, 2)) * S3Pow4 -
                (2 + G13) * S1S3;

        // A_U 表达式
        double A_U = Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1Pow4 +
                Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2Pow4 +
                Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3Pow4 +
                a * b * (2 + H12) * S1S2 +
                a * c * (2 + H13) * S1S3 +
                2 * b * c * S2S3;

        // B_U 表达式
        double B_U = -2 * a * (1 - Math.pow(H1, 2)) * S1Pow4 +
                2 * c * (1 - Math.pow(G3, 2)) * S3Pow4 -
                b * (2 + H12) * S1S2 +
                a * (2 + H13) * S1S3 -
                c * (2 + H13) * S1S3 +
                2 * b * S2S3;

        // C_U 表达式
        double C_U = (1 - Math.pow(H1, 2)) * S1Pow4 +
                (1 - Math.pow(G3, 2)) * S3Pow4 -
                (2 + H13) * S1S3; // -2 * S1S3 - H13 * S1S3

        // --- 3. 计算判别式并求解 ---
        double discriminantL = Math.pow(B_L, 2) - 4 * A_L * C_L;
        // Both discriminants must be non-negative for the closed-form roots; in any other case,
        // including NaN, the quantile branch runs.
        double discriminantU = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double rL, rU;

        // Each branch clamps and returns on its own. rL and rU are unscaled roots, and only the
        // large-sample branch multiplies them by I.
        if (discriminantL >= 0 && discriminantU >= 0) {
            // --- a) 大样本近似方法 (Large-Sample Approximate Method) ---
            double sqrtDiscriminantL = Math.sqrt(discriminantL);
            double sqrtDiscriminantU = Math.sqrt(discriminantU);

            // L.L. = I * (-B_L - sqrt(discriminantL)) / (2 * A_L)
            rL = (-B_L - sqrtDiscriminantL) / (2 * A_L);

            // U.L. = I * (-B_U + sqrt(discriminantU)) / (2 * A_U)
            rU = (-B_U + sqrtDiscriminantU) / (2 * A_U);

            // Example: a root of 0.05 with I=10 gives 0.5, that is, 50 percent after scaling.
            double lowerBound = I * rL;
            double upperBound = I * rU;

            // --- 4. 修正边界并转换为百分比 ---
            lowerBound = Math.max(0, Math.min(1, lowerBound));
            upperBound = Math.min(1, Math.max(0, upperBound));

            return new CIResult(
                    BigDecimal.valueOf(lowerBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                    BigDecimal.valueOf(upperBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
            );


        } else {
            // --- b) 多重比较方法 ---
            double psi1 = I * S1Sq;
            // m1 and m2 are the integer degrees of freedom n1 and getN4(). psi1/psi2 equals S1Sq
            // over the fourth mean square because both carry I.
            int m1 = n1;
            double psi2 = I * S3Sq;
            int m2 = n3;

            // psi3 has no divisor and uses the weights I, J and I·J·K - I - J; m3 below is its
            // effective degrees of freedom as a double.
            double psi3 = I * S1Sq + J * S2Sq + (I * J * K - I - J) * S3Sq;

            // m3 为 psi3 的近似自由度
            double m3 = Math.pow(psi3, 2) /
                    (Math.pow(I, 2) * S1Pow4 / (double) n1 +
                            Math.pow(J, 2) * S2Pow4 / (double) n2 +
                            Math.pow((I * J * K - I - J), 2) * S3Pow4 / (double) n3);

            // 使用分布函数计算分位数
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist =
                    new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);

            org.apache.commons.math3.distribution.FDistribution fDist1 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist1.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist1.inverseCumulativeProbability(alpha);

            org.apache.commons.math3.distribution.FDistribution fDist3 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist3.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist3.inverseCumulativeProbability(alpha);

            // 计算界限
            double commonTermL = psi1 / psi2 - x1 / m1 + (f1 * (x1 / m1 - f1)) / (psi1 / psi2);
            double commonTermU = psi1 / psi2 - x2 / m1 + (f2 * (x2 / m1 - f2)) / (psi1 / psi2);

            // The lower bound uses the 1 - alpha quantiles x1, f1 and f3; the upper bound uses the
            // alpha quantiles x2, f2 and f4.
            rL = (psi2 / (psi3 * f3)) * commonTermL;
            rU = (psi2 / (psi3 * f4)) * commonTermU;

            // --- 4. 修正边界并转换为百分比 ---
            rL = Math.max(0, Math.min(1, rL));
            rU = Math.min(1, Math.max(0, rU));

            return new CIResult(
                    BigDecimal.valueOf(rL).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                    BigDecimal.valueOf(rU).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
            );
        }
    }

    /**
     * 计算交互作用与总变异之比的置信区间。
     *
     * @param param 计算参数
     * @return 置信区间上下限（百分比）
     */
    public static CIResult calculateInteractionToTotalRatio(CIParam param) {
        // 基础参数提取
        int J = param.getJ();
        // Interaction counterpart. The lower coefficients pair G3 with H1, H2 and H4, the upper
        // ones pair H3 with G1, G2 and G4, and C is built from the third and fourth mean squares.
        // The quantile branch uses psi1 = I·J·S3Sq over psi2 = I·J·S4Sq.
        int I = param.getI();
        int K = param.getK();
        double S1Sq = param.getS1Sq();
        double S2Sq = param.getS2Sq();
        double S3Sq = param.getS3Sq();
        double S4Sq = param.getS4Sq();
        int n1 = param.getN1();
        int n2 = param.getN2();
        int n3 = param.getN3();
        int n4 = param.getN4();
        double alpha = param.getAlpha();
        int scale = param.getDecimalNum();

        // 变异计算用的派生参数
        int a = I; // (I)
        int b = J; // (J)
        int c = (I * J - I - J);
        int d = (I * J * (K - 1)); // I*J*(K-1)

        // 计算各系数
        double G1 = calculateGq(n1, alpha);
        double G2 = calculateGq(n2, alpha);
        double G3 = calculateGq(n3, alpha);
        double G4 = calculateGq(n4, alpha);

        double H1 = calculateHq(n1, alpha);
        double H2 = calculateHq(n2, alpha);
        double H3 = calculateHq(n3, alpha);
        double H4 = calculateHq(n4, alpha);

        // Gqrj与Hqrj系数
        double G31 = calculateGqr(n3, n1, alpha, G3, H1);
        // n3 is passed first in every pair, so the third mean square stays the F numerator.
        double G32 = calculateGqr(n3, n2, alpha, G3, H2);
        double G34 = calculateGqr(n3, n4, alpha, G3, H4);
        double H31 = calculateHqr(n3, n1, alpha, H3, G1);
        double H32 = calculateHqr(n3, n2, alpha, H3, G2);
        double H34 = calculateHqr(n3, n4, alpha, H3, G4);

        // Hxyj*系数 (用于上界)：上界中负项以 G 平方出现，交叉项取 G 系数
        double H14_prime = calculateGxyPrime(n1, n4, alpha, G1, G4);
        // Each of these takes the chi-square quantile at 1 - alpha for summed degrees of freedom
        // such as n1 + n2. They enter A_U and B_U at half weight through (2 - 0.5·factor).
        double H12_prime = calculateGxyPrime(n1, n2, alpha, G1, G2);
        double H24_prime = calculateGxyPrime(n2, n4, alpha, G2, G4);

        // 计算各个均方项的平方
        double S1SqSq = Math.pow(S1Sq, 2);
        double S2SqSq = Math.pow(S2Sq, 2);
        double S3SqSq = Math.pow(S3Sq, 2);
        double S4SqSq = Math.pow(S4Sq, 2);

        // 计算交叉乘积项
        double S3SqS1Sq = S3Sq * S1Sq;
        double S3SqS2Sq = S3Sq * S2Sq;
        double S3SqS4Sq = S3Sq * S4Sq;
        double S1SqS4Sq = S1Sq * S4Sq;
        double S2SqS4Sq = S2Sq * S4Sq;

        // A_L 表达式
        double A_L = Math.pow(c, 2) * (1 - Math.pow(G3, 2)) * S3SqSq +
                Math.pow(a, 2) * (1 - Math.pow(H1, 2)) * S1SqSq +
                Math.pow(b, 2) * (1 - Math.pow(H2, 2)) * S2SqSq +
                Math.pow(d, 2) * (1 - Math.pow(H4, 2)) * S4SqSq +
                a * c * (2 + G31) * S3SqS1Sq +
                b * c * (2 + G32) * S3SqS2Sq +
                c * d * (2 + G34) * S3SqS4Sq +
                2 * a * d * S1SqS4Sq +
                2 * b * d * S2SqS4Sq +
                2 * a * b * (S1Sq * S2Sq);

        // B_L 表达式
        double B_L = -2 * c * (1 - Math.pow(G3, 2)) * S3SqSq +
                2 * d * (1 - Math.pow(H4, 2)) * S4SqSq -
                a * (2 + G31) * S3SqS1Sq -
                b * (2 + G32) * S3SqS2Sq +
                c * (2 + G34) * S3SqS4Sq -
                d * (2 + G34) * S3SqS4Sq +
                2 * a * S1SqS4Sq +
                2 * b * S2SqS4Sq;

        // C_L 表达式
        double C_L = (1 - Math.pow(G3, 2)) * S3SqSq +
                (1 - Math.pow(H4, 2)) * S4SqSq -
                (2 + G34) * S3SqS4Sq;

        // A_U 表达式
        double A_U = Math.pow(c, 2) * (1 - Math.pow(H3, 2)) * S3SqSq +
                Math.pow(a, 2) * (1 - Math.pow(G1, 2)) * S1SqSq +
                Math.pow(b, 2) * (1 - Math.pow(G2, 2)) * S2SqSq +
                Math.pow(d, 2) * (1 - Math.pow(G4, 2)) * S4SqSq +
                a * c * (2 + H31) * S3SqS1Sq +
                b * c * (2 + H32) * S3SqS2Sq +
                c * d * (2 + H34) * S3SqS4Sq +
                a * b * (2 - 0.5 * H12_prime) * (S1Sq * S2Sq) +
                a * d * (2 - 0.5 * H14_prime) * S1SqS4Sq +
                b * d * (2 - 0.5 * H24_prime) * S2SqS4Sq;

        // B_U 表达式
        double B_U = -2 * c * (1 - Math.pow(H3, 2)) * S3SqSq +
                2 * d * (1 - Math.pow(G4, 2)) * S4SqSq -
                a * (2 + H31) * S3SqS1Sq -
                b * (2 + H32) * S3SqS2Sq +
                c * (2 + H34) * S3SqS4Sq -
                d * (2 + H34) * S3SqS4Sq +
                a * (2 - 0.5 * H14_prime) * S1SqS4Sq +
                b * (2 - 0.5 * H24_prime) * S2SqS4Sq;

        // C_U 表达式
        double C_U = (1 - Math.pow(H3, 2)) * S3SqSq +
                (1 - Math.pow(G4, 2)) * S4SqSq -
                (2 + H34) * S3SqS4Sq;

        // --- 2. 计算判别式并求解 ---
        double discrL = Math.pow(B_L, 2) - 4 * A_L * C_L;
        // Math.sqrt of a negative gives NaN, so the closed form runs only when both discriminants
        // are non-negative; anything else, NaN included, goes to the quantile branch.
        double discrU = Math.pow(B_U, 2) - 4 * A_U * C_U;

        double lowerR, upperR;

        if (discrL >= 0 && discrU >= 0) {
            // --- a) 大样本近似方法 (Large-Sample Approximate Method) ---
            double sqrtDiscriminantL = Math.sqrt(discrL);
            double sqrtDiscriminantU = Math.sqrt(discrU);

            // L. L. = I * J * (-B_L - sqrt(discrL)) / (2 * A_L)
            lowerR = (-B_L - sqrtDiscriminantL) / (2 * A_L);

            // U. L. = I * J * (-B_U + sqrt(discrU)) / (2 * A_U)
            upperR = (-B_U + sqrtDiscriminantU) / (2 * A_U);

            // The roots are scaled by I·J only here; the quantile branch returns its values
            // unscaled.
            double lowerBound = I * J * lowerR; // 用 I*J 缩放
            double upperBound = I * J * upperR; // 用 I*J 缩放

            // --- 3. 修正边界并转换为百分比 ---
            lowerBound = Math.max(0, Math.min(1, lowerBound));
            upperBound = Math.min(1, Math.max(0, upperBound));

            return new CIResult(
                    BigDecimal.valueOf(lowerBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                    BigDecimal.valueOf(upperBound).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
            );

        } else {
            // --- b) 多重比较方法 ---
            double psi1 = I * J * S3Sq;
            // m1 and m2 are n3 and n4. Both psi values carry I·J, so psi1/psi2 is S3Sq/S4Sq.
            int m1 = n3;
            double psi2 = I * J * S4Sq;
            int m2 = n4;

            // psi3 uses the weights I, J, I·J - I - J and I·J·(K-1) with no divisor; m3N over m3D
            // is its effective degrees of freedom.
            double psi3 = I * S1Sq + J * S2Sq +
                    (I * J - I - J) * S3Sq + (I * J * (K - 1)) * S4Sq;

            // m3 为 psi3 的近似自由度
            double m3N = Math.pow(psi3, 2);
            // Each squared term is divided by its own integer degrees of freedom. The squares are
            // doubles, so these divisions are floating-point.
            double m3D = Math.pow(I, 2) * S1SqSq / n1 + Math.pow(J, 2) * S2SqSq / n2 +
                    Math.pow(I * J - I - J, 2) * S3SqSq / n3 +
                    Math.pow((I * J * (K - 1)), 2) * S4SqSq / n4;
            double m3 = m3N / m3D;

            // 查找分布函数
            // x_1=chi2inv(1-alpha,m1); x_2=chi2inv(alpha,m1);
            org.apache.commons.math3.distribution.ChiSquaredDistribution xDist =
                    new org.apache.commons.math3.distribution.ChiSquaredDistribution(m1);
            double x1 = xDist.inverseCumulativeProbability(1 - alpha);
            double x2 = xDist.inverseCumulativeProbability(alpha);

            // f_1=finv(1-alpha,m1,m2); f_2=finv(alpha,m1,m2);
            org.apache.commons.math3.distribution.FDistribution fDist1 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m2);
            double f1 = fDist1.inverseCumulativeProbability(1 - alpha);
            double f2 = fDist1.inverseCumulativeProbability(alpha);

            // f_3=finv(1-alpha,m1,m3); f_4=finv(alpha,m1,m3);
            org.apache.commons.math3.distribution.FDistribution fDist3 =
                    new org.apache.commons.math3.distribution.FDistribution(m1, m3);
            double f3 = fDist3.inverseCumulativeProbability(1 - alpha);
            double f4 = fDist3.inverseCumulativeProbability(alpha);

            // 计算 lowerR 和 upperR
            double commonTermL = psi1 / psi2 - x1 / m1 +
                    (f1 * (x1 / m1 - f1)) / (psi1 / psi2);
            // The lower bound takes the 1 - alpha quantiles x1, f1 and f3; the upper bound below
            // takes the alpha quantiles.
            lowerR = (psi2 / (psi3 * f3)) * commonTermL;

            double commonTermU = psi1 / psi2 - x2 / m1 +
                    (f2 * (x2 / m1 - f2)) / (psi1 / psi2);
            upperR = (psi2 / (psi3 * f4)) * commonTermU;

            // --- 3. 修正边界并转换为百分比 ---
            lowerR = Math.max(0, Math.min(1, lowerR));
            upperR = Math.min(1, Math.max(0, upperR));

            return new CIResult(
                    BigDecimal.valueOf(lowerR).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP),
                    BigDecimal.valueOf(upperR).multiply(new BigDecimal(100)).setScale(scale, RoundingMode.HALF_UP)
            );
        }
    }

    /*----------------------------置信区间换算-------------------------*/
    /**
     * 方差置信区间换算为标准差置信区间：[√lower, √upper]
     *
     * @param varianceCi 方差置信区间
     * @return 标准差置信区间
     */
    public static CIResult convertVarianceCiToStandardDeviationCi(CIResult varianceCi) {
        // Each bound is converted on its own by
        // GageRrVarianceComponentUtil.calculateStandardDeviation, and the lower bound stays first,
        // so the order of the input interval carries over.
        return new CIResult(
                GageRrVarianceComponentUtil.calculateStandardDeviation(varianceCi.getLowerBound()),
                GageRrVarianceComponentUtil.calculateStandardDeviation(varianceCi.getUpperBound())
        );
    }

    /**
     * 方差置信区间换算为研究变异置信区间：[k·√lower, k·√upper]
     *
     * @param varianceCi 方差置信区间
     * @param svCoeff    标准偏差与研究变异的换算系数 k
     * @return 研究变异置信区间
     */
    public static CIResult convertVarianceCiToStudyVariationCi(CIResult varianceCi, BigDecimal svCoeff) {
        // The standard-deviation step runs first, so calculateStudyVariation receives converted
        // bounds together with svCoeff and never the raw variances.
        CIResult sdCi = convertVarianceCiToStandardDeviationCi(varianceCi);
        return new CIResult(
                GageRrVarianceComponentUtil.calculateStudyVariation(sdCi.getLowerBound(), svCoeff),
                GageRrVarianceComponentUtil.calculateStudyVariation(sdCi.getUpperBound(), svCoeff)
        );
    }

    /**
     * 贡献率置信区间（百分比）换算为 %研究变异置信区间：%SV = √(CR/100)·100 = √(CR·100)
     *
     * @param contributionRateCi 贡献率置信区间（百分比）
     * @return %研究变异置信区间（百分比）
     */
    public static CIResult convertContributionRateCiToStudyVariationPercentCi(CIResult contributionRateCi) {
        // Multiplying by 100 before the standard-deviation call gives √(CR·100). A contribution
        // rate of 4 becomes 400, whose root is 20.
        BigDecimal hundred = new BigDecimal("100");
        return new CIResult(
                GageRrVarianceComponentUtil.calculateStandardDeviation(contributionRateCi.getLowerBound().multiply(hundred)),
                GageRrVarianceComponentUtil.calculateStandardDeviation(contributionRateCi.getUpperBound().multiply(hundred))
        );
    }

    /**
     * 方差置信区间换算为 %公差置信区间：k·√var / 公差 · 100
     *
     * @param varianceCi 方差置信区间
     * @param svCoeff    标准偏差与研究变异的换算系数 k
     * @param tolerance  公差
     * @return %公差置信区间（百分比）
     */
    public static CIResult convertVarianceCiToTolerancePercentCi(CIResult varianceCi, BigDecimal svCoeff, BigDecimal tolerance) {
        // The variance bounds pass through the study-variation conversion first, so
        // extractedSvTolerance receives tolerance and each converted bound.
        CIResult svCi = convertVarianceCiToStudyVariationCi(varianceCi, svCoeff);
        return new CIResult(
                GageRrCrossingUtil.extractedSvTolerance(tolerance, svCi.getLowerBound()),
                GageRrCrossingUtil.extractedSvTolerance(tolerance, svCi.getUpperBound())
        );
    }

    /**
     * 方差置信区间换算为 %过程置信区间：k·√var / (6·历史标准差) · 100
     *
     * @param varianceCi   方差置信区间
     * @param svCoeff      标准偏差与研究变异的换算系数 k
     * @param historicalSd 历史标准差
     * @return %过程置信区间（百分比）
     */
    public static CIResult convertVarianceCiToProcessPercentCi(CIResult varianceCi, BigDecimal svCoeff, BigDecimal historicalSd) {
        // Same chain as the tolerance version, ending in extractedSvProess with historicalSd and
        // each study-variation bound.
        CIResult svCi = convertVarianceCiToStudyVariationCi(varianceCi, svCoeff);
        return new CIResult(
                GageRrCrossingUtil.extractedSvProess(historicalSd, svCi.getLowerBound()),
                GageRrCrossingUtil.extractedSvProess(historicalSd, svCi.getUpperBound())
        );
    }

    /**
     * 总量具贡献率置信区间（百分比）换算为可区分类别数(NDC)置信区间：NDC = √(200 / CR - 2)
     * NDC 随贡献率增大而减小，故贡献率上限给出 NDC 下限，贡献率下限给出 NDC 上限。
     * 贡献率下限不大于 0 时 NDC 无有限上限，上限返回 null。
     *
     * @param totalGageContributionRateCi 总量具贡献率置信区间（百分比）
     * @return NDC 置信区间
     */
    public static CIResult convertTotalGageContributionRateCiToNdcCi(CIResult totalGageContributionRateCi) {
        // The percentage bounds are read as doubles, so any digits beyond double precision are
        // lost before the arithmetic.
        double crLower = totalGageContributionRateCi.getLowerBound().doubleValue();
        double crUpper = totalGageContributionRateCi.getUpperBound().doubleValue();
        // The bounds cross over: crUpper=20 gives √(200/20 - 2) = √8 ≈ 2.83 as the lower NDC, and
        // crLower=5 gives √38 ≈ 6.16 as the upper NDC. A rate above 100 makes 200/cr - 2 negative,
        // which the max floors to 0, and a crUpper of 0 or less gives a lower NDC of 0.
        double ndcLower = (crUpper > 0.0) ? Math.sqrt(Math.max(0.0, (200.0 / crUpper) - 2.0)) : 0.0;
        BigDecimal ndcUpper = (crLower > 0.0) ? Calc.getBigDecimal(Math.sqrt(Math.max(0.0, (200.0 / crLower) - 2.0))) : null;
        return new CIResult(Calc.getBigDecimal(ndcLower), ndcUpper);
    }

    /**
     * 计算Hq：H_q = q/χ²_q,α - 1
     * @param df 自由度
     * @return Hq 计算结果
     */
    private static double calculateHq(int df, double alpha) {
        // alpha is the lower-tail probability here, so (1 + Hq)·S² equals df·S²/χ², the upper
        // variance limit. df=10 and alpha=0.05 give about 10/3.940 - 1 ≈ 1.538. A fresh
        // distribution is built on every call.
        double chi2 = chiSquareQuantile(alpha, df);
        return df / chi2 - 1;
    }

    /**
     * 计算Gq：G_q = 1 - q/χ²_q,1-α
     * @param df 自由度
     * @return Gq 计算结果
     */
    private static double calculateGq(int df, double alpha) {
        // The quantile is taken at 1 - alpha, so (1 - Gq)·S² is the lower variance limit. df=10
        // and alpha=0.05 give 1 - 10/18.307 ≈ 0.454.
        double chi2 = chiSquareQuantile(1 - alpha, df);
        return 1 - df / chi2;
    }

    /**
     * 计算Hqr系数：H_qr
     */
    private static double calculateHqr(int dfQ, int dfR, double alpha, double Hq, double Gr) {
        // F is the alpha quantile of F(dfQ, dfR), so the order of the degrees of freedom matters.
        // With F=0.5, Hq=1.5 and Gr=0.45 the result is (0.25 - 0.5625 - 0.2025)/0.5 = -1.03.
        double F = fDistributionQuantile(alpha, dfQ, dfR);
        return (Math.pow(1 - F, 2) - Math.pow(Hq, 2) * Math.pow(F, 2) - Math.pow(Gr, 2)) / F;
    }

    /**
     * 计算Gqr系数：G_qr
     */
    private static double calculateGqr(int dfQ, int dfR, double alpha, double Gq, double Hr) {
        // F is the 1 - alpha quantile. F=2, Gq=0.45 and Hr=1.5 give (1 - 0.81 - 2.25)/2 = -1.03,
        // so this factor can be negative and lower the variance sums it enters.
        double F = fDistributionQuantile(1 - alpha, dfQ, dfR);
        return (Math.pow(F - 1, 2) - Math.pow(Gq, 2) * Math.pow(F, 2) - Math.pow(Hr, 2)) / F;
    }

    /**
     * 计算Gxyj*相关系数：G^xyj*
     * @param df2 第一个自由度
     * @param df3 第二个自由度
     */
    private static double calculateGxyPrime(int df2, int df3, double alpha, double G2, double G3) {
        // dfSum is an int sum, and df2·df3 is an int product in the divisor of term1. With df2 =
        // df3 = 10 and alpha 0.05 the quantile at 20 is about 31.410, term1 ≈ 0.528 and term2 =
        // term3 ≈ 0.206, giving about 0.116.
        int dfSum = df2 + df3;
        double chi2 = chiSquareQuantile(1 - alpha, dfSum);
        double term1 = Math.pow(1 - dfSum / chi2, 2) * Math.pow(dfSum,2) / (df2 * df3);
        double term2 = Math.pow(G2, 2) * df2 / df3;
        double term3 = Math.pow(G3, 2) * df3 / df2;
        return term1 - term2 - term3;
    }

    /**
     * 计算Hxyj*相关系数：H^xyj*
     */
    private static double calculateHxyPrime(int df2, int df3, double alpha, double G2, double G3) {
        // Lower-tail counterpart of calculateGxyPrime: the quantile at alpha for dfSum gives term1
        // = (dfSum/χ² - 1)²·dfSum²/(df2·df3). The parameters named G2 and G3 take whatever factors
        // the caller passes.
        int dfSum = df2 + df3;
        double chi2 = chiSquareQuantile(alpha, dfSum);
        double term1 = Math.pow(dfSum / chi2 - 1, 2) * Math.pow(dfSum, 2) / (df2 * df3);
        double term2 = Math.pow(G2, 2) * df2 / df3;
        double term3 = Math.pow(G3, 2) * df3 / df2;
        return term1 - term2 - term3;
    }




    /**
     * 计算V_L（GageRR方差下限）
     */
    private static double calculateVL_WithInteraction(double S2Sq, double S3Sq, double S4Sq, int I,
                                                      double I_minus_1, double denominator, double G2,
                                                      double G3, double H4, double G24, double G34,
                                                      double G23_prime) {
        // denominator arrives from the caller as I·K and is squared here, not by the caller.
        double S2Sq_sq = S2Sq * S2Sq;
        double S3Sq_sq = S3Sq * S3Sq;
        double S4Sq_sq = S4Sq * S4Sq;

        // 计算 V_L 各项
        // (S2Sq_sq * G2^2)
        double term1 = Math.pow(G2, 2) * S2Sq_sq;

        // ((I-1)^2 * S3Sq_sq * G3^2)
        double term2 = Math.pow(G3, 2) * Math.pow(I_minus_1, 2) * S3Sq_sq;

        // (I^2 * S4Sq_sq * H4^2)
        double term3 = Math.pow(H4, 2) * Math.pow(I, 2) * S4Sq_sq;

        // V_L 中的交叉项
        double term4 = G24 * I * S2Sq * S4Sq;
        // term5 weights the S3Sq·S4Sq cross product by (I-1)·I, which is 6 for I=3, and term4
        // weights S2Sq·S4Sq by I.
        double term5 = G34 * I_minus_1 * I * S3Sq * S4Sq;

        // G23_prime 交叉项
        double term6 = G23_prime * I_minus_1 * S2Sq * S3Sq;

        double numerator = term1 + term2 + term3 + term4 + term5 + term6;

        // V_L = numerator / denominator^2
        double V_L = numerator / (denominator * denominator);

        return Math.max(0, V_L);
    }

    /**
     * 计算V_U（GageRR方差上限）
     */
    private static double calculateVU_WithInteraction(double S2Sq, double S3Sq, double S4Sq, int I,
                                                      double I_minus_1, double denominator, double H2,
                                                      double H3, double G4, double H24, double H34,
                                                      double H23) {
        // Mirror of the lower-bound helper, with H2 and H3 in place of G2 and G3, G4 in place of
        // H4, and the H pair factors; the result is floored at zero like VL.
        double S2Sq_sq = S2Sq * S2Sq;
        double S3Sq_sq = S3Sq * S3Sq;
        double S4Sq_sq = S4Sq * S4Sq;

        // 计算 V_U 各项
        // (S2Sq_sq * H2^2)
        double term1 = Math.pow(H2, 2) * S2Sq_sq;

        // ((I-1)^2 * S3Sq_sq * H3^2)
        double term2 = Math.pow(H3, 2) * Math.pow(I_minus_1, 2) * S3Sq_sq;

        // (I^2 * S4Sq_sq * G4^2)
        double term3 = Math.pow(G4, 2) * Math.pow(I, 2) * S4Sq_sq;

        // V_U 中的交叉项
        double term4 = H24 * I * S2Sq * S4Sq; // 对应公式中的 H24
        double term5 = H34 * I_minus_1 * I * S3Sq * S4Sq; // 对应公式中的 H34

        // H23 项不参与计算，只包含 H24 和 H34
        double numerator = term1 + term2 + term3 + term4 + term5;

        // V_U = numerator / denominator^2
        double V_U = numerator / (denominator * denominator);

        return Math.max(0, V_U);
    }

    /**
     * 计算V_L（无交互作用情况）
     */
    private static double calculateVL_WithoutInteraction(double S2Sq, double S3Sq, double denominator,
                                                         double G2, double H3, double G23) {
        // Shared by calculateWithoutInteraction and calculateOperatorInteraction; the caller
        // decides whether S3Sq holds the third or the fourth mean square.
        double S2Sq_sq = S2Sq * S2Sq;
        double S3Sq_sq = S3Sq * S3Sq;

        double term1 = Math.pow(G2, 2) * S2Sq_sq;
        double term2 = Math.pow(H3, 2) * S3Sq_sq;

        // G23 交叉项
        double term3 = G23 * S2Sq * S3Sq;

        double numerator = term1 + term2 + term3;
        // With G2=0.5, S2Sq=4, H3=1, S3Sq=2, G23=-1 and a denominator of 6, the sum is 4 + 4 - 8 =
        // 0. VL is then 0 and the lower bound equals the estimate.
        double V_L = numerator / (denominator * denominator);

        return Math.max(0, V_L);
    }

    /**
     * 计算V_U（无交互作用情况）
     */
    private static double calculateVU_WithoutInteraction(double S2Sq, double S3Sq, double denominator,
                                                         double H2, double G3, double H23) {
        // Upper counterpart: H2 on the second mean square, G3 on the other, and H23 on their cross
        // product, floored at zero.
        double S2Sq_sq = S2Sq * S2Sq;
        double S3Sq_sq = S3Sq * S3Sq;

        double term1 = Math.pow(H2, 2) * S2Sq_sq;
        double term2 = Math.pow(G3, 2) * S3Sq_sq;

        // H23 交叉项
        double term3 = H23 * S2Sq * S3Sq;

        double numerator = term1 + term2 + term3;
        double V_U = numerator / (denominator * denominator);

        return Math.max(0, V_U);
    }

    /**
     * 计算交互作用项的方差下限 V_L^I
     */
    private static double calculateVL_Interaction(double S3Sq, double S4Sq, int K,
                                                  double G3, double H4, double G34) {
        // K is squared as the divisor, so K=3 divides the sum by 9.
        double S3Sq4 = Math.pow(S3Sq, 2);
        double S4Sq4 = Math.pow(S4Sq, 2);
        double S3SqS4Sq = S3Sq * S4Sq;

        // V_L^I 公式的关键项: (G3^2 * S3Sq^2 + H4^2 * S4Sq^2 + G34 * S3SqS4Sq)
        double term1 = Math.pow(G3, 2) * S3Sq4;
        double term2 = Math.pow(H4, 2) * S4Sq4;
        double term3 = G34 * S3SqS4Sq;

        double numerator = term1 + term2 + term3;
        double V_LI = numerator / Math.pow(K, 2); // 分母是 K^2

        return Math.max(0, V_LI); // 方差不能为负数
    }

    /**
     * 计算交互作用项的方差上限 V_U^I
     */
    private static double calculateVU_Interaction(double S3Sq, double S4Sq, int K,
                                                  double H3, double G4, double H34) {
        // Mirror of the lower interaction helper, using H3, G4 and H34.
        double S3Sq4 = Math.pow(S3Sq, 2);
        double S4Sq4 = Math.pow(S4Sq, 2);
        double S3SqS4Sq = S3Sq * S4Sq;

        // V_U^I 公式的关键项: (H3^2 * S3Sq^2 + G4^2 * S4Sq^2 + H34 * S3SqS4Sq)
        double term1 = Math.pow(H3, 2) * S3Sq4;
        double term2 = Math.pow(G4, 2) * S4Sq4;
        double term3 = H34 * S3SqS4Sq;

        double numerator = term1 + term2 + term3;
        double V_UI = numerator / Math.pow(K, 2);

        return Math.max(0, V_UI);
    }

    /**
     * 使用 Commons Math 库计算卡方分布的逆累积概率
     * @param p 概率值 (0-1)
     * @param df 自由度
     * @return 对应的 X 值
     */
    private static double chiSquareQuantile(double p, int df) {
        // The explicit check gives one message for bad degrees of freedom. Commons Math itself
        // rejects p outside [0, 1], returns 0 at p = 0 and returns positive infinity at p = 1.
        if (df <= 0) throw new IllegalArgumentException("自由度必须 > 0");
        ChiSquaredDistribution chi2 = new ChiSquaredDistribution(df);
        return chi2.inverseCumulativeProbability(p);
    }

    /**
     * 使用 Commons Math 库计算F分布的逆累积概率
     * @param p 概率值 (0-1)
     * @param df1 分子自由度
     * @param df2 分母自由度
     * @return 对应的F值
     */
    private static double fDistributionQuantile(double p, int df1, int df2) {
        // The same guard covers both degrees of freedom. Their order matters, because df1 is the
        // numerator and df2 the denominator.
        if (df1 <= 0 || df2 <= 0) throw new IllegalArgumentException("自由度必须 > 0");
        FDistribution fDist = new FDistribution(df1, df2);
        return fDist.inverseCumulativeProbability(p);
    }
}
