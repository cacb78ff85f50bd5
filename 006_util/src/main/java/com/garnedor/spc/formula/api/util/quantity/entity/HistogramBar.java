/*
 * Describes one histogram bar as an interval start, an interval end and a count of values falling
 * in it, with a getter and setter for each.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;

/**
 * 用于表示直方图数据。
 */
public class HistogramBar {
    private BigDecimal intervalStart; // 区间起点
    private BigDecimal intervalEnd;   // 区间终点
    private long frequency;       // 区间内的频数

    /**
     * Stores the three values as given, with no check that the start lies below the end or that
     * the frequency is non-negative.
     */
    public HistogramBar(BigDecimal  currentStart, BigDecimal  currentEnd, long frequency) {
        this.intervalStart = currentStart;
        this.intervalEnd = currentEnd;
        this.frequency = frequency;
    }

    public BigDecimal  getIntervalStart() {
        return intervalStart;
    }

    public void setIntervalStart(BigDecimal  intervalStart) {
        this.intervalStart = intervalStart;
    }

    public BigDecimal  getIntervalEnd() {
        return intervalEnd;
    }

    public void setIntervalEnd(BigDecimal  intervalEnd) {
        this.intervalEnd = intervalEnd;
    }

    public long getFrequency() {
        return frequency;
    }

    public void setFrequency(long frequency) {
        this.frequency = frequency;
    }
}
