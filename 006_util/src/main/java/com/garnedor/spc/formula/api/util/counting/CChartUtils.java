package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * C 控制图（缺陷数控制图）工具类
 * <p>
 * 提供C控制图中心线计算、上下控制限计算等核心功能，
 * C图用于监控固定检验单元内的缺陷总数。
 */
public class CChartUtils {

    /**
     * 1、计算C图的过程能力平均中心线（CBar）
     * <p>
     * 计算逻辑：各样本缺陷数之和除以样本组数
     *
     * @param cList C组数据（各样本的缺陷数列表，C_i为第i个样本的缺陷总数）
     * @return C的平均值（CBar），作为C图的中心线
     */
    public static BigDecimal calculateCBar(List<Integer> cList) {
        // 计算缺陷数总和
        BigDecimal totalC = cList.stream()
                .map(BigDecimal::valueOf) // 转换为BigDecimal避免溢出
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 计算平均值：CBar = totalC / 样本组数（即cList.size()）
        BigDecimal groupCount = BigDecimal.valueOf(cList.size());
        // An empty list makes the divisor 0, and divide throws ArithmeticException. A null element
        // fails when it is unboxed for valueOf.
        return totalC.divide(groupCount, MathContext.DECIMAL128);
    }

    /**
     * Counts are treated as Poisson, so sigma is sqrt(CBar). CBar 4 gives sigma 2, UCL 10, and an
     * LCL of -2 clamped to 0. A negative cBar throws from sqrt.
     */
    public static BigDecimal calculateSigma(BigDecimal cBar) {
        // 标准差取平均值的平方根
        return CommonUtil.sqrt(cBar, MathContext.DECIMAL128);
    }

    /**
     * 计算C图的上控制限（UCL）
     * <p>
     * 计算逻辑：中心线（CL） + 3倍标准差（Sigma）
     *
     * @param cl 中心线（CL，通常为CBar）
     * @param sigma 标准差
     * @return 上控制限（UCL）
     */
    public static BigDecimal calculateUCL(BigDecimal cl, BigDecimal sigma) {
        // 公式：UCL = CL + 3*sigma
        return cl.add(sigma.multiply(new BigDecimal("3")));
    }

    /**
     * 计算C图的下控制限（LCL）
     * <p>
     * 计算逻辑：中心线（CL） - 3倍标准差（Sigma），若结果为负则取0
     *
     * @param cl 中心线（CL，通常为CBar）
     * @param sigma 标准差
     * @return 下控制限（LCL，最小值为0）
     */
    public static BigDecimal calculateLCL(BigDecimal cl, BigDecimal sigma) {
        // 公式：LCL = CL - 3*sigma
        BigDecimal lcl = cl.subtract(sigma.multiply(new BigDecimal("3")));
        // 缺陷数不可能为负，因此LCL最小为0
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }
}
