/*
 * Holds four values, pValue, sigma, tStatistic and df, set and read through plain accessors with
 * no computation.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

public class MsaLinearBiasPValueResult {
    private BigDecimal pValue;
    private BigDecimal sigma;
    private BigDecimal tStatistic;
    /**
     * Boxed Integer, so df reads null until set, and unboxing it into an int before then throws
     * NullPointerException.
     */
    private Integer df;

    public BigDecimal getPValue() {
        return pValue;
    }

    public void setPValue(BigDecimal pValue) {
        this.pValue = pValue;
    }

    public BigDecimal getSigma() {
        return sigma;
    }

    public void setSigma(BigDecimal sigma) {
        this.sigma = sigma;
    }

    public BigDecimal getTStatistic() {
        return tStatistic;
    }

    public void setTStatistic(BigDecimal tStatistic) {
        this.tStatistic = tStatistic;
    }

    public Integer getDf() {
        return df;
    }

    public void setDf(Integer df) {
        this.df = df;
    }
}
