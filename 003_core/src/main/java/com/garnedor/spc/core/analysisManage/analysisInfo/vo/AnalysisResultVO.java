/*
 * Bundles the outputs of one analysis run into a single object. These are a control chart view,
 * control data rows, a normality test, process capability, box plot entries, abnormal points and a
 * binomial probability result. Each part is an independent field with a getter and setter. Nothing
 * here computes or checks them, so any part left unset stays null.
 */
package com.garnedor.spc.core.analysisManage.analysisInfo.vo;

import com.garnedor.spc.core.analysisManage.analysisInfo.model.AbnormalData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.BinomialProbability;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.Boxplot;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ControlData;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.NormalTest;
import com.garnedor.spc.core.analysisManage.analysisInfo.model.ProcessCapability;
import com.garnedor.spc.core.analysisManage.analysisTool.vo.ControlChartDataVO;

import java.util.List;

/**
 * Fields have no access modifier, so classes in this package can read or write them directly
 * without going through the accessors.
 */
public class AnalysisResultVO {

    // 控制图
    ControlChartDataVO controlChartDataVO;

    // 控制数据
    List<ControlData> controlData;

    // 正态检验
    NormalTest normalTest;

    // 过程能力
    ProcessCapability processCapability;

    // 箱线图
    List<Boxplot> boxplotList;

    // 异常数据
    List<AbnormalData> abnormalData;

    // 二项概率
    BinomialProbability binomialProbability;

    public ControlChartDataVO getControlChartDataVO() {
        return controlChartDataVO;
    }

    public void setControlChartDataVO(ControlChartDataVO controlChartDataVO) {
        this.controlChartDataVO = controlChartDataVO;
    }

    /**
     * List-valued parts are stored and returned as the references given, not as copies.
     */
    public List<ControlData> getControlData() {
        return controlData;
    }

    public void setControlData(List<ControlData> controlData) {
        this.controlData = controlData;
    }

    /**
     * Normality test, process capability and binomial probability are single objects, unlike
     * controlData, boxplotList and abnormalData.
     */
    public NormalTest getNormalTest() {
        return normalTest;
    }

    public void setNormalTest(NormalTest normalTest) {
        this.normalTest = normalTest;
    }

    public ProcessCapability getProcessCapability() {
        return processCapability;
    }

    public void setProcessCapability(ProcessCapability processCapability) {
        this.processCapability = processCapability;
    }

    public List<Boxplot> getBoxplotList() {
        return boxplotList;
    }

    public void setBoxplotList(List<Boxplot> boxplotList) {
        this.boxplotList = boxplotList;
    }

    public List<AbnormalData> getAbnormalData() {
        return abnormalData;
    }

    public void setAbnormalData(List<AbnormalData> abnormalData) {
        this.abnormalData = abnormalData;
    }

    public BinomialProbability getBinomialProbability() {
        return binomialProbability;
    }

    public void setBinomialProbability(BinomialProbability binomialProbability) {
        this.binomialProbability = binomialProbability;
    }
}
