/*
 * Holds one operator's series for the range or Xbar chart of a gauge repeatability and
 * reproducibility study, with parts in xList and plotted values in yList. The setters keep the
 * list references they are given, so later changes by the caller show through.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

import java.util.List;

/**
 * 量具重复性与再现性 R/Xbar图 单个操作者的数据
 */
public class MsaRrRBarChartDataResultVo {

    /**
     * 操作者
     */
    private String operatorName;

    /**
     * 零件列表
     */
    private List<String> xList;

    /**
     * 值列表
     */
    private List<String> yList;

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public List<String> getxList() {
        return xList;
    }

    public void setxList(List<String> xList) {
        this.xList = xList;
    }

    public List<String> getyList() {
        return yList;
    }

    public void setyList(List<String> yList) {
        this.yList = yList;
    }
}
