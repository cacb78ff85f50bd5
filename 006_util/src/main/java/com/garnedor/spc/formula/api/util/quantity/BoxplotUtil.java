/*
 * Computes box-plot figures over BigDecimal lists: the median, interpolated quartiles, the
 * interquartile range, 1.5·IQR fences, and the values outside the clamped whiskers. Callers pass
 * quartiles from calculatePercentile into iqr, the IQR into upperBound and lowerBound, and those
 * bounds into outliers; no state is kept between calls.
 */
package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.aviator.Calc;
import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class BoxplotUtil {

    public static BigDecimal calculateMedian(List<BigDecimal> list) {
        // Sorting builds a new list, so the caller's list is unchanged. Example: [4,1,3,2] gives
        // (2+3)/2 = 2.5; an empty list has no middle element to read.
        list = list.stream().sorted().collect(Collectors.toList());

        int n = list.size();
        if (n % 2 == 1) {
            return list.get(n / 2);
        } else {
            // 获取中间两个数
            BigDecimal mid1 = list.get(n / 2 - 1);
            BigDecimal mid2 = list.get(n / 2);
            // 相加后除以2（需处理可能的不可除整问题）
            BigDecimal sum = mid1.add(mid2);

            // 尝试用默认规则相除（适用于能整除的情况）
            try {
                return sum.divide(BigDecimal.valueOf(2));
            } catch (ArithmeticException e) {
                // 若除不尽，保留 scale+1 位小数（四舍五入）
                int precision = sum.scale() + 1;
                return sum.divide(BigDecimal.valueOf(2), precision, RoundingMode.HALF_UP);
            }
        }
    }


    /**
     * 计算指定百分位数的值
     *
     * @param list 数据列表
     * @param percentile 百分位（如0.25表示25%，0.75表示75%）
     * @return 对应百分位的数值
     */
    public static BigDecimal calculatePercentile(List<BigDecimal> list, double percentile) {
        // 1. 对数据进行排序（分位数计算前提条件）
        list = list.stream().sorted().collect(Collectors.toList());

        int n = list.size();
        // 空数据处理
        if (n == 0) {
            return BigDecimal.ZERO;
        }

        // 2. 计算分位数位置
        double position = percentile * (n + 1);
        int k = (int) Math.floor(position);  // 整数部分（位置索引）
        double f = position - k;             // 小数部分（插值系数）

        // 3. 边界情况处理（超出范围）
        if (k <= 0) {
            return list.get(0);  // 取第一个值
        }
        if (k >= n) {
            return list.get(n - 1);  // 取最后一个值
        }

        // 4. 线性插值计算（位置是索引的k表示第k+1个数据）
        BigDecimal xk = list.get(k - 1);  // Xₖ（对应位置k的数据）
        BigDecimal xk1 = list.get(k);     // X_{k+1}（对应位置k+1的数据）
        // f enters through BigDecimal.valueOf(double), so the result's scale follows the decimal
        // form of that double.
        return xk.add(xk1.subtract(xk).multiply(BigDecimal.valueOf(f)));
    }

    public static BigDecimal iqr(BigDecimal q1, BigDecimal q3) {
        return Calc.tidyDecimal(q3.subtract(q1), 4, false);
    }

    public static BigDecimal upperBound(BigDecimal q3, BigDecimal iqr) {
        // Example: q1=10 and q3=14 give IQR 4, an upper bound of 20 and a lower bound of 4.
        return q3.add(BigDecimal.valueOf(1.5).multiply(iqr));
    }

    public static BigDecimal lowerBound(BigDecimal q1, BigDecimal iqr) {
        return q1.subtract(BigDecimal.valueOf(1.5).multiply(iqr));
    }

    public static List<BigDecimal> outliers(List<BigDecimal> list, BigDecimal upperBound, BigDecimal lowerBound, int decimalNum) {
        BigDecimal maxValue = Calc.getBigDecimal(CommonUtil.getMax(list));
        BigDecimal minValue = Calc.getBigDecimal(CommonUtil.getMin(list));

        // 计算调整后的箱线图边界
        BigDecimal upperWhisker = maxValue.compareTo(upperBound) > 0 ? upperBound : maxValue;
        BigDecimal lowerWhisker = minValue.compareTo(lowerBound) < 0 ? lowerBound : minValue;

        upperWhisker = Calc.tidyDecimal(upperWhisker, decimalNum, false);
        lowerWhisker = Calc.tidyDecimal(lowerWhisker, decimalNum, false);

        // 筛选离群点
        List<BigDecimal> outliers = new ArrayList<>();
        for (BigDecimal value : list) {
            // The comparisons are strict, so values equal to a whisker are kept. Each outlying
            // value is listed once per occurrence, in input order; in the example above only 2 is
            // reported.
            if (value.compareTo(upperWhisker) > 0 || value.compareTo(lowerWhisker) < 0) {
                outliers.add(value);
            }
        }
        return outliers;
    }
}
