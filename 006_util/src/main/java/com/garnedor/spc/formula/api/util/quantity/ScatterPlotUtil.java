/*
 * Fits a least-squares polynomial of degree one to three through paired x and y values and
 * packages the fit for a scatter plot. The public method builds the normal equations from powers
 * of each x and solves them with pivoted Gaussian elimination. It then samples the fitted curve at
 * evenly spaced x values across the data and scores the fit with R². All arithmetic uses the
 * shared MC context, and one evaluation helper serves both the curve and the residuals.
 */
package com.garnedor.spc.formula.api.util.quantity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName ScatterPlotUtil
 * @Description 散点图计算工具类
 */
public class ScatterPlotUtil {

    /**
     * parseDegree compares only "2" and "3"; any other string, this one and null included, gives a
     * linear fit.
     */
    public static final String REGRESSION_LINEAR = "1";   // 线性回归（配置值）
    public static final String REGRESSION_QUADRATIC = "2"; // 2次回归（配置值）
    public static final String REGRESSION_CUBIC = "3";    // 3次回归（配置值）

    /**
     * MC keeps 34 significant digits, not decimal places: the normal-equation sums hold x up to
     * the sixth power, and for x in the thousands (such as calendar years) fewer digits lose the
     * low-order part that the fit rests on.
     */
    private static final int SCALE = 34;
    private static final MathContext MC = new MathContext(SCALE, RoundingMode.HALF_UP);

    /**
     * 计算多项式回归，支持线性/2次/3次回归。
     * 返回内容包括：系数列表、回归线坐标、R²。
     *
     * @param xList          X轴数据列表
     * @param yList          Y轴数据列表
     * @param regressionType 回归类型（"1"=线性，"2"=2次，"3"=3次）
     * @return                回归结果，包含系数、曲线坐标和R²
     */
    public static Map<String, Object> calculatePolynomialRegression(
            List<BigDecimal> xList,
            List<BigDecimal> yList,
            String regressionType) {

        Map<String, Object> result = new HashMap<>();

        int degree = parseDegree(regressionType);
        // Pairs are matched by index up to the shorter list, so extra trailing values in either
        // list stay out of the fit.
        int n      = Math.min(xList.size(), yList.size());

        // Too few points to fix degree + 1 coefficients; this early result holds empty lists and
        // no "rSq" entry at all.
        if (n < degree + 1) {
            result.put("coefficients",     new ArrayList<>());
            result.put("regressionPoints", new ArrayList<>());
            return result;
        }

        int              size      = degree + 1;
        // Row i, column j of the left block ends up as Σ x^(i+j), and the last column as Σ x^i·y;
        // for points (0,1), (1,3), (2,5) and a linear fit that gives the rows [3 3 | 9] and [3 5 |
        // 13].
        BigDecimal[][]   augmented = new BigDecimal[size][size + 1];

        for (int i = 0; i < size; i++) {
            for (int j = 0; j <= size; j++) {
                augmented[i][j] = BigDecimal.ZERO;
            }
        }

        for (int i = 0; i < n; i++) {
            BigDecimal x = xList.get(i);
            BigDecimal y = yList.get(i);

            // 预计算 x 的所有幂次
            BigDecimal[] xPow = new BigDecimal[2 * degree + 1];
            xPow[0] = BigDecimal.ONE;
            for (int p = 1; p <= 2 * degree; p++) {
                xPow[p] = xPow[p - 1].multiply(x, MC);
            }

            // 填充正规方程矩阵 A^T*A 和 A^T*Y
            for (int row = 0; row < size; row++) {
                for (int col = 0; col < size; col++) {
                    augmented[row][col] = augmented[row][col].add(xPow[row + col], MC);
                }
                augmented[row][size] = augmented[row][size].add(xPow[row].multiply(y, MC), MC);
            }
        }

        // Coefficients come back lowest power first; the example above solves to 1 and 2, that is
        // y = 1 + 2x.
        BigDecimal[] coefficients = gaussianElimination(augmented, size);

        // x 数据范围，用于生成平滑的回归曲线
        BigDecimal minX  = xList.stream().min(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal maxX  = xList.stream().max(BigDecimal::compareTo).orElse(BigDecimal.ZERO);
        BigDecimal range = maxX.subtract(minX, MC);

        List<Map<String, BigDecimal>> regressionPoints = new ArrayList<>();
        int pointCount = 100;

        // The loop runs pointCount + 1 times so that both ends are included: 101 points, which for
        // x from 0 to 2 means a step of 0.02.
        for (int i = 0; i <= pointCount; i++) {
            BigDecimal x;
            if (pointCount == 0) {
                x = minX;
            } else {
                // x = minX + range * i / pointCount
                x = minX.add(
                        range.multiply(new BigDecimal(i), MC).divide(new BigDecimal(pointCount), MC),
                        MC);
            }

            BigDecimal y = evaluatePolynomial(coefficients, x);

            Map<String, BigDecimal> point = new HashMap<>();
            point.put("x", x);
            point.put("y", y);
            regressionPoints.add(point);
        }

        // Y 均值
        BigDecimal meanY = BigDecimal.ZERO;
        for (int i = 0; i < n; i++) {
            meanY = meanY.add(yList.get(i), MC);
        }
        // n is at least degree + 1 at this point, so the division never has a zero divisor.
        meanY = meanY.divide(new BigDecimal(n), MC);

        // R² = 1 - SS_res / SS_tot
        BigDecimal ssRes = BigDecimal.ZERO;
        BigDecimal ssTot = BigDecimal.ZERO;
        for (int i = 0; i < n; i++) {
            BigDecimal yPred = evaluatePolynomial(coefficients, xList.get(i));
            BigDecimal resid = yList.get(i).subtract(yPred, MC);
            ssRes = ssRes.add(resid.multiply(resid, MC), MC);
            BigDecimal diff = yList.get(i).subtract(meanY, MC);
            ssTot = ssTot.add(diff.multiply(diff, MC), MC);
        }

        BigDecimal rSq;
        // When all y values are equal, ssTot is zero and R² is reported as zero instead of
        // dividing; for the example line, ssRes is 0 and ssTot is 8, giving R² = 1.
        if (ssTot.compareTo(BigDecimal.ZERO) == 0) {
            rSq = BigDecimal.ZERO;
        } else {
            rSq = BigDecimal.ONE.subtract(ssRes.divide(ssTot, MC), MC);
        }

        // The coefficients are stored as a BigDecimal array, while the curve is a list of maps
        // keyed "x" and "y".
        result.put("coefficients",     coefficients);
        result.put("regressionPoints", regressionPoints);
        result.put("rSq",              rSq);
        return result;
    }

    // ==================== 辅助方法 ====================

    /**
     * 将回归类型字符串解析为多项式阶数。
     *
     * @param regressionType 回归类型（"1"=线性，"2"=2次，"3"=3次）
     * @return                多项式阶数
     */
    private static int parseDegree(String regressionType) {
        if (REGRESSION_QUADRATIC.equals(regressionType)) return 2;
        if (REGRESSION_CUBIC.equals(regressionType))     return 3;
        return 1; // 默认线性
    }

    /**
     * 高斯消元法解线性方程组（就地修改增广矩阵）。
     *
     * @param augmented (n x (n+1)) 增广矩阵 [A|b]
     * @param n          未知数个数
     * @return            解向量，奇异矩阵时返回零向量
     */
    private static BigDecimal[] gaussianElimination(BigDecimal[][] augmented, int n) {
        // Each column takes the largest remaining absolute entry as its pivot; on a tie, the
        // strict comparison keeps the current row.
        for (int col = 0; col < n; col++) {
            // 列主元：选择当前列绝对值最大的行
            int     maxRow = col;
            BigDecimal maxVal = augmented[col][col].abs();
            for (int row = col + 1; row < n; row++) {
                BigDecimal val = augmented[row][col].abs();
                if (val.compareTo(maxVal) > 0) {
                    maxVal = val;
                    maxRow = row;
                }
            }

            if (maxRow != col) {
                BigDecimal[] temp = augmented[col];
                augmented[col]    = augmented[maxRow];
                augmented[maxRow] = temp;
            }

            // A pivot this small means the columns are dependent. For example, in a linear fit
            // where every x is 2, the rows [3 6] and [6 12] are swapped and elimination leaves 0
            // as the second pivot, so all coefficients come back zero and the curve lies flat on y
            // = 0.
            if (augmented[col][col].abs().compareTo(new BigDecimal("1E-10")) < 0) {
                // 矩阵奇异
                BigDecimal[] zeroSolution = new BigDecimal[n];
                Arrays.fill(zeroSolution, BigDecimal.ZERO);
                return zeroSolution;
            }

            // 消去下方行的当前列
            for (int row = col + 1; row < n; row++) {
                // Only the rows below the pivot are updated, and only from column col onward,
                // since the entries to the left are already zero.
                BigDecimal factor = augmented[row][col].divide(augmented[col][col], MC);
                for (int j = col; j <= n; j++) {
                    augmented[row][j] = augmented[row][j].subtract(
                            augmented[col][j].multiply(factor, MC), MC);
                }
            }
        }

        // 回代求解
        BigDecimal[] solution = new BigDecimal[n];
        // Back-substitution starts at the last row and uses the coefficients already solved for
        // the higher powers; every pivot here is nonzero because small ones returned earlier.
        for (int i = n - 1; i >= 0; i--) {
            BigDecimal sum = augmented[i][n];
            for (int j = i + 1; j < n; j++) {
                sum = sum.subtract(augmented[i][j].multiply(solution[j], MC), MC);
            }
            solution[i] = sum.divide(augmented[i][i], MC);
        }

        return solution;
    }

    /**
     * 在给定 x 处求多项式的值。
     *
     * @param coefficients 多项式系数，从最低次幂开始
     * @param x             求值点
     * @return               P(x) = c0 + c1*x + c2*x^2 + ...
     */
    private static BigDecimal evaluatePolynomial(BigDecimal[] coefficients, BigDecimal x) {
        BigDecimal result = BigDecimal.ZERO;
        BigDecimal xPow   = BigDecimal.ONE;
        // The power of x grows by one multiplication per term, matching the lowest-first order of
        // the array.
        for (BigDecimal coeff : coefficients) {
            result = result.add(coeff.multiply(xPow, MC), MC);
            xPow   = xPow.multiply(x, MC);
        }
        return result;
    }
}
