/*
 * Holds one analysis's control-chart figures as strings, except the batch count and the two
 * spec-limit counts. It has plain accessors and no checks. XMedRChartStrategy fills it in
 * processAnalysisForXMedR and reads the limits back in generateControlData; batchCount defaults to
 * 0 and every other field stays null until set.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

/**
 * 控制图关键数据
 */
public class ControlChartDataVO {
    /**
     * XMedRChartStrategy writes the median chart's UCL, LCL and CL here as plain decimal strings;
     * a user-given value arrives in its plain form.
     */
    private String ucl;
    private String lcl;
    private String cl;
    /**
     * Range-chart UCL, LCL and CL, written the same way as the three fields above.
     */
    private String rucl;
    private String rlcl;
    private String rcl;
    private String sucl;
    private String slcl;
    private String scl;
    /**
     * XMedRChartStrategy sets only sigmaXMed and sigmaR of these sigma fields; any field a
     * strategy leaves unset stays null.
     */
    private String sigmaXBar;
    private String sigmaR;
    private String sigmaS;
    private String sigmaMR;
    private String sigmaXMed;
    private String sigma;         //标准偏差

    //  结果展示中使用
    private int batchCount;   //批次总量
    /**
     * This is a Long rather than a long so that null can mean no LSL was given, which differs from
     * a count of zero.
     */
    private Long belowLslCount;   //低于LSL数量
    /**
     * Null here likewise means no USL was given.
     */
    private Long aboveUslCount;   //高于USL数量
    /**
     * In XMedRChartStrategy this comes from the pooled within-subgroup calculation, and sigmaTotal
     * comes from all points; neither affects the limits.
     */
    private String sigmaGroup;  //子组内标准偏差
    private String sigmaTotal;  //总体标准偏差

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

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getRucl() {
        return rucl;
    }

    public void setRucl(String rucl) {
        this.rucl = rucl;
    }

    public String getRlcl() {
        return rlcl;
    }

    public void setRlcl(String rlcl) {
        this.rlcl = rlcl;
    }

    public String getRcl() {
        return rcl;
    }

    public void setRcl(String rcl) {
        this.rcl = rcl;
    }

    public String getSigmaXBar() {
        return sigmaXBar;
    }

    public void setSigmaXBar(String sigmaXBar) {
        this.sigmaXBar = sigmaXBar;
    }

    public String getSigmaR() {
        return sigmaR;
    }

    public void setSigmaR(String sigmaR) {
        this.sigmaR = sigmaR;
    }

    public String getSigmaMR() {
        return sigmaMR;
    }

    public void setSigmaMR(String sigmaMR) {
        this.sigmaMR = sigmaMR;
    }

    public int getBatchCount() {
        return batchCount;
    }

    public void setBatchCount(int batchCount) {
        this.batchCount = batchCount;
    }

    public Long getBelowLslCount() {
        return belowLslCount;
    }

    public void setBelowLslCount(Long belowLslCount) {
        this.belowLslCount = belowLslCount;
    }

    public Long getAboveUslCount() {
        return aboveUslCount;
    }

    public void setAboveUslCount(Long aboveUslCount) {
        this.aboveUslCount = aboveUslCount;
    }

    public String getSigmaGroup() {
        return sigmaGroup;
    }

    public void setSigmaGroup(String sigmaGroup) {
        this.sigmaGroup = sigmaGroup;
    }

    public String getSigmaXMed() {
        return sigmaXMed;
    }

    public void setSigmaXMed(String sigmaXMed) {
        this.sigmaXMed = sigmaXMed;
    }

    public String getSigmaTotal() {
        return sigmaTotal;
    }

    public void setSigmaTotal(String sigmaTotal) {
        this.sigmaTotal = sigmaTotal;
    }

    public String getSucl() {
        return sucl;
    }

    public void setSucl(String sucl) {
        this.sucl = sucl;
    }

    public String getSlcl() {
        return slcl;
    }

    public void setSlcl(String slcl) {
        this.slcl = slcl;
    }

    public String getScl() {
        return scl;
    }

    public void setScl(String scl) {
        this.scl = scl;
    }

    public String getSigmaS() {
        return sigmaS;
    }

    public void setSigmaS(String sigmaS) {
        this.sigmaS = sigmaS;
    }

    public String getSigma() {
        return sigma;
    }

    public void setSigma(String sigma) {
        this.sigma = sigma;
    }
}
