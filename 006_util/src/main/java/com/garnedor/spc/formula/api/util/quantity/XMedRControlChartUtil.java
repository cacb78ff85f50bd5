package com.garnedor.spc.formula.api.util.quantity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @ClassName XMedRControlChartUtil
 * @Description 控制图计算工具类 - Xmed-R图的专用工具类
 */
public class XMedRControlChartUtil {

    /**
     * 计算R图的中心线
     * R图的中心线 = ∑R̄i / n
     * @param subgroupDataList 子组数据列表
     * @return R图的中心线
     */
    public static BigDecimal calculateRChartCL(List<List<BigDecimal>> subgroupDataList) {
        // Null or empty input returns zero. So does input that has no subgroup with at least two
        // values.
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 计算每个子组的极差
        List<BigDecimal> subgroupRanges = subgroupDataList.stream()
                .filter(subgroup -> subgroup != null && subgroup.size() >= 2) // 至少需要2个值才能计算极差
                .map(subgroup -> {
                    BigDecimal minVal = subgroup.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
                    BigDecimal maxVal = subgroup.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
                    return maxVal.subtract(minVal);
                })
                .collect(Collectors.toList());
        
        if (subgroupRanges.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 计算总极差和平均极差
        BigDecimal totalRangeSum = subgroupRanges.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        
        // Only the subgroups that passed the filter are averaged. Example: [1, 3, 2] and [5, 5]
        // give ranges 2 and 0, so R-bar is 1.
        return totalRangeSum.divide(new BigDecimal(subgroupRanges.size()), 
                                  MathContext.DECIMAL128);
    }

    /**
     * 计算Xmed图的中心线
     * Xmed图的中心线 = ∑x̃i / n
     * @param subgroupDataList 子组数据列表
     * @return Xmed图的中心线
     */
    public static BigDecimal calculateXMedChartCL(List<List<BigDecimal>> subgroupDataList) {
        if (subgroupDataList == null || subgroupDataList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 计算每个子组的中位数
        List<BigDecimal> subgroupMedians = subgroupDataList.stream()
                .filter(subgroup -> subgroup != null && !subgroup.isEmpty())
                .map(subgroup -> {
                    // 对子组数据进行排序
                    List<BigDecimal> sortedValues = subgroup.stream()
                            .sorted(BigDecimal::compareTo)
                            .collect(Collectors.toList());
                    
                    // Single-value subgroups count here, unlike in calculateRChartCL. Zero values
                    // are not filtered out as they are in SubgroupStatisticUtil.
                    int subgroupSize = sortedValues.size();
                    if (subgroupSize % 2 == 1) {
                        // 奇数个元素，取中间值
                        return sortedValues.get(subgroupSize / 2);
                    } else {
                        // 偶数个元素，取中间两个值的平均值
                        BigDecimal middle1 = sortedValues.get(subgroupSize / 2 - 1);
                        BigDecimal middle2 = sortedValues.get(subgroupSize / 2);
                        return middle1.add(middle2).divide(new BigDecimal("2"), MathContext.DECIMAL128);
                    }
                })
                .collect(Collectors.toList());
        
        if (subgroupMedians.isEmpty()) {
            return BigDecimal.ZERO;
        }
        
        // 计算总中位数和平均中位数
        BigDecimal totalMedianSum = subgroupMedians.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        
        // Example: [1, 3, 2] has median 2 and [4, 6] has (4 + 6) / 2 = 5, so the center line is
        // 3.5.
        return totalMedianSum.divide(new BigDecimal(subgroupMedians.size()), 
                                   MathContext.DECIMAL128);
    }

    /**
     * 计算Xmed图的上控制限 (UCL)
     * UCL = 中心线 + A2 * R̄
     * @param xMedTotalMedian Xmed图的中心线
     * @param a2 A2常数
     * @param rBar R图的中心线
     * @return Xmed图的上控制限
     */
    public static BigDecimal calculateXMedChartUCL(BigDecimal xMedTotalMedian, BigDecimal a2, BigDecimal rBar) {
        return xMedTotalMedian.add(a2.multiply(rBar));
    }

    /**
     * 计算Xmed图的下控制限 (LCL)
     * LCL = 中心线 - A2 * R̄
     * @param xMedTotalMedian Xmed图的中心线
     * @param a2 A2常数
     * @param rBar R图的中心线
     * @return Xmed图的下控制限
     */
    public static BigDecimal calculateXMedChartLCL(BigDecimal xMedTotalMedian, BigDecimal a2, BigDecimal rBar) {
        // A negative limit is kept, since medians of the measurements may be negative, as the
        // I-chart lower limit in IMRControlChartUtil is.
        return xMedTotalMedian.subtract(a2.multiply(rBar));
    }

    /**
     * 计算R图的上控制限 (UCL)
     * UCL = D4 * R̄
     * @param d4 D4常数
     * @param rBar R图的中心线
     * @return R图的上控制限
     */
    public static BigDecimal calculateRChartUCL(BigDecimal d4, BigDecimal rBar) {
        return d4.multiply(rBar);
    }

    /**
     * 计算R图的下控制限 (LCL)
     * LCL = D3 * R̄
     * @param d3 D3常数
     * @param rBar R图的中心线
     * @return R图的下控制限，如果结果为负则返回0
     */
    public static BigDecimal calculateRChartLCL(BigDecimal d3, BigDecimal rBar) {
        BigDecimal lcl = d3.multiply(rBar);
        // A negative product is clamped to zero, so the R chart lower limit is never below zero.
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }

    /**
     * 根据R̄估算过程总体标准差 σ
     * 计算公式: σ = R̄ / d2
     * @param rBar R图的中心线
     * @param d2 d2系数
     * @return 过程总体标准差估计值
     */
    public static BigDecimal estimateProcessStdevByRBar(BigDecimal rBar, BigDecimal d2) {
        // Checked first so that a zero d2 fails with this message rather than inside
        // BigDecimal.divide.
        if (d2.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("Division by zero: d2 cannot be zero.");
        }
        return rBar.divide(d2, MathContext.DECIMAL128); // Use high precision for division
    }

    /**
     * 计算数值集合的中位数
     * @param numbers 数值集合
     * @return 数值集合的中位数
     */
    public static Number getMedian(List<BigDecimal> numbers) {
        if (numbers != null && !numbers.isEmpty()) {
            // A copy is sorted, so the caller's list keeps its order.
            List<BigDecimal> sortedNumbers = new ArrayList<>(numbers);
            sortedNumbers.sort(Comparator.naturalOrder());
            int size = sortedNumbers.size();
            int midIndex = size / 2;
            if (size % 2 == 1) {
                // The result is a Double, not a BigDecimal.
                return sortedNumbers.get(midIndex).doubleValue(); // 奇数个元素，取中间值
            } else {
                // 偶数个元素，取中间两个值的平均值
                BigDecimal midLeft = sortedNumbers.get(midIndex - 1);
                BigDecimal midRight = sortedNumbers.get(midIndex);
                // Halving a BigDecimal always gives an exact decimal result, so divide without a
                // MathContext cannot throw here. Example: 4 and 7 give 5.5.
                return midLeft.add(midRight).divide(BigDecimal.valueOf(2)).doubleValue();
            }
        } else {
            // Null and empty input throw here instead of returning a default.
            throw new IllegalArgumentException("\u8ba1\u7b97\u4e2d\u4f4d\u6570\u5931\u8d25\uff1a\u8f93\u5165\u5217\u8868\u4e3a\u7a7a\u6216null");
        }
    }

}
