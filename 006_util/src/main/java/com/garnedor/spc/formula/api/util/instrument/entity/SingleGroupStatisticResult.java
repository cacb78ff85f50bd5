/*
 * Holds one group's summary statistics: its mean, sample standard deviation, standard error and
 * the lower and upper bounds of its confidence interval. The class only stores these values and
 * computes none of them, so they agree with each other only if the caller fills them from one
 * calculation. Setters return the instance for chaining, and a field that is never set stays null.
 */
package com.garnedor.spc.formula.api.util.instrument.entity;

import java.math.BigDecimal;

/**
 * 单组均值统计核心数据封装类，用于存储单组数据的均值、标准差、标准误差及置信区间等计算结果
 */
public class SingleGroupStatisticResult {

    /** 组内均值 */
    private BigDecimal mean;

    /** 组内样本标准差 */
    private BigDecimal sampleStdDev;

    /** 组内标准误差 */
    private BigDecimal standardError;

    /** 单组置信区间下限 */
    private BigDecimal confidenceLow;

    /** 单组置信区间上限 */
    private BigDecimal confidenceUp;

    public BigDecimal getMean() {
        return mean;
    }

    public SingleGroupStatisticResult setMean(BigDecimal mean) {
        this.mean = mean;
        return this;
    }

    public BigDecimal getSampleStdDev() {
        return sampleStdDev;
    }

    public SingleGroupStatisticResult setSampleStdDev(BigDecimal sampleStdDev) {
        this.sampleStdDev = sampleStdDev;
        return this;
    }

    public BigDecimal getStandardError() {
        return standardError;
    }

    public SingleGroupStatisticResult setStandardError(BigDecimal standardError) {
        this.standardError = standardError;
        return this;
    }

    public BigDecimal getConfidenceLow() {
        return confidenceLow;
    }

    /**
     * Nothing checks that the lower bound is at or below the upper bound; each bound is stored as
     * given.
     */
    public SingleGroupStatisticResult setConfidenceLow(BigDecimal confidenceLow) {
        this.confidenceLow = confidenceLow;
        return this;
    }

    public BigDecimal getConfidenceUp() {
        return confidenceUp;
    }

    public SingleGroupStatisticResult setConfidenceUp(BigDecimal confidenceUp) {
        this.confidenceUp = confidenceUp;
        return this;
    }
}
