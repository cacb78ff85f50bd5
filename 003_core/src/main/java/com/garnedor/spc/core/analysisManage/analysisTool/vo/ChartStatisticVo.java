/*
 * Describes one plotted control-chart point: its sequence number, x and y values as strings, an
 * abnormal flag kept as text, and the id of a linked abnormal record.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

/**
 * 控制图统计数值类
 */
public class ChartStatisticVo {

    /**
     * 控制图序号
     */
    private int controlNumber;

    /**
     * x轴控制值
     */
    private String xControl;

    /**
     * y轴控制值
     */
    private String yControl;

    /**
     * 是否异常
     */
    private String isAbnormal;

    /**
     * 异常数据id
     */
    private String abnormalDataId;

    /**
     * controlNumber is a primitive int, so an unset value reads as 0 rather than null.
     */
    public int getControlNumber() {
        return controlNumber;
    }

    public void setControlNumber(int controlNumber) {
        this.controlNumber = controlNumber;
    }

    /**
     * The lowercase x after "get" keeps the derived bean property name as xControl; renaming the
     * method to getXControl would change the name that accessor-based tools derive.
     */
    public String getxControl() {
        return xControl;
    }

    public void setxControl(String xControl) {
        this.xControl = xControl;
    }

    public String getyControl() {
        return yControl;
    }

    public void setyControl(String yControl) {
        this.yControl = yControl;
    }

    public String getIsAbnormal() {
        return isAbnormal;
    }

    public void setIsAbnormal(String isAbnormal) {
        this.isAbnormal = isAbnormal;
    }

    public String getAbnormalDataId() {
        return abnormalDataId;
    }

    public void setAbnormalDataId(String abnormalDataId) {
        this.abnormalDataId = abnormalDataId;
    }
}
