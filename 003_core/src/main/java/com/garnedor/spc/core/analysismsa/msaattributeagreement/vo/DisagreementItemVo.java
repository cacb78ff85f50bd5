/*
 * Holds one row of an appraiser's repeatability disagreement detail in attribute agreement
 * analysis: the standard value, the value it was rated as, how many times, and the share of
 * ratings. Count and percent are kept as strings, ready for display.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

/**
 * 重复性评定人误差明细
 */
public class DisagreementItemVo {

    /**
     * 标准值
     */
    private String from;

    /**
     * 评为的值
     */
    private String to;

    /**
     * 次数
     */
    private String count;

    /**
     * 百分比
     */
    private String percent;

    /**
     * 是否混合评定行
     */
    private Boolean mixed;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }

    /**
     * Returns the boxed flag as stored, so it is null until setMixed is called.
     */
    public Boolean getMixed() {
        return mixed;
    }

    public void setMixed(Boolean mixed) {
        this.mixed = mixed;
    }
}
