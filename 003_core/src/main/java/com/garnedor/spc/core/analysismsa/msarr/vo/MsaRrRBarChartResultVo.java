/*
 * Describes one control chart of a gauge repeatability and reproducibility study: the chart type
 * code, the center line and upper and lower control limits as strings, and one data series per
 * operator. Because the limits sit on the chart rather than on each series, one set of lines
 * applies to every operator in chartDataList.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

import java.util.List;

/**
 * 量具重复性与再现性 R/S图、Xbar图结果
 */
public class MsaRrRBarChartResultVo {

    /**
     * 图表类型 (2: 极差图, 3: 标准差图)
     */
    private String type;

    /**
     * 中心线
     */
    private String cl;

    /**
     * 上控制限
     */
    private String ucl;

    /**
     * 下控制限
     */
    private String lcl;

    /**
     * 按操作者的图表数据
     */
    private List<MsaRrRBarChartDataResultVo> chartDataList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getUcl() {
        return ucl;
    }

    public void setUcl(String ucl) {
        this.ucl = ucl;
    }

    public String getLcl() {
        return lcl;
    }

    public void setLcl(String lcl) {
        this.lcl = lcl;
    }

    /**
     * Returns the stored list reference itself, or null when it was never set.
     */
    public List<MsaRrRBarChartDataResultVo> getChartDataList() {
        return chartDataList;
    }

    public void setChartDataList(List<MsaRrRBarChartDataResultVo> chartDataList) {
        this.chartDataList = chartDataList;
    }
}
