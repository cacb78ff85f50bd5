package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * P 控制图（不合格品率控制图）工具类
 * <p>
 * 提供P控制图--国标法中心线、标准差、上下控制限计算等功能，
 * P图用于监控不合格品占总检验数量的比例。
 */
public class PChartUtils {
    /**
     * 1、计算P图的过程能力平均中心线（PBar）
     * <p>
     * 计算逻辑：sum(NP_i) / sum(n_i)，其中NP_i为第i个子组的不合格品数，n_i为第i个子组的检验数量
     *
     * @param npList 不合格品数列表（各子组的不合格品总数，对应C控制图中的C_i）
     * @param nList  检验数量列表（各子组的检验对象总数）
     * @return 不合格品率的平均值（PBar），作为P图的中心线
     */
    public static BigDecimal calculatePBar(List<Integer> npList, List<Integer> nList) {
        // 不合格品率即不合格品数总和除以检验数总和
        BigDecimal totalNP = npList.stream()
                .map(BigDecimal::valueOf) // 转换为BigDecimal避免溢出
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // The two lists are summed separately, so their lengths need not match. A zero total makes
        // the divide below throw ArithmeticException.
        BigDecimal totalInspected = nList.stream()
                .map(BigDecimal::valueOf)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        return totalNP.divide(totalInspected, MathContext.DECIMAL128);
    }

    /**
     * 2、计算P图的标准差SigmaList（国标法）
     * <p>
     * 计算逻辑：sqrt(PBar × (1 - PBar) / n)，其中PBar为不合格品率平均值，n为传入的检验数量
     *
     * @param pBar      不合格品率平均值（PBar）
     * @param detectNum 当前检验数量（n）
     * @return 标准差（SigmaList）
     */
    public static BigDecimal calculateSigmaList(BigDecimal pBar, BigDecimal detectNum) {
        // A pBar outside 0..1 makes the variance negative, and sqrt throws.
        BigDecimal oneMinusPBar = BigDecimal.ONE.subtract(pBar);
        // Only the division is rounded, and a zero detectNum throws ArithmeticException. PBar 0.05
        // and n 200 give 0.0475/200 = 0.0002375.
        BigDecimal variance = pBar.multiply(oneMinusPBar).divide(detectNum, MathContext.DECIMAL128);
        // sqrt(0.0002375) ≈ 0.015411.
        return CommonUtil.sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * 3、计算P图的国标法上控制限UCL_list
     * <p>
     * 计算逻辑：CL + 3*SigmaList（控制限随每组样本变化）
     *
     * @param cl      中心线（PBar）
     * @param sigma   标准差（SigmaList）
     * @return 上控制限（UCL）
     */
    public static BigDecimal calculateUCLList(BigDecimal cl, BigDecimal sigma) {
        // [公式]：UCL_i = cl + 3 * sigma_i
        BigDecimal three = BigDecimal.valueOf(3);
        // With the values above, UCL is 0.05 + 0.046233 = 0.096233.
        return cl.add(three.multiply(sigma, MathContext.DECIMAL128));
    }

    /**
     * 4、计算P图的国标法下控制限LCL_list
     * <p>
     * 计算逻辑：CL - 3*SigmaList（控制限随每组样本变化），且不低于0
     *
     * @param cl     中心线（PBar）
     * @param sigma  标准差（SigmaList）
     * @return 下控制限（LCL）
     */
    public static BigDecimal calculateLCLList(BigDecimal cl, BigDecimal sigma) {
        // [公式]：LCL_i = cl - 3 * sigma_i
        BigDecimal three = BigDecimal.valueOf(3);
        // Here LCL is 0.05 - 0.046233 = 0.003767, which is positive, so no clamping happens.
        BigDecimal lcl = cl.subtract(three.multiply(sigma, MathContext.DECIMAL128));
        // 不合格率不可能为负数
        return lcl.compareTo(BigDecimal.ZERO) < 0 ?
                BigDecimal.ZERO : lcl;
    }
}
