/*
 * Turns a list of subgroups into one statistic per subgroup, in subgroup order, for the mean,
 * range, median and standard deviation. Mean, median and standard deviation first drop every value
 * that is not above zero, treating zero as a missing reading, while the range uses the whole
 * subgroup. Each per-subgroup result is converted to BigDecimal through Calc.getBigDecimal.
 */
package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @ClassName SubgroupStatisticUtil
 * @Description 子组统计工具类 - 提供子组基本统计量的计算
 */
public class SubgroupStatisticUtil {

    /**
     * The private constructor keeps the class from being instantiated; only its static methods are
     * used.
     */
    private SubgroupStatisticUtil() {
    }

    /**
     * 计算子组均值列表 (xbar)
     * @param subgroupDataList 子组数据列表
     * @return 子组均值列表
     */
    public static List<BigDecimal> calculateSubgroupMeanList(List<List<BigDecimal>> subgroupDataList) {
        // A null or empty outer list gives an empty result, while a null subgroup inside the list
        // throws NullPointerException when it is streamed.
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return new ArrayList<>();
        }
        // Negative values are dropped along with zeros, so [0, 4, 6] averages to 5 and [-2, 4]
        // averages to 4.
        return subgroupDataList.stream()
                .map(batch -> {
                    // 计算非0（空值）的均值
                    List<BigDecimal> collect = batch.stream().filter(b -> b.compareTo(BigDecimal.ZERO) > 0)
                            .collect(Collectors.toList());
                    return Calc.getBigDecimal(CommonUtil.getAverage(collect));
                })
                .collect(Collectors.toList());
    }

    /**
     * 计算子组极差列表 (R)
     * @param subgroupDataList 子组数据列表
     * @return 子组极差列表
     */
    public static List<BigDecimal> calculateSubgroupRangeList(List<List<BigDecimal>> subgroupDataList) {
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return new ArrayList<>();
        }
        // The range receives the unfiltered batch, so a zero placeholder in [0, 4, 6] is counted
        // in the range too.
        return subgroupDataList.stream()
                .map(batch -> Calc.getBigDecimal(CommonUtil.getRange(batch)))
                .collect(Collectors.toList());
    }

    /**
     * 计算子组中位数列表 (xmed)
     * @param subgroupDataList 子组数据列表
     * @return 子组中位数列表
     */
    public static List<BigDecimal> calculateSubgroupMedianList(List<List<BigDecimal>> subgroupDataList) {
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return new ArrayList<>();
        }
        return subgroupDataList.stream()
                .map(batch -> {
                    // A batch with no value above zero leaves an empty list, and its median is then
                    // reported as the zero placeholder used for missing values.
                    List<BigDecimal> filteredBatch = batch.stream().filter(b -> b.compareTo(BigDecimal.ZERO) > 0).collect(Collectors.toList());
                    if (filteredBatch.isEmpty()) {
                        return BigDecimal.ZERO;
                    }
                    // getMedian returns a double, so the median passes through double precision
                    // before conversion; [3, 0, 1, 2] filters to [3, 1, 2] and gives 2.
                    return Calc.getBigDecimal(XMedRControlChartUtil.getMedian(filteredBatch));
                })
                .collect(Collectors.toList());
    }

    /**
     * 计算子组标准差列表 (S)
     * @param subgroupDataList 子组数据列表
     * @return 子组标准差列表
     */
    public static List<BigDecimal> calculateSubgroupStdevList(List<List<BigDecimal>> subgroupDataList) {
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return new ArrayList<>();
        }
        // As with the mean, only values above zero count toward each subgroup's standard
        // deviation.
        return subgroupDataList.stream()
                .map(batch -> {
                    // 计算非0（空值）的标准差
                    List<BigDecimal> collect = batch.stream().filter(b -> b.compareTo(BigDecimal.ZERO) > 0).collect(Collectors.toList());
                    return Calc.getBigDecimal(CommonUtil.getStdev(collect));
                })
                .collect(Collectors.toList());
    }
}
