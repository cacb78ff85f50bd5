/*
 * Wraps a mutable BigDecimal on which add, sub, multiply, divide and the other operations act in
 * place and return the same object, so calls chain, e.g. new Calc(1).add(2).divide(3). Operands
 * may be numbers, strings, other Calc objects or, for the four basic operations, collections
 * applied element by element. getBigDecimal does the conversion and rejects anything else.
 * Division uses the scale field with truncation, while pow, log and sqrt go through double
 * arithmetic. getValue and getScaledValue read the result, optionally rounded, and tidyDecimal
 * trims a BigDecimal to a number of decimal places.
 */
package com.garnedor.spc.formula.api.util.aviator;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collection;

/**
 * @Description  计算类
 */
public class Calc {

    private BigDecimal value;

    /**
     * Decimal places kept by divide and by getScaledValue; setScale changes it for later calls
     * only.
     */
    private int scale = 20;

    private static final String TYPE_NOT_SUPPORT_MSG = "Calc接收到了不支持的数据类型!";

    public Calc() {
        this.value = new BigDecimal("0");
    }

    public Calc(Number value) {
        // Converting through toString means a double such as 0.1 becomes exactly 0.1, not its
        // binary expansion.
        this.value = new BigDecimal(value.toString());
    }

    public Calc(BigDecimal value) {
        this.value = value;
    }

    public Calc(String value) {
        this.value = new BigDecimal(value);
    }

    public Calc(Object value) {
        // A null value throws NullPointerException from toString.
        this.value = new BigDecimal(value.toString());
    }

    public Calc setScale(int scale) {
        this.scale = scale;
        return this;
    }

    /**
     * 将传入的数值转为BigDecimal类型
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    public static BigDecimal getBigDecimal(Object val) {
        if (val instanceof String) {
            return new BigDecimal((String) val);
        } else if (val instanceof Number) {
            // Numbers go through their string form, so Double 0.1 becomes 0.1; a Double NaN or
            // infinity has no BigDecimal form and throws NumberFormatException. A Calc yields its
            // current value.
            return new BigDecimal(val.toString());
        } else if (val instanceof Calc) {
            return ((Calc) val).value;
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
    }

    /**
     * 保留指定位数有效小数
     * @param number 传入的数字
     * @param maxDecimals 保留有效小数位
     * @param isFittingZero 是否补0
     * @return 计算后的结果
     */
    public static BigDecimal tidyDecimal(BigDecimal number, Integer maxDecimals, Boolean isFittingZero) {
        // 默认使用四舍五入模式
        return tidyDecimal(number, maxDecimals, isFittingZero, RoundingMode.HALF_UP);
    }

    /**
     * 保留指定位数有效小数，可指定舍入模式
     * @param number 传入的数字
     * @param maxDecimals 保留有效小数位，默认为4
     * @param isFittingZero 是否补0
     * @param roundingMode 舍入模式
     * @return 计算后的结果
     */
    public static BigDecimal tidyDecimal(
            BigDecimal number,
            Integer maxDecimals,
            Boolean isFittingZero,
            RoundingMode roundingMode) {

        // A null number throws; a null maxDecimals means 4 places and a null roundingMode means
        // HALF_UP.
        if (number == null) {
            throw new IllegalArgumentException("number cannot be null");
        }

        // 设置默认舍入模式
        if (roundingMode == null) {
            roundingMode = RoundingMode.HALF_UP;
        }

        // 默认保留4位小数
        int scale = (maxDecimals != null) ? maxDecimals : 4;

        // 先去除末尾零
        BigDecimal stripped = number.stripTrailingZeros();

        // 限制小数位数
        BigDecimal result;
        // Trailing zeros are stripped first so only significant decimals count: 1.23450 with 2
        // places becomes 1.2345, whose scale 4 exceeds 2, so it rounds half up to 1.23. With
        // isFittingZero true the result is padded back to the full scale, e.g. 1.5 with 4 places
        // gives 1.5000; otherwise zeros are stripped again, so 100 comes back as 1E+2.
        if (stripped.scale() > scale) {
            result = stripped.setScale(scale, roundingMode);
        } else {
            result = stripped;
        }

        // 根据isFittingZero决定是否补零
        if (Boolean.TRUE.equals(isFittingZero)) {
            // 补零到指定位数
            return result.setScale(scale, roundingMode);
        }

        // 不补零，返回去除零后的结果
        return result.stripTrailingZeros();
    }

    /**
     * 加法运算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc add(Object val) {
        // A collection is added element by element through recursion, so nested collections are
        // flattened; null or any other type throws.
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            value = value.add(getBigDecimal(val));
        } else if (val instanceof Collection) {
            Collection<?> value = (Collection<?>) val;
            for (Object oneVal: value) {
                add(oneVal);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 减法运算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc sub(Object val) {
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            // Same dispatch as add; subtracting a collection removes each element in turn.
            value = value.subtract(getBigDecimal(val));
        } else if (val instanceof Collection) {
            Collection<?> value = (Collection<?>) val;
            for (Object oneVal: value) {
                sub(oneVal);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 乘法运算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc multiply(Object val) {
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            // Same dispatch as add; a collection multiplies in each element in turn.
            value = value.multiply(getBigDecimal(val));
        } else if (val instanceof Collection) {
            Collection<?> value = (Collection<?>) val;
            for (Object oneVal: value) {
                multiply(oneVal);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 除法运算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc divide(Object val) {
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            // Each division keeps scale decimal places and truncates toward zero: with the default
            // 20, 1 / 3 gives 0.33333333333333333333; dividing by zero throws ArithmeticException.
            value = value.divide(getBigDecimal(val), scale, RoundingMode.DOWN);
        } else if (val instanceof Collection) {
            Collection<?> value = (Collection<?>) val;
            for (Object oneVal: value) {
                divide(oneVal);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 绝对值计算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc abs(Object val) {
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            // Replaces the current value with the absolute value of the argument rather than using
            // the current value.
            value = getBigDecimal(val).abs();
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 求余数
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc mod(Object val) {
        if (val instanceof Collection) {
            Object[] array = ((Collection) val).toArray();
            // Only a two-element collection is used, giving first remainder second with the sign
            // of the first; any other size sets the value to 0.
            if (array.length == 2) {
                value = getBigDecimal(array[0]).remainder(getBigDecimal(array[1]));
            } else {
                value = getBigDecimal(0);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 幂函数，即(x, y)x的y次方
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public Calc pow(Object val) {
        if (val instanceof Collection) {
            Object[] array = ((Collection) val).toArray();
            if (array.length == 2) {
                // The collection form ignores the current value and computes first^second; the
                // single-value form raises the current value, so new Calc(3).pow(2) gives 9.0.
                // Both use Math.pow on doubles, and a NaN or infinite result throws
                // NumberFormatException when converted.
                value = getBigDecimal(Math.pow(getBigDecimal(array[0]).doubleValue(),
                    getBigDecimal(array[1]).doubleValue()));
            } else {
                value = getBigDecimal(0);
            }
        } else if (val instanceof Number || val instanceof String || val instanceof Calc) {
            value = getBigDecimal(Math.pow(getBigDecimal(this).doubleValue(), getBigDecimal(val).doubleValue()));
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 对数计算
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    public Calc log(Object val) {
        if (val instanceof Collection) {
            Object[] array = ((Collection) val).toArray();
            if (array.length == 2) {
                double base = Double.parseDouble(array[0].toString());
                double number = Double.parseDouble(array[1].toString());
                // Natural log of the first element over natural log of the second: (8, 2) gives
                // about 3. Any size other than two sets the value to 0.
                double result = Math.log(base) / Math.log(number);
                value = getBigDecimal(result);
            } else {
                value = getBigDecimal(0);
            }
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 求平方根
     * @param val 需要计算的对象
     * @return 计算后的结果
     */
    public Calc sqrt(Object val) {
        if (val instanceof Number || val instanceof String || val instanceof Calc) {
            double base = Double.parseDouble(val.toString());
            // Square root computed as exp(0.5 · ln x) in double arithmetic, replacing the current
            // value; zero gives 0, and negative input yields NaN, which fails conversion.
            value = getBigDecimal(Math.exp(0.5 * Math.log(base)));
        } else {
            throw new RuntimeException(TYPE_NOT_SUPPORT_MSG);
        }
        return this;
    }

    /**
     * 获取计算结果
     * @return 计算后的结果，不设置小数点位数
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * 获取计算结果
     * @return 计算后的结果，设置小数点位置，采用HALF_DOWN这种模式进行处理
     */
    public BigDecimal getScaledValue() {
        // Rounds to the scale field with HALF_DOWN, so an exact half rounds toward zero: 2.5 at
        // scale 0 would give 2.
        return value.setScale(scale, RoundingMode.HALF_DOWN);
    }

    /**
     * 获取计算结果
     * @param roundingMode 采用RoundingMode对象进行处理
     * @return 计算后的结果
     */
    public BigDecimal getScaledValue(RoundingMode roundingMode) {
        return value.setScale(scale, roundingMode);
    }

    /**
     * 获取计算结果
     * @param scale 指定小数点位
     * @return 计算后的结果
     */
    public BigDecimal getValue(int scale) {
        // Same HALF_DOWN rounding with an explicit scale; the stored value is not changed.
        return value.setScale(scale, RoundingMode.HALF_DOWN);
    }

    /**
     * 获取计算结果
     * @param scale 指定小数点位
     * @param roundingMode 采用RoundingMode对象进行处理
     * @return 计算后的结果
     */
    public BigDecimal getValue(int scale, RoundingMode roundingMode) {
        return value.setScale(scale, roundingMode);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
