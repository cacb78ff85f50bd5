/*
 * Holds one row of a gage R&R result table as display text: a source label, then five measures
 * each paired with its confidence interval. Every field is a String, so any formatting happens
 * before the values get here, and each interval sits in a single string rather than as two bounds.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

/**
 * <p>
 * 量具R&R(交叉)分析结果表格列数据Dto
 * </p>
 *
 */
public class MsaRrMteResultDto {

    /**
     * 来源
     */
    private String source;

    /**
     * 标准差
     */
    private String sd;

    /**
     * 标准差置信区间
     */
    private String sdConfidenceInterval;

    /**
     * 方差贡献率
     */
    private String sv;

    /**
     * 方差贡献率置信区间
     */
    private String svConfidenceInterval;

    /**
     * 研究方差百分比
     */
    private String svPercent;

    /**
     * 研究方差百分比置信区间
     */
    private String svPercentConfidenceInterval;

    /**
     * 公差SV
     */
    private String svt;


    /**
     * 公差SV置信区间
     */
    private String svtConfidenceInterval;

    /**
     * 过程SV
     */
    private String svp;

    /**
     * 过程SV置信区间
     */
    private String svpConfidenceInterval;

    /**
     * source labels the row, and nothing here restricts it, so duplicate or empty labels pass
     * through unchanged.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getSd() {
        return sd;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public String getSdConfidenceInterval() {
        return sdConfidenceInterval;
    }

    public void setSdConfidenceInterval(String sdConfidenceInterval) {
        this.sdConfidenceInterval = sdConfidenceInterval;
    }

    public String getSv() {
        return sv;
    }

    /**
     * sv and svPercent are set separately and neither is derived from the other, so setting one
     * leaves the other as it was.
     */
    public void setSv(String sv) {
        this.sv = sv;
    }

    public String getSvConfidenceInterval() {
        return svConfidenceInterval;
    }

    public void setSvConfidenceInterval(String svConfidenceInterval) {
        this.svConfidenceInterval = svConfidenceInterval;
    }

    public String getSvPercent() {
        return svPercent;
    }

    public void setSvPercent(String svPercent) {
        this.svPercent = svPercent;
    }

    public String getSvPercentConfidenceInterval() {
        return svPercentConfidenceInterval;
    }

    public void setSvPercentConfidenceInterval(String svPercentConfidenceInterval) {
        this.svPercentConfidenceInterval = svPercentConfidenceInterval;
    }

    public String getSvt() {
        return svt;
    }

    public void setSvt(String svt) {
        this.svt = svt;
    }

    public String getSvtConfidenceInterval() {
        return svtConfidenceInterval;
    }

    public void setSvtConfidenceInterval(String svtConfidenceInterval) {
        this.svtConfidenceInterval = svtConfidenceInterval;
    }

    /**
     * svp and svt follow the same value-plus-interval pattern as sd, sv and svPercent, and a null
     * interval is stored as null.
     */
    public String getSvp() {
        return svp;
    }

    public void setSvp(String svp) {
        this.svp = svp;
    }

    /**
     * There is no JsonInclude rule and no constructor here, so a new instance has all eleven
     * fields null.
     */
    public String getSvpConfidenceInterval() {
        return svpConfidenceInterval;
    }

    public void setSvpConfidenceInterval(String svpConfidenceInterval) {
        this.svpConfidenceInterval = svpConfidenceInterval;
    }
}
