/*
 * Holds the result of a binomial-probability analysis as a mutable bean: a scatter series and a
 * fitted-line series, the averages p-bar and n-bar, three summary statistics, and the fitted
 * line's slope and intercept. It has only the implicit no-argument constructor, so each field
 * stays null until its setter runs.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;
import java.util.List;

public class BinomialProbabilityResult {
    /**
     * The setter stores the caller's list reference rather than a copy, so later edits to that
     * list show through getScatterData.
     */
    private List<BinomialPoint> scatterData;

    /**
     * No check ties this list's length to scatterData, so the two series can differ in size.
     */
    private List<BinomialPoint> fitLineData;

    private BigDecimal pBar;         // p-bar (比例的平均值)
    private BigDecimal nBar;         // n-bar (子组容量的平均值)


    // --- 结果统计 ---

    /**
     * p的样本标准差
     */
    private BigDecimal sampleStdDev;
    /**
     * 二项标准差
     */
    private BigDecimal binomialStdDev;

    /**
     * 变差比
     */
    private BigDecimal variationRatio;

    // --- 直线拟合参数 ---

    /**
     * 拟合直线的斜率
     */
    private BigDecimal slope;

    /**
     * 拟合直线的截距
     */
    private BigDecimal intercept;

    // --- Getters and Setters ---

    public List<BinomialPoint> getScatterData() {
        return scatterData;
    }

    public void setScatterData(List<BinomialPoint> scatterData) {
        this.scatterData = scatterData;
    }

    public List<BinomialPoint> getFitLineData() {
        return fitLineData;
    }

    public void setFitLineData(List<BinomialPoint> fitLineData) {
        this.fitLineData = fitLineData;
    }

    /**
     * The accessor names keep the field's lower-case p, giving getpBar and setpBar, and nBar
     * follows the same pattern.
     */
    public BigDecimal getpBar() {
        return pBar;
    }

    public void setpBar(BigDecimal pBar) {
        this.pBar = pBar;
    }

    public BigDecimal getnBar() {
        return nBar;
    }

    public void setnBar(BigDecimal nBar) {
        this.nBar = nBar;
    }

    public BigDecimal getSampleStdDev() {
        return sampleStdDev;
    }

    public void setSampleStdDev(BigDecimal sampleStdDev) {
        this.sampleStdDev = sampleStdDev;
    }

    public BigDecimal getBinomialStdDev() {
        return binomialStdDev;
    }

    public void setBinomialStdDev(BigDecimal binomialStdDev) {
        this.binomialStdDev = binomialStdDev;
    }

    public BigDecimal getVariationRatio() {
        return variationRatio;
    }

    public void setVariationRatio(BigDecimal variationRatio) {
        this.variationRatio = variationRatio;
    }

    public BigDecimal getSlope() { return slope; }
    public void setSlope(BigDecimal slope) { this.slope = slope; }

    public BigDecimal getIntercept() { return intercept; }
    public void setIntercept(BigDecimal intercept) { this.intercept = intercept; }
}
