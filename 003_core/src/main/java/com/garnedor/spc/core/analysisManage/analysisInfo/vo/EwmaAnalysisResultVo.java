/*
 * Holds the result of an EWMA analysis: an EWMA R value as a BigDecimal, one ControlData object
 * and the list of abnormal points. It has plain accessors and does no calculation.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;

import java.math.BigDecimal;
import java.util.List;

public class EwmaAnalysisResultVo {

    /**
     * EWMA的R值
     */
    private BigDecimal ewmaR;

    /**
     * 控制图数据
     */
    private ControlData controlData;
    /**
     * 异常点数据
     */
    private List<AbnormalData> abnormalDataList;

    /**
     * The BigDecimal keeps the scale it was given and stays null until set.
     */
    public BigDecimal getEwmaR() {
        return ewmaR;
    }

    public void setEwmaR(BigDecimal ewmaR) {
        this.ewmaR = ewmaR;
    }

    /**
     * A single ControlData here, whereas AnalysisResultVO keeps a list of them.
     */
    public ControlData getControlData() {
        return controlData;
    }

    public void setControlData(ControlData controlData) {
        this.controlData = controlData;
    }

    public List<AbnormalData> getAbnormalDataList() {
        return abnormalDataList;
    }

    public void setAbnormalDataList(List<AbnormalData> abnormalDataList) {
        this.abnormalDataList = abnormalDataList;
    }
}
