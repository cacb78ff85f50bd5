/*
 * Pools the spread inside several subgroups into one standard deviation. Each subgroup's sum of
 * squared deviations from its own mean is added up, the total is divided by the pooled degrees of
 * freedom, and the square root is taken. When the flag asks for it, that result is then divided by
 * a c4 correction, which a log-gamma approximation computes, so both private helpers are reached
 * only through that branch.
 */
package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;

/**
 * @ClassName QuantityCommonUtil
 * @Description 计量控制图计算工具类
 */
public class QuantityCommonUtil {

    /**
     * 计算组内方差等复杂指标的工具方法
     * 
     * @param subgroupDataList 子组数据列表，每个子组是一个List<BigDecimal>
     * @param useUnbiasedConstant 是否使用无偏常数c4校正σ_w
     * @return 组内标准差 (σ_w)
     */
    public static BigDecimal calculateWithinGroupStdevPooled(
        List<List<BigDecimal>> subgroupDataList, 
        boolean useUnbiasedConstant) {
        
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 计算所有子组的误差平方和之和
        BigDecimal sumOfSquares = BigDecimal.ZERO;
        int totalDegreesOfFreedom = 0;
        
        // 对每个子组进行计算
        for (int i = 0; i < subgroupDataList.size(); i++) {
            List<BigDecimal> subgroup = subgroupDataList.get(i);
            
            // Subgroups that are null or hold one value are skipped: a single value has no
            // deviation to add, and a null would fail when streamed.
            if (subgroup == null || subgroup.size() < 2) {
                continue; // 跳过无效的子组
            }
            
            // 计算子组均值
            BigDecimal subgroupMean = subgroup.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(new BigDecimal(subgroup.size()), MathContext.DECIMAL128);
            
            // 计算子组内误差平方和
            BigDecimal subgroupSS = subgroup.stream()
                .map(x -> x.subtract(subgroupMean))
                .map(diff -> diff.multiply(diff))
                .reduce(BigDecimal.ZERO, BigDecimal::add);
            
            // 累加到总平方和
            sumOfSquares = sumOfSquares.add(subgroupSS);
            
            // 累加自由度：(n_i - 1)
            totalDegreesOfFreedom += subgroup.size() - 1;
        }
        
        // 总观测数
        int totalObservations = 0;
        int totalSubgroups = 0;
        // The count rebuilt here always equals the one summed in the loop above, because a
        // one-value subgroup adds one observation and one subgroup (net 0) and null or empty ones
        // are skipped in both; for example [1,3] and [2,4,6] give 5 - 2 = 3.
        for (List<BigDecimal> subgroup : subgroupDataList) {
            if (subgroup != null && !subgroup.isEmpty()) {
                totalObservations += subgroup.size();
                totalSubgroups++;
            }
        }

        // 公式：N = 所有子组中数据总个数的总和 - 子组总个数
        // N = ∑n_i - k
        totalDegreesOfFreedom = totalObservations - totalSubgroups;
        
        // 避免除零
        if (totalDegreesOfFreedom == 0) {
            // Reached when no subgroup holds two or more values, since otherwise the count is at
            // least 1.
            return BigDecimal.ZERO;
        }
        
        // 计算组内方差：S_R² = ∑σ_Ri²/N
        // 注意：公式中是除以N，不是除以(N-1)
        BigDecimal pooledVariance = sumOfSquares.divide(
            new BigDecimal(totalDegreesOfFreedom), MathContext.DECIMAL128);
        
        // 计算组内标准差
        BigDecimal pooledStdev = CommonUtil.sqrt(pooledVariance, MathContext.DECIMAL128);
        
        // 使用无偏常数时除以 c_4(N+1) 进行校正，否则返回原始的 pooledStdev
        if (useUnbiasedConstant) {
            // 校正因子：
            BigDecimal c4 = calculateC4UsingGamma(totalDegreesOfFreedom + 1);
            // With the example above the sums of squares are 2 and 8, the variance is 10/3 ≈ 3.333
            // and the stdev ≈ 1.826; c4(4) ≈ 0.9213 raises it to ≈ 1.982, while a non-positive c4
            // falls through to the uncorrected value.
            if (c4.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal sigmaWithin = pooledStdev.divide(c4, MathContext.DECIMAL128);
                return sigmaWithin;
            }
        }
        
        return pooledStdev;
    }
    
    /**
     * 使用伽马函数计算c4常数
     * c4 = sqrt(2/(n-1)) * Γ(n/2) / Γ((n-1)/2)
     */
    private static BigDecimal calculateC4UsingGamma(int n) {
        // The caller passes at least 2 because zero degrees of freedom returned earlier; a value
        // of 1 or less leaves the stdev uncorrected.
        if (n <= 1) {
            return BigDecimal.ONE;
        }
        
        // 计算 sqrt(2/(n-1))
        double sqrtTerm = Math.sqrt(2.0 / (n - 1));
        
        // 计算 Γ(n/2) / Γ((n-1)/2)
        double lnGammaN2 = logGamma(n / 2.0);
        double lnGammaNMinus1_2 = logGamma((n - 1) / 2.0);
        // The ratio is formed as the exponent of a difference of logarithms, so the fast-growing
        // gamma values themselves are never held in a double.
        double gammaRatio = Math.exp(lnGammaN2 - lnGammaNMinus1_2);
        
        // 计算c4
        double c4 = sqrtTerm * gammaRatio;
        
        // new BigDecimal(double) keeps the exact binary value of c4, so this constant carries more
        // digits than the double's shortest decimal form.
        return new BigDecimal(c4);
    }
    
    /**
     * 计算伽马函数的自然对数
     * 使用Lanczos逼近
     */
    private static double logGamma(double x) {
        // Lanczos系数
        double[] coef = {
            76.18009172947146,
           -86.50532032941678,
            24.01409824083091,
           -1.231739572450155,
            0.001208650973866179,
           -5.395239384953e-6
        };
        
        // y is stepped up before each term, so the loop adds coef[i] / (x + i + 1) for i from 0 to
        // 5.
        double y = x;
        double tmp = x + 5.5;
        tmp -= (x + 0.5) * Math.log(tmp);
        double ser = 1.000000000190015;
        
        for (int i = 0; i < 6; i++) {
            ser += coef[i] / (++y);
        }
        
        return -tmp + Math.log(2.5066282746310007 * ser / x);
    }
}
