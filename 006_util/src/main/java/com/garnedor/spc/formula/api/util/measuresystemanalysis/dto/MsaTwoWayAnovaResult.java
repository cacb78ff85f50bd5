/*
 * Holds one row of a two-factor gage R&R ANOVA table with every figure already rendered as text.
 * Consumers display the source, degrees of freedom, sums of squares, mean square and F value as
 * given rather than computing with them.
 */
package com.garnedor.spc.formula.api.util.measuresystemanalysis.dto;

/**
 * 量具重复性和再现性方差分析表(二因子)的一行
 */
public class MsaTwoWayAnovaResult {
    private String resource; // 来源
    private String df;       // 自由度
    private String ss;       // 平方和
    private String ms;       // 均方
    private String fValue;   // F值

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public String getSs() {
        return ss;
    }

    public void setSs(String ss) {
        this.ss = ss;
    }

    public String getMs() {
        return ms;
    }

    public void setMs(String ms) {
        this.ms = ms;
    }

    public String getfValue() {
        return fValue;
    }

    public void setfValue(String fValue) {
        this.fValue = fValue;
    }
}
