package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 处理 Xbar-S 图相关计算的工具类。
 */
public class XSControlChartUtil {

    /**
     * 计算 Xbar 图的中心线 (总均值 X-doublebar)。
     * 功能：Calculate the centerline for the Xbar chart (grand mean X-doublebar).
     *
     * @param sampleDataList 抽样数据列表，每个元素是一个子组的数据值列表。
     *                       List of sample data, each element is a list of measurements in a subgroup.
     * @return Xbar图的中心线 (X-doublebar)。The centerline for the Xbar chart (X-doublebar).
     */
    public static BigDecimal calculateXBarChartCL(List<List<BigDecimal>> sampleDataList) {
        // 检查输入的样本数据列表是否有效，处理空或null情况。
        if (sampleDataList == null || sampleDataList.isEmpty()) {
            return BigDecimal.ZERO; // 数据无效时返回零。 Return zero for invalid data.
        }

        // 步骤1: 计算每个子组的均值 (X-bar_i)。
        // 首先过滤空子组和null子组，确保只对有效数据进行计算。
        List<BigDecimal> subgroupMeans = sampleDataList.stream()
                .filter(ele -> ele != null && !ele.isEmpty()) // 过滤掉空的子组或null子组。
                .map(subgroup -> {
                    // 对每个有效子组，计算其平均值。
                    BigDecimal sum = subgroup.stream().reduce(BigDecimal.ZERO, BigDecimal::add); // 计算子组内所有数据的总和。
                    // Each mean divides by its own subgroup size, so subgroups may differ in size.
                    // DECIMAL128 keeps values such as 10 / 3 from throwing.
                    return sum.divide(new BigDecimal(subgroup.size()), MathContext.DECIMAL128); // 计算子组平均值；使用MathContext.DECIMAL128提高精度。
                })
                .collect(Collectors.toList()); // 将计算出的各子组均值收集到一个新的列表中。

        // 如果根据过滤条件没有剩下的子组均值，则返回0。
        if (subgroupMeans.isEmpty()) {
            return BigDecimal.ZERO;
        }

        // 步骤2: 计算总均值 (X-doublebar = Sum(X-bar_i) / k)。
        // 计算所有子组均值的总和。
        BigDecimal totalMeanSum = subgroupMeans.stream().reduce(BigDecimal.ZERO, BigDecimal::add);

        // 计算总均值，即各子组均值的平均值。
        BigDecimal grandMeanXBar = totalMeanSum.divide(new BigDecimal(subgroupMeans.size()), MathContext.DECIMAL128);
        // Every subgroup mean weighs the same whatever its size. {1,2,3} and {10} give (2 + 10) /
        // 2 = 6, not 16 / 4 = 4.
        return grandMeanXBar; // 返回计算得到的Xbar图中心线 (X-doublebar)。 Return the calculated centerline for the Xbar chart (X-doublebar).
    }

    /**
     * 计算 S 图的中心线 (平均标准差 S-bar)。
     * 功能：Calculate the centerline for the S chart (average standard deviation S-bar).
     *
     * @param sampleDataList 抽样数据列表，每个元素是一个子组的数据值列表。
     *                       List of sample data, each element is a list of measurements in a subgroup.
     * @return S图的中心线 (S-bar)。The centerline for the S chart (S-bar).
     */
    public static BigDecimal calculateSChartCL(List<List<BigDecimal>> sampleDataList) {
        // 检查输入的样本数据列表是否有效，处理空或null情况。
        if (sampleDataList == null || sampleDataList.isEmpty()) {
            return BigDecimal.ZERO; // 安全处理无效输入。 Safely handle invalid input.
        }

        // 步骤1: 计算每个子组的样本标准差 (S_i)。
        // 过滤容量小于2的子组，因为样本标准差至少需要2个数据点 (n-1作为分母)。
        List<BigDecimal> subgroupStdevs = sampleDataList.stream()
                .filter(ele -> ele != null && ele.size() >= 2) // 只处理有效容量的子组 (n>=2)。
                .map(subgroup -> {
                    // Subgroups that reach here hold at least two values, so n - 1 below is at
                    // least 1. One-value subgroups still count in calculateXBarChartCL, so k can
                    // differ between the two centre lines.
                    int n = subgroup.size(); // 获取当前子组的容量。
                    // 计算当前子组的均值。
                    BigDecimal sum = subgroup.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
                    // For {2,4} the mean is 3, the squares sum to 1 + 1 = 2, the variance is 2 / 1
                    // = 2, and S_i ≈ 1.4142. The root is taken on a double, so S_i keeps only
                    // double precision although the mean and variance use DECIMAL128.
                    BigDecimal mean = sum.divide(new BigDecimal(n), MathContext.DECIMAL128);

                    // 计算当前子组内每个数据点与该组均值差的平方之和。
                    BigDecimal sumOfSquares = subgroup.stream()
                            .map(x -> x.subtract(mean)) // 每个数据点与子组均值之差 (x - mu_i)。
                            .map(diff -> diff.multiply(diff)) // 差的平方 (x - mu_i)^2。
                            .reduce(BigDecimal.ZERO, BigDecimal::add); // 求和。

                    // 计算当前子组的方差 (使用 n-1 作为无偏估计的分母)。
                    BigDecimal variance = sumOfSquares.divide(new BigDecimal(n - 1), MathContext.DECIMAL128);
                    // 方差的平方根即为标准差 S_i。
                    return Calc.getBigDecimal(Math.sqrt(variance.doubleValue()));
                })
                .collect(Collectors.toList()); // 收集各子组的标准差。

        // 如果没有有效的子组标准差（例如所有子组容量都小于2），则返回0。
        if (subgroupStdevs.isEmpty()) {
            return BigDecimal.ZERO;
        }

        // 步骤2: 计算平均标准差 (S-bar = Sum(S_i) / k)。
        // 计算所有有效子组标准差之和。
        BigDecimal totalStdevSum = subgroupStdevs.stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        // 计算平均标准差。
        BigDecimal averageStdevSBar = totalStdevSum.divide(new BigDecimal(subgroupStdevs.size()), MathContext.DECIMAL128);
        // S-bar is the plain average of the S_i values, so {2,4} and {5,5,5} give (1.4142 + 0) / 2
        // ≈ 0.7071.
        return averageStdevSBar; // 返回计算得到的S图中心线 (S-bar)。 Return the calculated centerline for the S chart (S-bar).
    }

    /**
     * 计算 Xbar 图的上控制线 (UCL = CL + A3 * S-bar)。
     * 功能：Calculate the Upper Control Limit (UCL) for the Xbar chart.
     *
     * @param cl   Xbar图的中心线 (X-doublebar)。Centerline for Xbar chart (X-doublebar).
     * @param a3   常数 A3，依赖于子组容量。Constant A3, dependent on subgroup size.
     * @param sBar S图的中心线 (S-bar)。Centerline for S chart (S-bar).
     * @return 上控制线 UCL。
     */
    public static BigDecimal calculateXBarChartUCL(BigDecimal cl, BigDecimal a3, BigDecimal sBar) {
        return cl.add(a3.multiply(sBar));
    }

    /**
     * 计算 Xbar 图的下控制线 (LCL = CL - A3 * S-bar)。
     * 功能：Calculate the Lower Control Limit (LCL) for the Xbar chart.
     */
    public static BigDecimal calculateXBarChartLCL(BigDecimal cl, BigDecimal a3, BigDecimal sBar) {
        // The Xbar limit may be negative, since subgroup means may be negative.
        return cl.subtract(a3.multiply(sBar));
    }

    /**
     * 计算 S 图的上控制线 (UCL = B4 * S-bar)。
     * 功能：Calculate the Upper Control Limit (UCL) for the S chart.
     *
     * @param b4   常数 B4，依赖于子组容量。Constant B4, dependent on subgroup size.
     * @param sBar S图的中心线 (S-bar)。Centerline for S chart (S-bar).
     * @return 上控制线 UCL。
     */
    public static BigDecimal calculateSChartUCL(BigDecimal b4, BigDecimal sBar) {
        return b4.multiply(sBar);
    }

    /**
     * 计算 S 图的下控制线 (LCL = B3 * S-bar)，负值时取0。
     * 功能：Calculate the Lower Control Limit (LCL) for the S chart.
     */
    public static BigDecimal calculateSChartLCL(BigDecimal b3, BigDecimal sBar) {
        BigDecimal lcl = b3.multiply(sBar);
        // Negative results become 0, so a B3 of 0 yields a limit of 0.
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }

    /**
     * 辅助函数：通过 S-bar 和 C4 系数计算过程标准差 (sigma_within)。
     * 功能：Estimate process standard deviation (sigma_within) using S-bar and the C4 coefficient.
     *
     * @param sBar 控制图S的中心线值 (S-bar)。Centerline value for the S chart (S-bar).
     * @param c4   与子组容量相关的C4系数。C4 coefficient related to subgroup size.
     * @return 估计的过程标准差 (sigma_within)。Estimated process standard deviation (sigma_within).
     */
    public static BigDecimal estimateProcessStdevBySBar(BigDecimal sBar, BigDecimal c4) {
        // compareTo, not equals, is used so that a zero of any scale, such as 0.000, is rejected
        // before divide.
        if (c4.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("Division by zero: c4 cannot be zero.");
        }
        // For example, S-bar 0.7071 with c4 0.7979 gives about 0.8862.
        return sBar.divide(c4, MathContext.DECIMAL128);
    }

}
