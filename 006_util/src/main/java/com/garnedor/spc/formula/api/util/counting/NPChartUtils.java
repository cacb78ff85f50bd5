package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * NP 控制图工具类
 * <p>
 * 提供NP控制图核心指标的计算功能，NP图用于监控产品不合格数，适用于样本量固定的场景（即对应传统P图中的样本n）。
 */
public class NPChartUtils {
    /**
     * 1、计算NP图的过程能力平均中心线（NPBar）
     * <p>
     * 计算逻辑：各子组不合格数之和除以总子组数量
     *
     * @param npList 不合格数列表（各子组对应的不合格产品数）
     * @return 不合格数的平均值，NPBar（作为NP图的中心线）
     */
    public static BigDecimal calculateNPBar(List<Integer> npList) {
        // 过程能力平均中心线即不合格数总和除以总子组数量
        BigDecimal totalNP = npList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // An empty list divides by zero and throws ArithmeticException.
        return totalNP.divide(BigDecimal.valueOf(npList.size()), MathContext.DECIMAL128);
    }

    /**
     * 2、计算NP图的中心线（CL）
     * <p>
     * 计算逻辑：样本量n乘以平均不合格率PBar
     *
     * @param pBar 平均不合格率（PBar）
     * @param n    样本量（n）
     * @return 中心线（CL）
     */
    public static BigDecimal calculateCL(BigDecimal pBar, Integer n) {
        // With PBar 0.1 and n 50 the centre line is 5.
        return BigDecimal.valueOf(n).multiply(pBar, MathContext.DECIMAL128);
    }

    /**
     * 3、计算NP图的标准差
     * <p>
     * 计算逻辑：sqrt(NPBar × (1 - NPBar/n))，基于二项分布计算标准差（n为样本量）
     *
     * @param pBar 平均不合格数（NPBar）
     * @param n    样本量（n）
     * @return NP图的标准差
     */
    public static BigDecimal calculateSigma(BigDecimal pBar, Integer n) {
        // NP 控制图标准差 公式：sqrt(NPBar * (1 - NPBar/n))
        BigDecimal oneMinusPBar = BigDecimal.ONE.subtract(pBar.divide(BigDecimal.valueOf(n), MathContext.DECIMAL128));
        // The pBar parameter holds the mean count NPBar, so NPBar/n is the rate. NPBar 5 and n 50
        // give 5 × 0.9 = 4.5.
        BigDecimal variance = pBar.multiply(oneMinusPBar, MathContext.DECIMAL128);
        // sqrt(4.5) ≈ 2.1213. An NPBar above n makes the variance negative, and sqrt throws.
        return CommonUtil.sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * 4、计算NP图的上控制限（UCL）
     * <p>
     * 计算逻辑：中心线（CL） + 3倍标准差（Sigma），并限制最大值不超过样本量n
     *
     * @param cl    中心线（CL，通常为NPBar）
     * @param sigma 标准差
     * @param n     样本量（n）
     * @return 上控制限（UCL）
     */
    public static BigDecimal calculateUCL(BigDecimal cl, BigDecimal sigma, Integer n) {
        // [公式]：UCL = CL + 3*sigma
        BigDecimal ucl = cl.add(sigma.multiply(new BigDecimal("3")));
        // 限制UCL不超过样本量n的100%（即所有单元都不合格）
        return ucl.compareTo(BigDecimal.valueOf(n)) > 0 ?
                BigDecimal.valueOf(n) : ucl;
    }

    /**
     * 5、计算NP图的下控制限（LCL）
     * <p>
     * 计算逻辑：中心线（CL） - 3倍标准差（Sigma），并限制最小值不低于0
     *
     * @param cl    中心线（CL，通常为NPBar）
     * @param sigma 标准差
     * @return 下控制限（LCL）
     */
    public static BigDecimal calculateLCL(BigDecimal cl, BigDecimal sigma) {
        // With CL 5 and sigma 2.1213, CL minus 3 sigma is -1.364, which is clamped to 0. The
        // multiply here is exact, not rounded to DECIMAL128.
        BigDecimal lcl = cl.subtract(sigma.multiply(new BigDecimal("3")));
        // 不合格数不可能为负，因此LCL最小为0
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }
}
