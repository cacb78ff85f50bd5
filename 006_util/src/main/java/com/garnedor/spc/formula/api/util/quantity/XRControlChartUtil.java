package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Xbar-R 均值极差控制图 公式工具类 (计量型 - Xbar-R Control Chart Utility)
 *
 */

public class XRControlChartUtil {



    /**
     * 计算 Xbar-R 控制图 Xbar 图的中心线 (总均值)。
     * Calculates the total average (Xbar double bar or Xdouble bar) for Xbar-R chart.
     * XBar_Total = (Sum(X_bar_i)) / k
     *
     * @param dataList 所有抽样点的均值列表。List of averages from each sample group (X_bar_i).
     * @return 总均值。Returns the total average.
     */
    public static BigDecimal calculateTotalAvgXBar(List<BigDecimal> dataList) {
        // An empty list yields 0 here instead of reaching CommonUtil.getAverage.
        return dataList.isEmpty() ? BigDecimal.ZERO : CommonUtil.getAverage(dataList);
    }



    /**
     * 计算 Xbar-R 控制图 R 图的中心线 (平均极差)。
     * Calculates the average R-bar (R_bar) for Xbar-R chart.
     * R_bar = (Sum(R_i)) / k
     *
     * @param sampleDataList 所有抽样组的数据列表。 List of sample data, each element is the list of measurements in a subgroup.
     * @return 平均极差。 Returns the average R.
     */
    public static BigDecimal calculateRBar(List<List<BigDecimal>> sampleDataList) {
        // 基础校验，如果输入的样本数据列表为空或null，直接返回0。
        if (sampleDataList == null || sampleDataList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 步骤1: 计算每个子组的极差 (R)。
        // R_subgroup = max(x) - min(x)
        List<BigDecimal> subgroupRanges = sampleDataList.stream()
                .filter(sg -> sg != null && sg.size() >= 2) // 只有容量 >= 2 才能计算极差。Only calculate range for n >= 2.
                .map(sg -> {
                    // 计算当前子组的最小值和最大值。
                    BigDecimal min = sg.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
                    // orElse(ZERO) never applies, because the filter admits only subgroups of two
                    // or more values. A null value inside a subgroup throws NullPointerException
                    // from compareTo.
                    BigDecimal max = sg.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
                    // 返回极差 (最大值 - 最小值)。
                    return max.subtract(min);
                })
                .collect(Collectors.toList());

        // 如果没有有效的子组（例如，所有子组容量都 < 2），返回0。
        if (subgroupRanges.isEmpty()) {
            // Subgroups dropped by the size filter do not count in k. For {2,5,3}, {4,4} and {7},
            // R is 3 and 0, so R_bar = 3 / 2 = 1.5. DECIMAL128 keeps divide from throwing on
            // quotients such as 1 / 3.
            return BigDecimal.ZERO;
        }
        
        // 步骤2: 汇总所有子组的极差 (Sum(R_i))。
        BigDecimal totalRangeSum = subgroupRanges.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // 步骤3: 计算平均极差 (R_bar = Sum(R_i) / k)。
        // 使用 MathContext.DECIMAL128 确保高精度除法。
        return totalRangeSum.divide(new BigDecimal(subgroupRanges.size()), MathContext.DECIMAL128);
    }



    /**
     * 计算 Xbar-R 控制图 Xbar 图的上控制限 (UCL)。
     * Calculates the UCL for the Xbar chart.
     * UCL = Xdouble bar + A2 * R_bar
     *
     * @param xBarTotalMean 总均值 (Xdouble bar)。 Xbar的总均值。
     * @param a2            A2系数。 Shewhart系数 A2 for the given subgroup size.
     * @param rBar          平均极差 (R_bar)。 The average R.
     * @return 上控制限 UCL。
     */
    public static BigDecimal calculateXBarChartUCL(BigDecimal xBarTotalMean, BigDecimal a2, BigDecimal rBar) {
        // 计算Xbar图的上控制限: Xdouble bar + A2 * R_bar。
        return xBarTotalMean.add(a2.multiply(rBar));
    }

    /**
     * 计算 Xbar-R 控制图 Xbar 图的下控制限 (LCL)。
     * LCL = Xdouble bar - A2 * R_bar
     */
    public static BigDecimal calculateXBarChartLCL(BigDecimal xBarTotalMean, BigDecimal a2, BigDecimal rBar) {
        // 计算Xbar图的下控制限: Xdouble bar - A2 * R_bar。LCL可以为负值。
        // A negative result is kept, since the measurements themselves may be negative. With
        // X-doublebar 10, A2 0.577 and R_bar 1.5 the limit is 10 - 0.8655 = 9.1345.
        return xBarTotalMean.subtract(a2.multiply(rBar));
    }

    /**
     * 计算 Xbar-R 控制图 R 图的上控制限 (UCL)。
     * Calculates the UCL for the R chart.
     * UCL_R = D4 * R_bar
     *
     * @param d4   D4系数。 D4 factor.
     * @param rBar 平均极差 (R_bar)。 The average R.
     * @return R图上控制限 UCL_R。
     */
    public static BigDecimal calculateRChartUCL(BigDecimal d4, BigDecimal rBar) {
        // 计算R图的上控制限: D4 * R_bar。
        return d4.multiply(rBar);
    }

    /**
     * 计算 Xbar-R 控制图 R 图的下控制限 (LCL)，负值时取0。
     * LCL_R = D3 * R_bar
     */
    public static BigDecimal calculateRChartLCL(BigDecimal d3, BigDecimal rBar) {
        // 计算R图的下控制限: D3 * R_bar。LCL_R也不应为负值。
        BigDecimal lcl = d3.multiply(rBar);
        // Any negative result is replaced by 0, so a D3 of 0 gives a limit of exactly 0.
        return lcl.compareTo(BigDecimal.ZERO)< 0? BigDecimal.ZERO : lcl;
                }

    /**
     * 计算Xbar-R控制图的组内标准差（短期标准差，或称固有变异）。
     * Calculates the within-group standard deviation (short-term standard deviation, or inherent variation, Sigma_within).
     * 公式: stdev_within = R_bar / d2。
     * Formula: stdev_within = R_bar / d2.
     *
     * @param rBar 平均极差 (R_bar)。 The average R.
     * @param d2   d2系数。 The d2 factor for the given subgroup size.
     * @return 组内（短期）标准差估计值。Estimated within-group (short-term) standard deviation.
     */
    public static BigDecimal calculateWithinGroupStdev(BigDecimal rBar, BigDecimal d2) {
        // compareTo is used because equals also compares scale, and 0.00 would not match ZERO.
        if (d2.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("Division by zero: d2 cannot be zero.");
        }
        // Without DECIMAL128, a non-terminating quotient such as 1.5 / 1.128 ≈ 1.32979 would
        // throw.
        return rBar.divide(d2, MathContext.DECIMAL128);
    }

    /**
     * 计算R图中极差样本本身的标准差。
     * Calculates the sample standard deviation of the range values themselves.
     *
     * @param rangeList 所有子组的极差值列表。List of range values for all subgroups.
     * @return R图极差样本的标准差。Sample standard deviation of the range.
     */
    public static BigDecimal calculateRChartRangeStdev(List<BigDecimal> rangeList) {
        // 样本标准差 n-1 至少需要2个数据点。
        if (rangeList == null || rangeList.size() < 2) {
            // Null or fewer than two ranges give 0 because the divisor is n - 1. For ranges 1 and
            // 3 the mean is 2, the squared deviations sum to 1 + 1 = 2, and the variance is 2 / 1
            // = 2.
            return BigDecimal.ZERO;
        }

        // 计算均值。
        BigDecimal mean = rangeList.stream().reduce(BigDecimal.ZERO, BigDecimal::add)
                .divide(new BigDecimal(rangeList.size()), MathContext.DECIMAL128);

        // 计算平方差之和。
        BigDecimal sumOfSquares = rangeList.stream()
                .map(value -> value.subtract(mean))
                .map(diff -> diff.multiply(diff))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // 样本方差。
        BigDecimal variance = sumOfSquares.divide(new BigDecimal(rangeList.size() - 1), MathContext.DECIMAL128);

        // 标准差是方差的平方根。
        return CommonUtil.getSqrt(variance);

    }

}
