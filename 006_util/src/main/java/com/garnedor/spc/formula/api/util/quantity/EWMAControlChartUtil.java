package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * EWMA 控制图计算工具类
 * 
 * 包括：
 * 1. EWMA 统计量计算
 * 2. Sigma Z 和 UCL/LCL 计算
 * 
 */
public class EWMAControlChartUtil {
    
    /**
     * 私有构造函数，防止实例化工具类
     */
    private EWMAControlChartUtil() {
    }
    
    private static final MathContext MATH_CONTEXT = MathContext.DECIMAL128;
    private static final BigDecimal TWO = new BigDecimal("2");
    private static final BigDecimal THREE = new BigDecimal("3");
    
    /**
     * 计算 c4 偏差校正系数（用于修正标准差估计的偏差）
     * 
     * 公式：c4 = 1 - 1/(4N) - 7/(32N^2) - 19/(128N^3)
     * 其中 N 为整个控制图中所有观测点的总数
     * 
     * @param m 整个控制图中所有观测点的总数（用于计算 c4 系数）
     * @return c4 系数
     */
    public static double calculateC4(int m) {
        // c4 公式的有效性要求：N >= 2
        if (m < 2) {
            // m=1 is rejected. Example: m=10 gives d=10 and c4≈0.9727; m=2
            // gives about 0.8018.
            throw new IllegalArgumentException("m must be >= 2, got: " + m);
        }
        double d = m;
        // 计算 c4 系数：c4 = 1 - 1/(4N) - 7/(32N^2) - 19/(128N^3)
        return 1.0 - 1.0 / (4 * d) - 7.0 / (32 * d * d) - 19.0 / (128 * d * d * d);
    }
    
    /**
     * 计算偏差校正后的 sigma（用于 EWMA 控制图）
     * 
     * 公式：SigmaHat = sigmaOverall / c4
     * 
     * @param sigmaOverall 整体标准差
     * @param totalObservationCount 整个控制图中的观测点总数（用于计算 c4 系数）
     * @return 偏差校正后的 sigma
     */
    public static BigDecimal calculateBiasCorrectedSigma(BigDecimal sigmaOverall, int totalObservationCount) {
        // c4 is below 1, so the corrected sigma is larger than sigmaOverall.
        double c4 = calculateC4(totalObservationCount);
        // SigmaHat = sigmaOverall / c4
        return sigmaOverall.divide(new BigDecimal(c4, MATH_CONTEXT), MATH_CONTEXT);
    }
    
    /**
     * 计算 EWMA 值列表
     * 
     * 公式：EWMA[i] = r * value[i] + (1-r) * EWMA[i-1]
     * 其中 EWMA[0] = mu0（初始中心线）
     * 
     * @param chartValueList 图表统计值列表（Individuals 为单值列表，Subgroup 为子组均值列表）
     * @param r 权重系数（0 < r <= 1）
     * @param mu0 初始中心线
     * @return EWMA 值列表
     */
    public static List<BigDecimal> calculateEwmaValueList(
            List<BigDecimal> chartValueList,
            BigDecimal r,
            BigDecimal mu0) {
        List<BigDecimal> result = new ArrayList<>();
        // mu0 only seeds the recursion and is not itself added to the result. Example: r=0.2,
        // mu0=10, first value 12 gives 0.2·12+0.8·10=10.4.
        if (chartValueList == null || chartValueList.isEmpty()) {
            return result;
        }
        BigDecimal prev = mu0;
        // With r=1 each EWMA equals its raw value.
        BigDecimal oneMinusR = BigDecimal.ONE.subtract(r);
        for (BigDecimal value : chartValueList) {
            // EWMA[i] = r * value[i] + (1-r) * EWMA[i-1]
            BigDecimal ewmaValue = r.multiply(value, MATH_CONTEXT)
                .add(oneMinusR.multiply(prev, MATH_CONTEXT), MATH_CONTEXT);
            result.add(ewmaValue);
            prev = ewmaValue;
        }
        return result;
    }
    
    /**
     * 为 Individuals 数据计算 SigmaZ 列表
     * 
     * 公式：SigmaZ[i] = sigma * sqrt((r / (2 - r)) * (1 - (1-r)^(2i)))
     * 
     * @param sigma 基础 sigma 值
     * @param r 权重系数
     * @param totalPointCount 整个控制图中的数据点总数
     * @return SigmaZ 列表
     */
    public static List<BigDecimal> calculateSigmaZListForIndividual(
            BigDecimal sigma,
            BigDecimal r,
            int totalPointCount) {
        return calculateSigmaZList(sigma, r, null, totalPointCount);
    }
    
    /**
     * 为 Subgroup 数据计算 SigmaZ 列表
     * 
     * 公式：SigmaZ[i] = (sigma / sqrt(subgroupSize)) * sqrt((r / (2 - r)) * (1 - (1-r)^(2i)))
     * 
     * @param sigmaWithin 基础 sigma 值（组内标准差）
     * @param r 权重系数
     * @param subgroupSize 子组大小
     * @param totalSubgroupCount 整个控制图中的子组总数
     * @return SigmaZ 列表
     */
    public static List<BigDecimal> calculateSigmaZListForSubgroup(
            BigDecimal sigmaWithin,
            BigDecimal r,
            int subgroupSize,
            int totalSubgroupCount) {
        // sigmaX = sigmaWithin / sqrt(subgroupSize)
        return calculateSigmaZList(sigmaWithin, r, subgroupSize, totalSubgroupCount);
    }
    
    /**
     * 计算 SigmaZ 列表（UCL/LCL 的标准差）
     * 
     * 公式：SigmaZ[i] = sigmaX * sqrt((r / (2 - r)) * (1 - (1-r)^(2i)))
     * 其中 sigmaX = sigma（Individuals）或 sigma / sqrt(subgroupSize)（Subgroup）
     * i 从 1 开始（对应 EWMA[1] 到 EWMA[n]）
     * 
     * @param sigma 基础 sigma 值
     * @param r 权重系数
     * @param subgroupSize 子组大小（null 表示 Individuals，不为 null 表示 Subgroup）
     * @param pointCount 整个控制图中的总数（数据点总数或子组总数）
     * @return SigmaZ 列表
     */
    private static List<BigDecimal> calculateSigmaZList(
            BigDecimal sigma,
            BigDecimal r,
            Integer subgroupSize,
            int pointCount) {
        List<BigDecimal> result = new ArrayList<>();
        // r is not checked here; r=2 makes the divide below throw.
        if (sigma == null || pointCount <= 0) {
            return result;
        }
        // r / (2 - r)
        BigDecimal rFactor = r.divide(TWO.subtract(r), MATH_CONTEXT);
        // Subgroup: 用 sigma / sqrt(n)
        BigDecimal sigmaX = sigma;
        // Null or a size of 1 leaves sigma unscaled, which is the Individuals case.
        if (subgroupSize != null && subgroupSize > 1) {
            sigmaX = sigma.divide(CommonUtil.sqrt(BigDecimal.valueOf(subgroupSize), MATH_CONTEXT), MATH_CONTEXT);
        }
        // (1 - r)
        BigDecimal oneMinusR = BigDecimal.ONE.subtract(r);
        // i starts at 1, so limits start narrow and widen toward sigmaX·sqrt(r/(2-r)). Example:
        // r=0.2, i=1 gives 0.1111·(1-0.64)=0.04, so SigmaZ=0.2·sigmaX, and the limit is sigmaX/3.
        for (int i = 1; i <= pointCount; i++) {
            // (1 - r)^(2*i)
            BigDecimal pow = oneMinusR.pow(2 * i, MATH_CONTEXT);
            // sqrt((r / (2 - r)) * (1 - (1-r)^(2*i)))
            BigDecimal t = rFactor.multiply(BigDecimal.ONE.subtract(pow), MATH_CONTEXT);
            result.add(sigmaX.multiply(CommonUtil.sqrt(t, MATH_CONTEXT), MATH_CONTEXT));
        }
        return result;
    }
    
    /**
     * 计算 UCL（上控制限）列表
     * 
     * 公式：UCL[i] = CL + 3 * SigmaZ[i]
     * 其中 CL 为中心线（mu0）
     * 
     * @param cl 中心线
     * @param sigmaZList SigmaZ 列表
     * @return UCL 列表
     */
    public static List<BigDecimal> calculateUclList(
            BigDecimal cl,
            List<BigDecimal> sigmaZList) {
        List<BigDecimal> result = new ArrayList<>();
        // One UCL per SigmaZ entry, matched to EWMA points by index.
        for (BigDecimal sigmaZ : sigmaZList) {
            // UCL[i] = CL + 3 * SigmaZ[i]
            BigDecimal ucl = cl.add(THREE.multiply(sigmaZ, MATH_CONTEXT), MATH_CONTEXT);
            result.add(ucl);
        }
        return result;
    }
    
    /**
     * 计算 LCL（下控制限）列表
     * 
     * 公式：LCL[i] = CL - 3 * SigmaZ[i]
     * 其中 CL 为中心线（mu0）
     * 
     * @param cl 中心线
     * @param sigmaZList SigmaZ 列表
     * @return LCL 列表
     */
    public static List<BigDecimal> calculateLclList(
            BigDecimal cl,
            List<BigDecimal> sigmaZList) {
        List<BigDecimal> result = new ArrayList<>();
        // One LCL per SigmaZ entry, matched to EWMA points by index.
        for (BigDecimal sigmaZ : sigmaZList) {
            // LCL[i] = CL - 3 * SigmaZ[i]
            BigDecimal lcl = cl.subtract(THREE.multiply(sigmaZ, MATH_CONTEXT), MATH_CONTEXT);
            result.add(lcl);
        }
        return result;
    }
}
