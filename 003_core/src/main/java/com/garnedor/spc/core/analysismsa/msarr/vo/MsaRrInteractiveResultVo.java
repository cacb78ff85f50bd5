/*
 * Holds one point of the operator-by-part interaction plot in a gauge repeatability and
 * reproducibility study: the operator, the part on the x axis and the mean on the y axis, all as
 * display strings.
 */
package com.garnedor.spc.core.analysismsa.msarr.vo;

/**
 * 量具重复性与再现性 操作者与零件交互作用图结果
 */
public class MsaRrInteractiveResultVo {

    /**
     * 操作者
     */
    private String operatorName;

    /**
     * 零件
     */
    private String xValue;

    /**
     * 均值
     */
    private String yValue;

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public String getxValue() {
        return xValue;
    }

    public void setxValue(String xValue) {
        this.xValue = xValue;
    }

    public String getyValue() {
        return yValue;
    }

    public void setyValue(String yValue) {
        this.yValue = yValue;
    }
}
