/*
 * Holds y values and inner x labels as string lists, plus an average and upper and lower
 * confidence bounds as strings. create() and the setters each return the instance, so a caller can
 * build one in a single chained expression.
 */
package com.garnedor.spc.core.analysisInstrument.singlechart.vo;

import java.util.List;

/**
 * 单组结果
 */
public class SingleResultVO {

    /**
     * All values are held as text, so any rounding or number formatting has already been applied
     * before they are set here.
     */
    private List<String> yValue;

    private List<String> xInsideValue;

    private String avgValue;

    private String confidenceUp;

    private String confidenceLow;

    /**
     * Same as new SingleResultVO(). It lets a chain start as
     * create().setYValue(ys).setAvgValue(avg).
     */
    public static SingleResultVO create() {
        return new SingleResultVO();
    }
    public List<String> getYValue() {
        return yValue;
    }

    public SingleResultVO setYValue(List<String> yValue) {
        this.yValue = yValue;
        return this;
    }

    public List<String> getXInsideValue() {
        return xInsideValue;
    }

    public SingleResultVO setXInsideValue(List<String> xInsideValue) {
        this.xInsideValue = xInsideValue;
        return this;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public SingleResultVO setAvgValue(String avgValue) {
        this.avgValue = avgValue;
        return this;
    }

    public String getConfidenceUp() {
        return confidenceUp;
    }

    public SingleResultVO setConfidenceUp(String confidenceUp) {
        this.confidenceUp = confidenceUp;
        return this;
    }

    public String getConfidenceLow() {
        return confidenceLow;
    }

    public SingleResultVO setConfidenceLow(String confidenceLow) {
        this.confidenceLow = confidenceLow;
        return this;
    }
}
