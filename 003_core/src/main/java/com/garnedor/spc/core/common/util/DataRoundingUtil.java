/*
 * Applies a configured rounding rule to the sample values of analysis data sources and rewrites
 * each value in place as a plain decimal string. roundDataSourceList checks the rounding switch,
 * the rule and the digit count, then calls roundValue for each element. roundValue parses the
 * string and dispatches by rule code "1" to "5" to one of five BigDecimal strategies. Values that
 * fail to parse, or for which roundValue returns null, keep their original text.
 */
package com.garnedor.spc.core.common.util;

import com.garnedor.hussar.platform.core.utils.HussarUtils;
import com.garnedor.spc.core.analysisDataSource.model.AnalysisDataSource;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

public class DataRoundingUtil {

    /**
     * Rounding runs only when isRound is "1", the rule is non-empty and decimalPlaces is at least
     * 0. The list's own elements are modified.
     */
    public static void roundDataSourceList(List<AnalysisDataSource> dataSourceList, String isRound, String roundRule, Integer decimalPlaces) {
        // 1.校验是否需要修约
        if (!"1".equals(isRound)
                || HussarUtils.isEmpty(roundRule)
                || decimalPlaces == null
                || decimalPlaces < 0) {
            // 不需要修约，直接返回
            return;
        }

        // 2.防空
        if (HussarUtils.isEmpty(dataSourceList)) {
            return;
        }

        // 3.遍历每一个元素并修约
        for (AnalysisDataSource ds : dataSourceList) {
            if (HussarUtils.isNotEmpty(ds.getSampleValue())) {
                String roundedValue = roundValue(ds.getSampleValue(), roundRule, decimalPlaces);
                // roundValue returns null for an unparsable value, an unknown rule, or zero
                // significant digits; the original value is then kept.
                if (roundedValue != null) {
                    ds.setSampleValue(roundedValue);
                }
            }
        }
    }

    /**
     * 根据规则和保留位数，对单个数值进行修约
     *
     * @param valueStr 需要修约的数值字符串
     * @param roundRule 修约规则 (1-四舍五入, 2-四舍六入, 3-向上取整, 4-向下取整, 5-保留有效数字)
     * @param decimalPlaces 保留的小数位数或有效数字个数
     * @return 修约后的字符串，如果输入无效则返回null
     */
    public static String roundValue(String valueStr, String roundRule, int decimalPlaces) {
        if (HussarUtils.isEmpty(valueStr)) {
            return null;
        }
        try {
            BigDecimal value = new BigDecimal(valueStr.trim());
            BigDecimal roundedValue;

            // A null rule would throw NullPointerException from the String switch.
            // roundDataSourceList filters it out, but direct callers must not pass one.
            switch (roundRule) {
                case "1": // 四舍五入 (标准数学修约)
                    roundedValue = roundHalfUp(value, decimalPlaces);
                    break;
                case "2": // 四舍六入五成双 (银行家舍入)
                    roundedValue = roundHalfEven(value, decimalPlaces);
                    break;
                case "3": // 向上取整 (指到整数,小数点后面的一律归为整数，无关是否有小数点)
                    // Example: 2.01 with 2 places gives 3.00, and -2.7 gives -2.00. The fraction
                    // is always cleared.
                    roundedValue = roundCeiling(value, decimalPlaces);
                    break;
                case "4": // 向下取整 (指到整数,小数点后面的直接省略，无论多大，哪怕 0.999也是直接省掉归为整数)
                    // Example: 2.999 with 2 places gives 2.00, and -2.1 gives -3.00.
                    roundedValue = roundFloor(value, decimalPlaces);
                    break;
                case "5": // 保留有效数字
                    roundedValue = roundSignificantFigures(value, decimalPlaces);
                    break;
                default:
                    return null; // 不支持的规则
            }
            return roundedValue != null ? roundedValue.toPlainString() : null;

        } catch (NumberFormatException e) {
            // 如果输入的字符串无法转换为数字，则返回null
            return null;
        }
    }

    /**
     * 四舍五入法 (HALF_UP)
     */
    private static BigDecimal roundHalfUp(BigDecimal value, int places) {
        // Example with 2 places: 2.345 gives 2.35.
        return value.setScale(places, RoundingMode.HALF_UP);
    }

    /**
     * 四舍六入五成双法 (HALF_EVEN) - 银行家舍入
     */
    private static BigDecimal roundHalfEven(BigDecimal value, int places) {
        // Example with 2 places: 2.345 gives 2.34 and 2.355 gives 2.36, because ties go to the
        // even digit.
        return value.setScale(places, RoundingMode.HALF_EVEN);
    }

    /**
     * 向上取整到整数，再补齐指定小数位 (CEILING)
     */
    private static BigDecimal roundCeiling(BigDecimal value, int places) {
        // 先到整数位(places=0)进行CEILING，然后再根据需要补齐小数位
        return value.setScale(0, RoundingMode.CEILING).setScale(places);
    }

    /**
     * 向下取整到整数，再补齐指定小数位 (FLOOR)
     */
    private static BigDecimal roundFloor(BigDecimal value, int places) {
        // 先到整数位(places=0)进行FLOOR，然后再根据需要补齐小数位
        return value.setScale(0, RoundingMode.FLOOR).setScale(places);
    }

    /**
     * 保留N位有效数字 (使用直接截断法: DOWN)
     */
    private static BigDecimal roundSignificantFigures(BigDecimal value, int significantDigits) {
        if (significantDigits <= 0) {
            // Zero or negative digit counts return null, leaving the value unrounded.
            return null;
        }

        // 处理0的特殊情况
        if (value.compareTo(BigDecimal.ZERO) == 0) {
            // 对于0，保留小数点后 significantDigits - 1 位
            return BigDecimal.ZERO.setScale(significantDigits - 1, RoundingMode.DOWN);
        }

        // 1.判断是否为负数，后续要加上负号
        boolean isNegative = value.signum() < 0;
        // The sign is removed so the truncation below always moves toward zero; it is restored at
        // the end.
        BigDecimal absValue = value.abs();

        // 2.计算除有效位外整数位数，计算需要的左移位数，计算缩放比例，进行舍入
        // 使用对数计算数值的数量级 (absValue 必须大于0)
        // 公式: 10^order <= absValue < 10^(order+1)
        int order = (int) Math.floor(Math.log10(absValue.doubleValue()));

        // 计算需要的左移位数，使数字变为 X.XXXX... 的形式
        int scale = (significantDigits - 1) - order;


        if (scale < 0) {
            // 此时 value 的绝对值必然大于等于10，例如 value=123, digits=2。order=2, scale=-1。
            // 对于这种情况，我们需要先将小数点移到后面来处理
            // 除以 10^(-scale) 并直接截断，然后再乘回去
            BigDecimal divisor = BigDecimal.TEN.pow(-scale);
            // Tracing value=123, digits=2: the divisor is 10, 123/10 truncated is 12, and
            // multiplying back gives 120.
            BigDecimal shifted = absValue.divide(divisor, 0, RoundingMode.DOWN);
            BigDecimal rounded = shifted.multiply(divisor);
            return isNegative ? rounded.negate() : rounded;
        } else {
            // 对于需要左移或不移位的情况
            // 例如 value=0.91203, digits=3 -> order=-1, scale=3.
            // 使用 setScale(3, DOWN)，效果是保留3位小数并直接截断
            BigDecimal result = absValue.setScale(scale, RoundingMode.DOWN);
            // This is truncation, not rounding: 0.9999 with 2 digits gives 0.99, and -0.91203 with
            // 3 digits gives -0.912.
            return isNegative ? result.negate() : result;
        }
    }

}
