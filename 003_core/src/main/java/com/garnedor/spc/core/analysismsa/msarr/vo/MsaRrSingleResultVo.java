/*
 * Holds one x position of the individual-value chart in a gauge repeatability and reproducibility
 * study: the x label, an outer grouping label for a second axis level, the measured values, and
 * their mean, all as strings. Several measurements share one position, which is why yValue is a
 * list and avgValue a single value.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

import java.util.List;

/**
 * 量具重复性与再现性 单值图结果
 */
public class MsaRrSingleResultVo {

    /**
     * x轴值
     */
    private String xValue;

    /**
     * x轴外层分组值
     */
    private String xOutsideValue;

    /**
     * 测量值
     */
    private List<String> yValue;

    /**
     * 均值
     */
    private String avgValue;

    public String getxValue() {
        return xValue;
    }

    public void setxValue(String xValue) {
        this.xValue = xValue;
    }

    public String getxOutsideValue() {
        return xOutsideValue;
    }

    public void setxOutsideValue(String xOutsideValue) {
        this.xOutsideValue = xOutsideValue;
    }

    public List<String> getyValue() {
        return yValue;
    }

    public void setyValue(List<String> yValue) {
        this.yValue = yValue;
    }

    public String getAvgValue() {
        return avgValue;
    }

    public void setAvgValue(String avgValue) {
        this.avgValue = avgValue;
    }
}
