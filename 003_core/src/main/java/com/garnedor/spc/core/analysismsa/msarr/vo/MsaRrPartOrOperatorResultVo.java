/*
 * Carries what the part or operator analysis page of the gauge repeatability and reproducibility
 * study shows. It holds a chart type string and two lists, one of box plot results and one of
 * single-value results. It is exposed only through plain getters and setters.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

import com.garnedor.spc.core.analysisInstrument.instrumentBoxplot.vo.BoxplotResultVo;

import java.util.List;

/**
 * 量具重复性与再现性 零件/操作者分析页面返回
 */
public class MsaRrPartOrOperatorResultVo {

    /**
     * 图表类型
     */
    private String chartType;
    /**
     * 箱线图
     */
    private List<BoxplotResultVo> boxplot;

    /**
     * 单值结果数据
     */
    private List<MsaRrSingleResultVo> singleResult;

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public List<BoxplotResultVo> getBoxplot() {
        return boxplot;
    }

    public void setBoxplot(List<BoxplotResultVo> boxplot) {
        this.boxplot = boxplot;
    }

    /**
     * Returns the stored list itself rather than a copy, so a caller that adds to it changes this
     * object's contents.
     */
    public List<MsaRrSingleResultVo> getSingleResult() {
        return singleResult;
    }

    public void setSingleResult(List<MsaRrSingleResultVo> singleResult) {
        this.singleResult = singleResult;
    }
}
