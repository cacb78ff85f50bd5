package com.garnedor.spc.formula.api.util.common;

import com.garnedor.spc.formula.api.util.aviator.AviatorKit;
import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * All for Common Methods
 */
public class CommonUtil {

    private static final BigDecimal TWO = BigDecimal.valueOf(2);

    /**
     * Calculate the average value of BigDecimal data list
     * @param dataList The list of BigDecimal data to be averaged.
     * @return The average value as a BigDecimal, or zero if the list is null or empty.
     */
    public static BigDecimal getAverage(List<BigDecimal> dataList) {
        // A null or empty list averages to zero rather than throwing, unlike getMax and getMin.
        if (dataList == null || dataList.isEmpty()) {
            return BigDecimal.ZERO;
        }
        BigDecimal sum = dataList.stream()
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // DECIMAL128 keeps non-terminating quotients from throwing ArithmeticException; for
        // example, 1 / 3 yields 34 significant digits.
        return sum.divide(new BigDecimal(dataList.size()), MathContext.DECIMAL128);
    }

    /**
     * Get the maximum value of BigDecimal data list.
     * @param dataList The list of BigDecimal data.
     * @return The maximum value as a BigDecimal.
     * @throws RuntimeException If the data list is invalid.
     */
    public static BigDecimal getMax(List<BigDecimal> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            throw new RuntimeException("Data list cannot be empty for max calculation.");
        }
        return dataList.stream().max(BigDecimal::compareTo).orElseThrow(() -> new NoSuchElementException("No max value found in non-empty list"));
    }

    /**
     * Get the minimum value of BigDecimal data list.
     * @param dataList The list of BigDecimal data.
     * @return The minimum value as a BigDecimal.
     * @throws RuntimeException If the data list is invalid.
     */
    public static BigDecimal getMin(List<BigDecimal> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            throw new RuntimeException("Data list cannot be empty for min calculation.");
        }
        return dataList.stream().min(BigDecimal::compareTo).orElseThrow(() -> new NoSuchElementException("No min value found in non-empty list"));
    }

    /**
     * Use Aviator to quickly implement STDEV
     */
    public static Number getStdev(List<BigDecimal> rangeList) {
        return AviatorKit.execute("STDEV(arg)", new HashMap<String, Object>() {{
            put("arg", rangeList);
        }});
    }

    /**
     * Calculate sample standard deviation.
     * @param dataList The data list.
     * @param mean The mean of the data list.
     * @return The sample standard deviation.
     */
    public static BigDecimal calculateSampleStandardDeviation(List<BigDecimal> dataList, BigDecimal mean) {
        // Fewer than two values give zero, because the n - 1 divisor needs at least two.
        if (dataList == null || dataList.size() < 2) {
            return BigDecimal.ZERO;
        }

        // The variance is summed in double, so the result has double precision, not DECIMAL128;
        // for example, 2, 4, 6 with mean 4 give (4 + 0 + 4) / 2 = 4, so the deviation is 2.
        double variance = dataList.stream()
                .mapToDouble(x -> Math.pow(x.subtract(mean).doubleValue(), 2))
                .sum() / (dataList.size() - 1);

        return Calc.getBigDecimal(Math.sqrt(variance));
    }

    /**
     * Use Aviator to quickly implement NORMDIST
     */
    public static Number getNormdist(Number x, Number mean, Number sigma, boolean cumulative) {
        return AviatorKit.execute("NORMDIST(x,mean,sigma,cumulative)", new HashMap<String, Object>() {{
            put("x", x);
            put("mean", mean);
            put("sigma", sigma);
            put("cumulative", cumulative);
        }});
    }

    /**
     * Calculate the range of a BigDecimal data list.
     * @param batch The data list.
     * @return The range as a BigDecimal.
     * @throws RuntimeException If the data list is invalid.
     */
    public static BigDecimal getRange(List<BigDecimal> batch) {
        if (batch == null || batch.isEmpty()) {
            throw new RuntimeException("Data list cannot be empty for range calculation.");
        }
        // A single value has range zero.
        if (batch.size() == 1) {
            return BigDecimal.ZERO;
        }
        return getMax(batch).subtract(getMin(batch));
    }

    /**
     * Sum all elements in a BigDecimal data list.
     */
    public static BigDecimal getSum(List<BigDecimal> batch) {
        if (batch == null || batch.isEmpty()) {
            return BigDecimal.ZERO;
        }
        // Null elements are skipped and add nothing.
        return batch.stream().filter(Objects::nonNull).reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Get the absolute value of a BigDecimal number.
     */
    public static BigDecimal getAbs(BigDecimal value) {
        return value.abs();
    }

    /**
     * Calculate the square root of a BigDecimal number using newton's method.
     * @param value The number to find the square root of.
     * @return The square root as a BigDecimal, with DECIMAL128 precision.
     */
    public static BigDecimal getSqrt(BigDecimal value) {
        if (value.compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("Square root is undefined for negative numbers.");
        }

        return sqrt(value, MathContext.DECIMAL128);
    }

    /**
     * Clean raw data by filtering out null, infinite and NaN values.
     * @param rawData The raw data
     */
    public static List<BigDecimal> cleanRawData(List<BigDecimal> rawData) {
        if (rawData == null || rawData.isEmpty()) {
            return new ArrayList<>();
        }
        return rawData.stream()
                .filter(Objects::nonNull)
                .filter(bd -> {
                    // BigDecimal has no NaN or infinity, so this drops only values whose magnitude
                    // exceeds double range, since doubleValue turns them into infinity.
                    double val = bd.doubleValue();
                    return !Double.isInfinite(val) && !Double.isNaN(val);
                })
                .collect(Collectors.toList());
    }

    /**
     * Get Chart Stdev
     */
    public static BigDecimal calculateChartStdev(BigDecimal ucl, BigDecimal lcl, BigDecimal cl) {
        // Sigma is one third of the distance from the center line to a control limit; for example,
        // UCL 13 and CL 10 give 1. UCL takes priority, and LCL is used only when it lies below CL.
        if (cl == null) {
            return BigDecimal.ZERO;
        }
        if (ucl != null) {
            return ucl.subtract(cl).divide(new BigDecimal("3"), MathContext.DECIMAL128);
        } else if (lcl != null && cl.compareTo(lcl) > 0) {
            return cl.subtract(lcl).divide(new BigDecimal("3"), MathContext.DECIMAL128);
        }
        return BigDecimal.ZERO;
    }

    /**
     * Calculates square root using the Babylonian method (Heron's method).
     * Optimized with initial guess acceleration and convergence check.
     */
    public static BigDecimal sqrt(BigDecimal value, MathContext mc) {
        if (value.compareTo(BigDecimal.ZERO) < 0) {
            throw new RuntimeException("Cannot compute square root of a negative number: " + value);
        }
        // Zero and one are their own roots, and zero must return here because each step divides by
        // the current guess.
        if (value.compareTo(BigDecimal.ZERO) == 0 || value.compareTo(BigDecimal.ONE) == 0) {
            return value.round(mc);
        }

        // Initial guess using double arithmetic for acceleration
        BigDecimal initialGuess;
        double d = value.doubleValue(); // 这里可能出现溢出，导致得到无穷大
        // A finite positive double root is a close start, so few passes are needed; the value / 2
        // fallback is still positive, so the iteration still runs.
        if (Double.isFinite(d) && d > 0) {
            initialGuess = BigDecimal.valueOf(Math.sqrt(d)).round(mc);
        } else {
            // Fallback if double conversion fails (e.g., too large/small)
            initialGuess = value.divide(TWO, mc); // Simple initial guess
        }

        BigDecimal last = initialGuess;
        BigDecimal next;

        // A reasonable maximum number of iterations
        int maxIterations = 100;
        int iteration = 0;

        while (true) {
            // Newton step: next = (last + value / last) / 2; for example, value 2 and last 1.5
            // give (1.5 + 1.3333) / 2 = 1.41667.
            next = last.add(value.divide(last, mc)).divide(TWO, mc);
            // Convergence condition: if the new value is the same as the old, it has converged.
            if (next.compareTo(last) == 0) {
                break;
            }
            last = next;
            iteration++;
            if (iteration >= maxIterations) {
                // Break if max iterations reached to prevent infinite loops in edge cases
                break;
            }
        }
        return next.round(mc);
    }

    /**
     * Calculate Overall Sigma for all data out of subgroups
     * @param allData has been deleted the abnormal data.
     */
    public static BigDecimal calculateOverallSigma(List<BigDecimal> allData) {
        // Needs a non-null list of at least two non-null values, since the variance divides by n -
        // 1.
        BigDecimal grandMean = getAverage(allData); // Overall mean of all individual data values
        BigDecimal totalCount = new BigDecimal(allData.size());

        BigDecimal sumOfSquares = allData.stream()
                .map(x -> x.subtract(grandMean))
                .map(diff -> diff.multiply(diff))
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // Sample variance: sumOfSquares / (totalCount - 1)
        BigDecimal variance = sumOfSquares.divide(totalCount.subtract(BigDecimal.ONE), MathContext.DECIMAL128);

        // Overall Sigma is the square root of the overall variance
        return sqrt(variance, MathContext.DECIMAL128);
    }

    /**
     * LCL Constrain
     */
    public static BigDecimal constrainLCL(BigDecimal lcl, BigDecimal lsl) {
        if (lcl == null) return null;
        // The zero floor is checked first, so a negative LCL returns zero even when LSL is higher;
        // otherwise, an LCL at or below LSL becomes LSL, for example lcl 1 and lsl 2 give 2.
        if (lcl.compareTo(BigDecimal.ZERO) < 0) return BigDecimal.ZERO;
        if (lsl != null && lcl.compareTo(lsl) <= 0) return lsl;
        return lcl;
    }

    /**
     * UCL Constrain
     */
    public static BigDecimal constrainUCL(BigDecimal ucl, BigDecimal usl) {
        if (ucl == null) return null;
        // A UCL at or above USL is replaced by USL; a null USL leaves UCL unchanged.
        if (usl != null && ucl.compareTo(usl) >= 0) return usl;
        return ucl;
    }

}
