/*
 * Turns two equal-length integer lists into a list of per-position ratios, each converted and
 * rounded through Calc to the requested number of decimals.
 */
package com.garnedor.spc.formula.api.util.counting;

import com.garnedor.spc.formula.api.util.aviator.Calc;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CountingCommonUtil {

    private CountingCommonUtil() {
        // UTILITY CLASS
    }

    /**
     * 按分子/分母逐项计算比例
     */
    public static List<BigDecimal> calculateRatioList(List<Integer> numeratorList, List<Integer> denominatorList, int decimalNum) {
        if (numeratorList == null || denominatorList == null) {
            return new ArrayList<>();
        }
        if (numeratorList.size() != denominatorList.size()) {
            throw new IllegalArgumentException("numeratorList and denominatorList size must be equal");
        }
        List<BigDecimal> ratioList = new ArrayList<>(numeratorList.size());
        for (int i = 0; i < numeratorList.size(); i++) {
            // The cast makes the division floating-point, so 1 over 4 gives 0.25 instead of
            // integer 0; null lists give an empty list, unequal sizes throw.
            ratioList.add(Calc.tidyDecimal(Calc.getBigDecimal((double) numeratorList.get(i) / denominatorList.get(i)), decimalNum, true));
        }
        return ratioList;
    }

}
