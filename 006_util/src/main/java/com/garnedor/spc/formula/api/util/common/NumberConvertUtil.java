package com.garnedor.spc.formula.api.util.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数字转换工具类
 * <p>
 * 提供字符串与数字类型之间的转换功能，默认采用{@link BigDecimal}类型，
 * 支持精度控制和舍入模式配置，常用于需要高精度计算的业务场景。
 *
 */
public class NumberConvertUtil {

    /**
     * 将指定字符串转换为BigDecimal类型（可控制精度）
     * <p>
     * 核心逻辑：在BigDecimal原有转换基础上增加精度（scale）和舍入模式（roundingMode）的控制，
     * 适用于需要指定小数位数、避免精度丢失的场景。
     *
     * @param source 待转换的字符串（如"123.45"、"0.000123"，非空且为有效数字字符串）
     * @param scale 目标精度（小数位数，必须≥0；设为0时转换为整数，如"123.45"→123（HALF_UP模式））
     * @param roundingMode 舍入模式（{@link RoundingMode}枚举值，如{@code RoundingMode.HALF_UP}表示四舍五入，
     *                    {@code RoundingMode.UP}表示向上舍入）
     * @return 转换并处理精度后的BigDecimal对象
     *
     * @throws IllegalArgumentException 当以下情况发生时抛出：
     *                                  <ul>
     *                                    <li>{@code source}为{@code null}或空字符串（{@code source.trim().isEmpty()}）</li>
     *                                    <li>{@code scale}为负数（精度必须≥0）</li>
     *                                    <li>{@code roundingMode}为{@code null}（未指定舍入模式）</li>
     *                                    <li>{@code source}无法解析为有效数字（{@link NumberFormatException}）</li>
     *                                  </ul>
     */
    public static BigDecimal stringToBigDecimal(String source, int scale, RoundingMode roundingMode) {
        // 校验源字符串非空
        if (source == null || source.trim().isEmpty()) {
            // Whitespace-only input counts as empty because of the trim.
            throw new IllegalArgumentException("待转换字符串不可为null或空字符串");
        }
        // 校验精度合法性（必须≥0）
        if (scale < 0) {
            throw new IllegalArgumentException("目标精度（scale）不可小于0，当前传入：" + scale);
        }
        // 校验舍入模式非空
        if (roundingMode == null) {
            throw new IllegalArgumentException("舍入模式（roundingMode）不可为null");
        }

        // Only NumberFormatException is wrapped, and its message shows the untrimmed source. An
        // ArithmeticException from setScale, raised when roundingMode is UNNECESSARY and digits
        // would be dropped, passes through unchanged.
        try {
            // 先解析字符串为BigDecimal，再调用setScale设置精度和舍入模式
            BigDecimal bigDecimal = new BigDecimal(source.trim());
            // setScale pads or rounds. "1.5" at scale 3 gives 1.500, "123.45" at scale 1 with
            // HALF_UP gives 123.5, and "1E3" at scale 2 gives 1000.00.
            return bigDecimal.setScale(scale, roundingMode);
        } catch (NumberFormatException e) {
            // 捕获解析异常，转换为业务友好的异常
            throw new IllegalArgumentException("字符串无法解析为有效数字，当前字符串：" + source, e);
        }
    }

    /**
     * 将指定字符串转换为Number类型（可控制精度）
     * <p>
     * 本质调用{@link #stringToBigDecimal(String, int, RoundingMode)}实现，
     * 返回类型统一为Number（BigDecimal是Number的子类），适配需要通用数字类型的方法参数。
     *
     * @param source 待转换的字符串（如"123.45"、"0.000123"，非空且为有效数字字符串）
     * @param scale 目标精度（小数位数，必须≥0）
     * @param roundingMode 舍入模式（{@link RoundingMode}枚举值，如{@code RoundingMode.HALF_UP}表示四舍五入）
     * @return 转换后的Number对象（实际类型为处理精度后的BigDecimal）
     *
     * @throws IllegalArgumentException 异常场景与{@link #stringToBigDecimal(String, int, RoundingMode)}一致
     */
    public static Number stringToNumber(String source, int scale, RoundingMode roundingMode) {
        // The result is always a BigDecimal, so callers may cast it back.
        return stringToBigDecimal(source, scale, roundingMode);
    }

    /**
     * 将指定字符串转换为BigDecimal类型（默认四舍五入）
     * <p>
     * 简化方法：默认采用四舍五入（{@link RoundingMode#HALF_UP}）并按指定精度处理。
     *
     * @param source 待转换的字符串（如"123.45"，非空且为有效数字字符串）
     * @param scale 目标精度（小数位数，必须≥0）
     * @return 转换并处理精度后的BigDecimal对象
     *
     * @throws IllegalArgumentException 异常场景与{@link #stringToBigDecimal(String, int, RoundingMode)}一致
     */
    public static BigDecimal stringToBigDecimal(String source, int scale) {
        // 默认使用四舍五入（RoundingMode.HALF_UP）
        return stringToBigDecimal(source, scale, RoundingMode.HALF_UP);
    }

    /**
     * 将指定字符串转换为Number类型（默认四舍五入）
     * <p>
     * 简化方法：默认采用四舍五入并按指定精度处理，适用于通用数字类型的转换场景。
     *
     * @param source 待转换的字符串（如"123.45"，非空且为有效数字字符串）
     * @param scale 目标精度（小数位数，必须≥0）
     * @return 转换后的Number对象（实际类型为处理精度后的BigDecimal）
     *
     * @throws IllegalArgumentException 异常场景与{@link #stringToBigDecimal(String, int)}一致
     */
    public static Number stringToNumber(String source, int scale) {
        // 默认使用四舍五入（RoundingMode.HALF_UP）
        return stringToNumber(source, scale, RoundingMode.HALF_UP);
    }

}
