/*
 * Holds two parallel lists, x values and y values, for one line series; the constructor and
 * setters store the given lists themselves, and nothing checks that the sizes match.
 */
package com.garnedor.spc.core.common.vo;

import java.util.List;

public class XYLineSeriesData<X, Y> {
    private List<X> xValues;

    private List<Y> yValues;

    public XYLineSeriesData() {
    }

    public XYLineSeriesData(List<X> xValues, List<Y> yValues) {
        this.xValues = xValues;
        this.yValues = yValues;
    }

    public List<X> getXValues() {
        return xValues;
    }

    public void setXValues(List<X> xValues) {
        this.xValues = xValues;
    }

    public List<Y> getYValues() {
        return yValues;
    }

    public void setYValues(List<Y> yValues) {
        this.yValues = yValues;
    }
}
