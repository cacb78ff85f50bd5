package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * U 控制图（单位缺陷数控制图）工具类
 * <p>
 * 提供U控制图核心指标的计算逻辑，U图用于监控单位面积或单位时间内的缺陷数，
 * 适用于检验单元大小可能变化的场景。
 *
 */
public class UChartUtils {

    /**
     * 1、计算U控制图的过程能力平均中心线（UBar）
     * <p>
     * 计算逻辑：（所有子组缺陷数总和） / （所有子组检验单元数总和）
     *
     * @param cList 缺陷数列表（C_i为第i个子组的缺陷总数）
     * @param nList 检验单元数列表（n_i为第i个子组的检验单元数量）
     * @return U的平均中心线（UBar）
     */
    public static BigDecimal calculateUBar(List<Integer> cList, List<Integer> nList) {
        // 计算缺陷数总和
        BigDecimal totalC = cList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 计算检验单元数总和
        BigDecimal totalUnits = nList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // UBar = 缺陷总数 / 检验单元总数
        return totalC.divide(totalUnits, MathContext.DECIMAL128);
    }

    /**
     * 2、计算U控制图上各个点的标准差（SigmaList）
     * <p>
     * 理论依据：U图各子组的标准差与（各子组的）检验单元数平方根成反比（n_i），
     * 计算逻辑：sqrt(UBar / n_i)
     *
     * @param uBar 平均缺陷数（UBar）
     * @param n    当前子组的检验单元数（n_i）
     * @return 当前子组的U标准差
     */
    public static BigDecimal calculateSigmaList(BigDecimal uBar, BigDecimal n) {
        // 计算各子组的标准差，取决于样本单元数
        BigDecimal variance = uBar.divide(n, MathContext.DECIMAL128);
        // Sigma shrinks as the subgroup grows: UBar 2 with n 8 gives variance 0.25 and sigma 0.5.
        // A zero n makes the division above throw ArithmeticException.
        return CommonUtil.sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * 3、计算U控制图上各个点的上控制限（UCL_list）
     * <p>
     * 计算逻辑：UBar + sigma_i × 3
     *
     * @param cl    中心线
     * @param sigma 标准差（对应SigmaList）
     * @return 上控制限（UCL_list）
     */
    public static BigDecimal calculateUCLList(BigDecimal cl, BigDecimal sigma) {
        // The product with 3 is exact and not rounded. UBar 2 with sigma 0.5 gives 3.5.
        return cl.add(sigma.multiply(new BigDecimal("3")));
    }

    /**
     * 4、计算U控制图上各个点的下控制限（LCL_list）
     * <p>
     * 计算逻辑：max(0, UBar - sigma_i × 3)，确保下控制限不小于0（遵循缺陷数无负数原则）
     *
     * @param cl    中心线（UBar）
     * @param sigma 标准差（对应SigmaList）
     * @return 下控制限（LCL_list）
     */
    public static BigDecimal calculateLCLList(BigDecimal cl, BigDecimal sigma) {

        // UBar 2 with n 2 gives sigma 1, and 2 - 3 = -1, which is clamped to 0.
        BigDecimal lcl = cl.subtract(sigma.multiply(new BigDecimal("3")));
        // 缺陷数不可能为负，因此LCL最小为0
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }
}
