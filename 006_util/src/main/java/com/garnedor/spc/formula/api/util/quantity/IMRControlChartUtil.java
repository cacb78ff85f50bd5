package com.garnedor.spc.formula.api.util.quantity;

import com.garnedor.spc.formula.api.util.common.CommonUtil;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName IMRControlChartUtil
 * @Description 控制图计算工具类 - 单值移动极差图专用工具类
 */
public class IMRControlChartUtil {

    /**
     * 计算单值的均值（单值控制图的中心线）
     * @param individualData 单值数据列表
     * @return 单值均值
     */
    public static Number calculateIndividualTotalAvg(List<Number> individualData) {
        // An empty list yields the Integer 0, while any other input yields a Double, so callers
        // must read the result through Number. A null list throws.
        if (individualData.isEmpty()) {
            return 0;
        }
        
        return individualData.stream()
                .mapToDouble(Number::doubleValue)
                .average()
                .orElse(0.0);
    }

    /**
     * 计算移动极差的均值（移动极差控制图的中心线）
     * @param individualData 单值数据列表
     * @return 移动极差的均值
     */
    public static Number calculateMRBar(List<Number> individualData) {
        // Fewer than two points have no moving range and return the Integer 0. Otherwise the
        // result is a Double. Example: 1, 4, 2 give ranges 3 and 2, so MR-bar is 5 / 2 = 2.5.
        if (individualData.size() < 2) {
            return 0;
        }
        
        double sumMR = 0.0;
        for (int i = 1; i < individualData.size(); i++) {
            sumMR += Math.abs(individualData.get(i).doubleValue() - individualData.get(i - 1).doubleValue());
        }
        
        return sumMR / (individualData.size() - 1);
    }

    /**
     * 计算单值图（I图）的上控制限 (UCL)
     * @param individualTotalAvg 单值均值 (x̄)
     * @param e2 e2常数值
     * @param mrBar 移动极差均值 (R̄)
     * @return 单值图上控制限 (UCL = x̄ + e2 * R̄)
     */
    public static BigDecimal calculateIChartUCL(BigDecimal individualTotalAvg, BigDecimal e2, BigDecimal mrBar) {
        return individualTotalAvg.add(e2.multiply(mrBar));
    }

    /**
     * 计算单值图（I图）的下控制限 (LCL)
     * @param individualTotalAvg 单值均值 (x̄)
     * @param e2 e2常数值
     * @param mrBar 移动极差均值 (R̄)
     * @return 单值图下控制限 (LCL = x̄ - e2 * R̄)
     */
    public static BigDecimal calculateIChartLCL(BigDecimal individualTotalAvg, BigDecimal e2, BigDecimal mrBar) {
        return individualTotalAvg.subtract(e2.multiply(mrBar));
    }

    /**
     * 计算移动极差图（MR图）的上控制限 (UCL)
     * @param d4 d4系数值
     * @param mrBar 移动极差均值 (R̄)
     * @return 移动极差图上控制限
     */
    public static BigDecimal calculateMRChartUCL(BigDecimal d4, BigDecimal mrBar) {
        return d4.multiply(mrBar);
    }

    /**
     * 计算移动极差图（MR图）的下控制限 (LCL)
     * @param d3 d3系数值
     * @param mrBar 移动极差均值 (R̄)
     * @return 移动极差图下控制限 (LCL = d3 * R̄)，如果结果为负则返回0
     */
    public static BigDecimal calculateMRChartLCL(BigDecimal d3, BigDecimal mrBar) {
        BigDecimal lcl = d3.multiply(mrBar);
        // A negative product is clamped to zero, so the MR chart never gets a lower limit below
        // zero.
        return lcl.compareTo(BigDecimal.ZERO) < 0 ? BigDecimal.ZERO : lcl;
    }

    /**
     * 计算过程总体标准差估计值
     * @param mrBar 移动极差均值 (R̄)
     * @param d2 d2系数值 (对于n=2的移动极差)
     * @return 过程总体标准差估计值 (sigma = R̄ / d2)
     */
    public static BigDecimal estimateProcessStdevFromMRBar(BigDecimal mrBar, BigDecimal d2) {
        // Checked first so that a zero d2 fails with this message rather than inside
        // BigDecimal.divide.
        if (d2.compareTo(BigDecimal.ZERO) == 0) {
            throw new ArithmeticException("Division by zero: d2 cannot be zero.");
        }
        return mrBar.divide(d2, MathContext.DECIMAL128); // Use high precision for division
    }

    /**
     * 计算连续观测值的组内标准差 (sigma_w)
     * 适用于单值移动极差图（N=2）。
     * @param movingRange 连续两个观测值的极差
     * @return 组内标准差 (sigma_w = R(移动极差)Mean / 根号2)
     */
    public static BigDecimal calculateWithinGroupSigma(BigDecimal movingRange) {
        // 根号2
        final BigDecimal SQRT_2 = new BigDecimal(Math.sqrt(2.0));

        // Zero returns early as an exact BigDecimal.ZERO. The divisor is the exact binary
        // expansion of the double square root of 2, so the result carries 34 digits but is only as
        // accurate as that double. An input of 2 gives about 1.41421.
        if (movingRange.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO; // No variation if moving range is zero
        }

        return movingRange.divide(SQRT_2, MathContext.DECIMAL128);
    }

    /**
     * 计算单值数据序列的移动极差序列
     * @param individualDataList 单值数据列表
     * @return 移动极差列表 (长度为 individualDataList.size() - 1)
     */
    public static List<BigDecimal> calculateMovingRangeList(List<BigDecimal> individualDataList) {
        List<BigDecimal> movingRangeList = new ArrayList<>();
        // A null list or fewer than two points gives an empty, modifiable list, never null. Each
        // entry is a point minus its predecessor, passed through CommonUtil.getAbs. For 3, 5, 4
        // the differences are 2 and -1.
        if (individualDataList == null || individualDataList.size() < 2) {
            return movingRangeList;
        }

        for (int i = 1; i < individualDataList.size(); i++) {
            BigDecimal data = individualDataList.get(i).subtract(individualDataList.get(i - 1));
            movingRangeList.add(CommonUtil.getAbs(data));
        }
        return movingRangeList;
    }
}
