/*
 * Stores four parallel number lists for a bias chart: the x and y values of a regression fit and
 * the upper and lower confidence bounds. It only holds and returns them, and the NON_NULL rule
 * drops any list left null from JSON output.
 */
package com.garnedor.spc.core.analysismsa.msalinear.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 * 偏倚分析图的散点信息
 * </p>
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BiasLineVo {

    /**
     * 回归分析拟合的参数x
     */
    private List<BigDecimal> xRegression;

    /**
     * 回归分析拟合的参数y
     */
    private List<BigDecimal> yRegression;

    /**
     * 置信区间上限
     */
    private List<BigDecimal> confidenceUp;

    /**
     * 置信区间下限
     */
    private List<BigDecimal> confidenceDown;

    /**
     * The lowercase x after get makes Jackson derive the property name xRegression, matching the
     * field; spelled getXRegression it would yield xregression instead.
     */
    public List<BigDecimal> getxRegression() {
        return xRegression;
    }

    public void setxRegression(List<BigDecimal> xRegression) {
        this.xRegression = xRegression;
    }

    public List<BigDecimal> getyRegression() {
        return yRegression;
    }

    public void setyRegression(List<BigDecimal> yRegression) {
        this.yRegression = yRegression;
    }

    public List<BigDecimal> getConfidenceUp() {
        return confidenceUp;
    }

    public void setConfidenceUp(List<BigDecimal> confidenceUp) {
        this.confidenceUp = confidenceUp;
    }

    public List<BigDecimal> getConfidenceDown() {
        return confidenceDown;
    }

    public void setConfidenceDown(List<BigDecimal> confidenceDown) {
        this.confidenceDown = confidenceDown;
    }
}
