/*
 * Pairs one x-axis key of a run chart with the list of points recorded under it, through plain
 * getters and setters that check nothing.
 */
package com.garnedor.spc.core.analysismsa.msarunchart.vo;

import java.util.List;

/**
 * 播放点对应类，表示在X轴上排序的，表示播放点的key（类似3月，4月，5月、5日、6日）以及此key下面有多少次统计
 *
 */
public class RunChartGroup {
    private String xValue;
    private List<RunChartItem> data;

    public String getXValue() {
        return xValue;
    }

    public void setXValue(String xValue) {
        this.xValue = xValue;
    }

    public List<RunChartItem> getData() {
        return data;
    }

    public void setData(List<RunChartItem> data) {
        this.data = data;
    }
}
