/*
 * Carries one appraiser's entry in the summary of mismatches against the standard: who the
 * appraiser is, the number of mismatches as a number, and the percentage already formatted as
 * text.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

/**
 * 与标准不匹配总结 评价人明细
 */
public class MisMatchCategoryVo {

    /**
     * 评价人
     */
    private String appraiser;

    /**
     * 不匹配次数
     */
    private Integer count;

    /**
     * 百分比
     */
    private String percent;

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    /**
     * Boxed Integer, so it is null until a count is set.
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getPercent() {
        return percent;
    }

    public void setPercent(String percent) {
        this.percent = percent;
    }
}
