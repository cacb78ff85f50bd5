/*
 * Holds a confidence interval as two BigDecimal bounds, set together by the constructor and
 * replaceable one at a time. No method checks that the lower bound is at most the upper bound or
 * that either bound is non-null.
 */
package com.garnedor.spc.formula.api.util.msa.dto;

import java.math.BigDecimal;

/**
 * 置信区间结果（下限、上限）
 */
public class CIResult {

    private BigDecimal lowerBound;
    private BigDecimal upperBound;

    public CIResult(BigDecimal lowerBound, BigDecimal upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    public BigDecimal getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(BigDecimal lowerBound) {
        this.lowerBound = lowerBound;
    }

    public BigDecimal getUpperBound() {
        return upperBound;
    }

    public void setUpperBound(BigDecimal upperBound) {
        this.upperBound = upperBound;
    }
}
