/*
 * Static helpers for pattern rules: limits set k sigmas from the center line, tests for which side
 * of the center a point lies on, and a window average.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.abnormalanalysis.analysis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Objects;

public class AnalysisUtils {



    public static BigDecimal upperBound(BigDecimal cl, BigDecimal sigma, double k) {
        // 处理空值的情况
        if (cl == null || sigma == null) {
            return null;
        }
        // Gives cl + k·sigma, so cl 10, sigma 2 and k 3 give 16, and lowerBound mirrors this to 4.
        return cl.add(sigma.multiply(BigDecimal.valueOf(k)));
    }

    public static BigDecimal lowerBound(BigDecimal cl, BigDecimal sigma, double k) {
        // 处理空值的情况
        if (cl == null || sigma == null) {
            return null;
        }
        return cl.subtract(sigma.multiply(BigDecimal.valueOf(k)));
    }

    // 是否在中心线上方
    public static boolean isAboveCl(AnalysisNode node, BigDecimal cl) {
        Objects.requireNonNull(node, "节点不能为null");
        // A null center line makes both side tests false, so the point then counts as neither
        // above nor below.
        return cl != null && node.getValue().compareTo(cl) > 0;
    }




    // 是否在中心线下方
    public static boolean isBelowCl(AnalysisNode node, BigDecimal cl) {
        Objects.requireNonNull(node, "节点不能为null");
        return cl != null && node.getValue().compareTo(cl) < 0;
    }


    public static BigDecimal calculateWindowMean(List<AnalysisNode> window) {
        if (window.isEmpty()) return BigDecimal.ZERO;

        BigDecimal sum = window.stream()
                .map(AnalysisNode::getValue)
                .reduce(BigDecimal.ZERO, BigDecimal::add);

        // The mean is rounded half-up to six decimals, so values 1, 2, 2 give 1.666667.
        return sum.divide(new BigDecimal(window.size()), 6, RoundingMode.HALF_UP);
    }











}
