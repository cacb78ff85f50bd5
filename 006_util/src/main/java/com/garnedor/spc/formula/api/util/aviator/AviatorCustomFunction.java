/*
 * Defines the spreadsheet-style functions that AviatorKit registers with the Aviator evaluator
 * under the names returned by getName, such as SUM, STDEV and NORMDIST. The aggregating functions
 * pass their arguments through expandArgs, which evaluates each argument against the environment
 * and splits collection values into their elements. They then do the arithmetic through Calc on
 * BigDecimal values. The fixed-arity MOD, POWER, EXP, LOG and LN instead keep each argument as one
 * value. Most functions return null rather than failing when the count of non-null arguments is
 * wrong, and every nested class has a constructor taking an AviatorCustomFunction, which
 * AviatorKit looks up by reflection.
 */
package com.garnedor.spc.formula.api.util.aviator;

import com.googlecode.aviator.runtime.function.AbstractFunction;
import com.googlecode.aviator.runtime.function.AbstractVariadicFunction;
import com.googlecode.aviator.runtime.function.FunctionUtils;
import com.googlecode.aviator.runtime.type.AviatorDecimal;
import com.googlecode.aviator.runtime.type.AviatorObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.distribution.NormalDistribution;

/**
 * @Description  自定义函数
 */
public class AviatorCustomFunction {

    /**
     * 展开聚合函数中的集合对象
     * @param env 流程环境变量
     * @param args 数据对象
     * @return 展开后的数据对象
     */
    private static List<Object> expandArgs(Map<String, Object> env, AviatorObject... args) {
        // Each argument is evaluated against env and only non-null results are kept, so a missing
        // variable is dropped rather than counted; getValue is invoked twice per argument.
        List<Object> argList = new ArrayList<>();
        for (AviatorObject arg : args) {
            if (arg.getValue(env) != null) {
                argList.add(arg.getValue(env));
            }
        }
        // Flattening goes one level deep: a collection argument contributes its elements, which
        // are not checked for null or for nested collections, while any other value is kept as is.
        // For example, arguments 1 and a list [2, 3] give [1, 2, 3].
        List<Object> result = new ArrayList<>();
        for (Object arg : argList) {
            if (arg instanceof Collection) {
                result.addAll((Collection<?>) arg);
            } else {
                result.add(arg);
            }
        }
        return result;
    }

    /**
     * sum
     */
    public static class SumFunction extends AbstractVariadicFunction {

        /**
         * AviatorKit creates each function through a constructor with this signature; the argument
         * itself is not stored.
         */
        public SumFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            // An empty list, meaning no non-null arguments, yields null; otherwise Calc.add sums
            // every element as a BigDecimal and throws for any element that is not a number,
            // string or Calc.
            if (numberList.isEmpty()) {
                return null;
            } else {
                return new AviatorDecimal(new Calc().add(numberList).getValue());
            }
        }

        @Override
        public String getName() {
            return "SUM";
        }

    }

    /**
     * sumofsquares
     */
    public static class SumOfSquaresFunction extends AbstractVariadicFunction {

        public SumOfSquaresFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                Calc result = new Calc();
                for (Object number : numberList) {
                    // Each element is squared with Calc.pow, which goes through double, so
                    // SUM_OF_SQUARES(1, 2) gives 1.0 + 4.0 = 5.0 rather than an exact decimal
                    // product.
                    result.add(new Calc(number).pow(2).getValue());
                }
                return new AviatorDecimal(result.getValue());
            }
        }

        @Override
        public String getName() {
            return "SUM_OF_SQUARES";
        }

    }

    /**
     * max
     */
    public static class MaxFunction extends AbstractVariadicFunction {

        public MaxFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                // Values are converted to BigDecimal and then to double before comparing, so the
                // maximum has double precision; the orElse default is never reached because the
                // list is not empty in this branch.
                return new AviatorDecimal(
                        numberList.stream().mapToDouble(number -> Calc.getBigDecimal(number).doubleValue()).max()
                                .orElse(0d));
            }
        }

        @Override
        public String getName() {
            return "MAX";
        }

    }

    /**
     * min
     */
    public static class MinFunction extends AbstractVariadicFunction {

        public MinFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                // Same double conversion as MAX; MIN(3, -1.5, 2) gives -1.5.
                return new AviatorDecimal(
                        numberList.stream().mapToDouble(number -> Calc.getBigDecimal(number).doubleValue()).min()
                                .orElse(0d));
            }
        }

        @Override
        public String getName() {
            return "MIN";
        }

    }

    /**
     * avg
     */
    public static class AvgFunction extends AbstractVariadicFunction {

        public AvgFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                // The sum is divided by the element count with Calc.divide, which truncates at 20
                // decimal places, so AVERAGE(1, 2) gives 1.5 and AVERAGE(1, 1, 2) gives
                // 1.33333333333333333333.
                return new AviatorDecimal(new Calc().add(numberList).divide(numberList.size()).getValue());
            }
        }

        @Override
        public String getName() {
            return "AVERAGE";
        }

    }

    /**
     * abs
     */
    public static class AbsFunction extends AbstractFunction {

        public AbsFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject call(Map<String, Object> env, AviatorObject arg) {
            // Calc.abs throws a RuntimeException for a null or for any value that is not a number,
            // string or Calc.
            Object number = FunctionUtils.getJavaObject(arg, env);

            return new AviatorDecimal(new Calc().abs(number).getValue());
        }

        @Override
        public String getName() {
            return "ABS";
        }

    }

    /**
     * mod
     */
    public static class ModFunction extends AbstractVariadicFunction {

        public ModFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            // Arguments are not expanded, so a collection stays one value; with exactly two
            // non-null values the result is BigDecimal.remainder of the first by the second, whose
            // sign follows the first, e.g. MOD(-7, 3) = -1.
            List<Object> numberList = new ArrayList<>();
            for (AviatorObject arg : args) {
                if (arg.getValue(env) != null) {
                    numberList.add(arg.getValue(env));
                }
            }
            if (numberList.size() != 2) {
                return null;
            } else {
                return new AviatorDecimal(new Calc().mod(numberList).getValue());
            }
        }

        @Override
        public String getName() {
            return "MOD";
        }

    }

    /**
     * pow
     */
    public static class PowFunction extends AbstractVariadicFunction {

        public PowFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = new ArrayList<>();
            for (AviatorObject arg : args) {
                if (arg.getValue(env) != null) {
                    numberList.add(arg.getValue(env));
                }
            }
            if (numberList.size() != 2) {
                return null;
            } else {
                // Calc.pow applies Math.pow to doubles, so POWER(2, 10) gives 1024.0; a NaN or
                // infinite result such as POWER(-8, 0.5) has no BigDecimal form and throws
                // NumberFormatException.
                return new AviatorDecimal(new Calc().pow(numberList).getValue());
            }
        }

        @Override
        public String getName() {
            return "POWER";
        }
    }

    /**
     * epow
     */
    public static class EPowFunction extends AbstractVariadicFunction {

        public EPowFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = new ArrayList<>();
            // Euler's number is placed first as the base, so exactly one non-null argument is
            // accepted as the exponent: EXP(2) becomes Math.pow(e, 2), about 7.389, while zero or
            // two arguments return null.
            numberList.add(Math.E);
            for (AviatorObject arg : args) {
                if (arg.getValue(env) != null) {
                    numberList.add(arg.getValue(env));
                }
            }
            if (numberList.size() != 2) {
                return null;
            } else {
                return new AviatorDecimal(new Calc().pow(numberList).getValue());
            }
        }

        @Override
        public String getName() {
            return "EXP";
        }
    }

    /**
     * log
     */
    public static class LogFunction extends AbstractVariadicFunction {

        public LogFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = new ArrayList<>();
            for (AviatorObject arg : args) {
                if (arg.getValue(env) != null) {
                    numberList.add(arg.getValue(env));
                }
            }
            if (numberList.size() != 2) {
                return null;
            } else {
                // Calc.log divides the natural log of the first value by the natural log of the
                // second, so LOG(100, 10) gives 2.
                return new AviatorDecimal(new Calc().log(numberList).getValue());
            }
        }

        @Override
        public String getName() {
            return "LOG";
        }
    }

    /**
     * ln
     */
    public static class LnFunction extends AbstractVariadicFunction {

        public LnFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = new ArrayList<>();
            for (AviatorObject arg : args) {
                if (arg.getValue(env) != null) {
                    numberList.add(arg.getValue(env));
                }
            }
            if (numberList.size() != 1) {
                return null;
            } else {
                // The single value is parsed from its string form into a double and passed to
                // Math.log, so any argument whose toString is a decimal number is accepted.
                double number = Double.parseDouble(numberList.get(0).toString());
                return new AviatorDecimal(Math.log(number));
            }
        }

        @Override
        public String getName() {
            return "LN";
        }
    }

    /**
     * 平方根
     */
    public static class SqrtFunction extends AbstractFunction {

        public SqrtFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject call(Map<String, Object> env, AviatorObject arg) {
            Object number = FunctionUtils.getJavaObject(arg, env);

            // Calc.sqrt evaluates exp(0.5 * ln x) in double arithmetic, so the result is
            // approximate; SQRT(0) gives 0, and a negative input gives NaN, which throws
            // NumberFormatException when converted.
            return new AviatorDecimal(new Calc().sqrt(number).getValue());
        }

        @Override
        public String getName() {
            return "SQRT";
        }

    }

    /**
     * 标准差
     */
    public static class StdevFunction extends AbstractVariadicFunction {

        public StdevFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                int length = numberList.size();
                // Mean = sum / n, truncated at 20 decimals by Calc.divide.
                Calc mean = new Calc().add(numberList).divide(length);
                Calc standardDeviation = new Calc();
                for (Object num : numberList) {
                    // Accumulates squared deviations from the mean; sub reads the mean Calc
                    // without changing it, so it can be reused for every element.
                    standardDeviation.add(new Calc(num).sub(mean).pow(2));
                }
                // Dividing by n - 1 gives the sample standard deviation: for 2, 4, 4, 4, 5, 5, 7,
                // 9 the mean is 5, the squared deviations sum to 32, and sqrt(32 / 7) is about
                // 2.138. With a single value the divisor is zero and BigDecimal.divide throws
                // ArithmeticException.
                return new AviatorDecimal(new Calc().sqrt(standardDeviation.divide(length - 1)).getValue());
            }
        }

        @Override
        public String getName() {
            return "STDEV";
        }

    }

    /**
     * 求极差
     */
    public static class RangeFunction extends AbstractVariadicFunction {

        public RangeFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.isEmpty()) {
                return null;
            } else {
                // Max and min are found in double arithmetic and subtracted as BigDecimals built
                // from their string forms, so RANGE(3, 9, 5) gives 9.0 - 3.0 = 6.0.
                double max = numberList.stream().mapToDouble(number -> Calc.getBigDecimal(number).doubleValue()).max()
                        .orElse(0d);
                double min = numberList.stream().mapToDouble(number -> Calc.getBigDecimal(number).doubleValue()).min()
                        .orElse(0d);
                return new AviatorDecimal(new Calc(max).sub(min).getValue());
            }
        }

        @Override
        public String getName() {
            return "RANGE";
        }

    }

    /**
     * 计算X标准分/Z分数
     */
    public static class StandardizeFunction extends AbstractVariadicFunction {

        public StandardizeFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.size() != 3) {
                return null;
            } else {
                // Exactly three values after expansion are required, each cast to Number, so a
                // string element throws ClassCastException.
                Number x = (Number) numberList.get(0);
                Number mean = (Number) numberList.get(1);
                Number standardDev = (Number) numberList.get(2);
                // A zero or negative standard deviation returns null instead of dividing;
                // otherwise STANDARDIZE(12, 10, 4) gives (12 - 10) / 4 = 0.5.
                if (standardDev.doubleValue() <= 0) {
                    return null;
                }
                return new AviatorDecimal(new Calc(x).sub(mean).divide(standardDev).getValue());
            }
        }

        @Override
        public String getName() {
            return "STANDARDIZE";
        }
    }

    /**
     * 计算标准正态分布的概率密度
     */
    public static class normsdistFunction extends AbstractFunction {

        public normsdistFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject call(Map<String, Object> env, AviatorObject arg) {
            // Computes the standard normal density, not the cumulative probability: NORMSDIST(0)
            // is 1 / sqrt(2π), about 0.3989. A non-Number argument fails the cast.
            Number z = (Number) FunctionUtils.getJavaObject(arg, env);
            // (1 / sqrt(2 * PI)) * exp(-z^2 / 2)
            Calc part1 = new Calc(1).divide(new Calc().sqrt(2 * Math.PI));
            // The exponent -z*z/2 is built in BigDecimal and truncated to 20 decimals by divide,
            // then Math.E is raised to it in double arithmetic through Calc.pow.
            Calc part2 = new Calc(Math.E).pow(new Calc(-1).multiply(z).multiply(z).divide(2));
            return new AviatorDecimal(part1.multiply(part2).getValue());
        }

        @Override
        public String getName() {
            return "NORMSDIST";
        }
    }

    /**
     * 保留固定位数小数
     */
    public static class roundFixFunction extends AbstractVariadicFunction {

        public roundFixFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.size() != 2) {
                return null;
            } else {
                BigDecimal number = Calc.getBigDecimal(numberList.get(0));
                Integer decimalPlaces = ((Number) numberList.get(1)).intValue();
                // Rounds half up to the given number of places: ROUND_FIX(2.345, 2) gives 2.35,
                // and a negative count rounds left of the point, so ROUND_FIX(1234, -2) gives
                // 1200. The count is taken with intValue, so 2.9 means 2 places.
                return new AviatorDecimal(number.setScale(decimalPlaces, RoundingMode.HALF_UP));
            }
        }

        @Override
        public String getName() {
            return "ROUND_FIX";
        }
    }

    /**
     * 返回指定平均值和标准偏差的正态分布的函数
     */
    public static class normdistFunction extends AbstractVariadicFunction {

        public normdistFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject variadicCall(Map<String, Object> env, AviatorObject... args) {
            List<Object> numberList = expandArgs(env, args);
            if (numberList.size() != 4) {
                return null;
            } else {
                Number x = (Number) numberList.get(0);
                Number mean = (Number) numberList.get(1);
                Number sigma = (Number) numberList.get(2);
                // The fourth value must be a Boolean; any other type throws ClassCastException.
                boolean cumulative = (boolean) numberList.get(3);
                // A non-positive sigma returns null before NormalDistribution is constructed,
                // since that class rejects a standard deviation that is not strictly positive.
                if (sigma.doubleValue() <= 0) {
                    return null;
                }
                // True selects the cumulative probability from commons-math, false the density
                // computed with Calc.
                return cumulative ? cdf(x, mean, sigma) : pdf(x, mean, sigma);
            }
        }

        @Override
        public String getName() {
            return "NORMDIST";
        }
    }

    /**
     * 计算累积分布函数
     *
     * @param x     数值
     * @param mean  指定的平均值
     * @param sigma 指定的标准偏差
     * @return 计算结果
     */
    private static AviatorObject cdf(Number x, Number mean, Number sigma) {
        NormalDistribution normalDistribution = new NormalDistribution(mean.doubleValue(), sigma.doubleValue());
        // For example mean 0, sigma 1 and x = 1.96 give about 0.975.
        double cdfValue = normalDistribution.cumulativeProbability(x.doubleValue());
        return new AviatorDecimal(cdfValue);
    }

    /**
     * 计算概率密度函数
     *
     * @param x     数值
     * @param mean  指定的平均值
     * @param sigma 指定的标准偏差
     * @return 计算结果
     */
    private static AviatorObject pdf(Number x, Number mean, Number sigma) {
        // PDF的计算公式为: (1 / (sqrt(2 * PI) * sigma))  * exp(-((x - mean)^2 / (2 * sigma^2)))
        Calc part1 = new Calc(1).divide(new Calc().sqrt(2 * Math.PI).multiply(sigma));
        // part2 is (x - mean)², part3 is 2σ², and part4 is e raised to -part2/part3; when x equals
        // the mean part4 is 1, so with sigma 1 the result is 1 / sqrt(2π), about 0.3989.
        Calc part2 = new Calc(new Calc(x).sub(mean)).pow(2);
        Calc part3 = new Calc(sigma).pow(2).multiply(2);
        Calc part4 = new Calc(Math.E).pow(new Calc(-1).multiply(part2.divide(part3)));
        return new AviatorDecimal(part1.multiply(part4).getValue());
    }

    /**
     * 返回标准正态分布的反函数
     */
    public static class ProbitFunction extends AbstractFunction {

        public ProbitFunction(AviatorCustomFunction aviatorCustomFunction) {
        }

        @Override
        public AviatorObject call(Map<String, Object> env, AviatorObject arg) {
            // getNumberValue requires a numeric argument.
            Number p = FunctionUtils.getNumberValue(arg, env);

            // 使用逆标准正态分布函数来计算Probit变换
            double pVal = p.doubleValue();
            return new AviatorDecimal(inverseNormalCDF(pVal));
        }

        // 逆标准正态分布函数（使用Erf函数的逆来计算），p越界时截断为±5
        private double inverseNormalCDF(double p) {
            // Probabilities at or beyond 0 and 1 have no finite inverse, so they are clamped to -5
            // and 5.
            if (p <= 0.0) return -5.0;
            if (p >= 1.0) return 5.0;

            // 转换为erf函数的逆操作
            double y = 2.0 * p - 1.0;
            // Uses the identity inverse-Φ(p) = √2 · erf⁻¹(2p − 1): p = 0.5 maps to y = 0 and
            // returns 0, and p = 0.975 gives roughly 1.96.
            return Math.sqrt(2.0) * inverseErf(y);
        }

        // 逆误差函数（a = 0.147 的近似公式）
        private double inverseErf(double y) {
            final double a = 0.147;

            // Closed-form approximation erf⁻¹(y) ≈ sign(y) · sqrt(sqrt(t² − ln(1 − y²)/a) − t),
            // where t = 2/(πa) + ln(1 − y²)/2. Because |y| < 1 here, ln(1 − y²) is finite; at y =
            // 0 it is 0, sqrtTerm equals term and the result is 0.
            double lnTerm = Math.log(1 - y * y);
            double term = 2 / (Math.PI * a) + lnTerm / 2;
            double sqrtTerm = Math.sqrt(term * term - lnTerm / a);

            return Math.signum(y) * Math.sqrt(sqrtTerm - term);
        }

        @Override
        public String getName() {
            return "PROBIT";
        }
    }

}
