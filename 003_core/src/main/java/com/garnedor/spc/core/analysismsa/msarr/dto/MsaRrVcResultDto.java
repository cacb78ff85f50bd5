/*
 * One row of a variance-component results table: a source label and four preformatted strings. The
 * strings hold the component, its confidence interval, its contribution rate and that rate's
 * interval. Because the only declared constructor takes all five values, the class has no
 * no-argument constructor. Tools that create objects that way cannot build it.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

/**
 * <p>
 * 方差分量法结果
 * </p>
 */
public class MsaRrVcResultDto {

    /**
     * 来源
     */
    private String source;

    /**
     * 方差分量
     */
    private String vc;

    /**
     * 方差分量置信区间
     */
    private String vcConfidenceInterval;

    /**
     * 贡献率
     */
    private String vcContributionRate;

    /**
     * 贡献率置信区间
     */
    private String vcContributionRateConfidenceInterval;

    /**
     * Values are text ready for display, so any numeric comparison needs parsing first.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getVc() {
        return vc;
    }

    public void setVc(String vc) {
        this.vc = vc;
    }

    public String getVcConfidenceInterval() {
        return vcConfidenceInterval;
    }

    public void setVcConfidenceInterval(String vcConfidenceInterval) {
        this.vcConfidenceInterval = vcConfidenceInterval;
    }

    public String getVcContributionRate() {
        return vcContributionRate;
    }

    public void setVcContributionRate(String vcContributionRate) {
        this.vcContributionRate = vcContributionRate;
    }

    public String getVcContributionRateConfidenceInterval() {
        return vcContributionRateConfidenceInterval;
    }

    public void setVcContributionRateConfidenceInterval(String vcContributionRateConfidenceInterval) {
        this.vcContributionRateConfidenceInterval = vcContributionRateConfidenceInterval;
    }

    /**
     * All five parameters are Strings, so swapping two arguments compiles without error and
     * silently puts a value in the wrong column.
     */
    public MsaRrVcResultDto(String source, String vc, String vcConfidenceInterval, String vcContributionRate, String vcContributionRateConfidenceInterval) {
        this.source = source;
        this.vc = vc;
        this.vcConfidenceInterval = vcConfidenceInterval;
        this.vcContributionRate = vcContributionRate;
        this.vcContributionRateConfidenceInterval = vcContributionRateConfidenceInterval;
    }

}
