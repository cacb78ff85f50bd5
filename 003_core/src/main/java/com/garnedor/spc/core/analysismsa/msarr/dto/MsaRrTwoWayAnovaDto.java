/*
 * Represents one row of the two-way analysis of variance table in a gauge repeatability and
 * reproducibility study. Only the degrees of freedom is numeric; the sum of squares, mean square,
 * F and P values are strings, so they arrive already formatted for display.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

/**
 * <p>
 * 方差分析表的一行
 * </p>
 */
public class MsaRrTwoWayAnovaDto {

    /**
     * 来源
     */
    private String source;

    /**
     * 自由度
     */
    private Integer df;

    /**
     * 平方和
     */
    private String ss;

    /**
     * 均方
     */
    private String ms;

    /**
     * F值
     */
    private String f;

    /**
     * P值
     */
    private String p;

    /**
     * Declaring this constructor means the class has no no-argument constructor, so every row is
     * built by passing all six values in source, df, ss, ms, f, p order.
     */
    public MsaRrTwoWayAnovaDto(String source, Integer df, String ss, String ms, String f, String p) {
        this.source = source;
        this.df = df;
        this.ss = ss;
        this.ms = ms;
        this.f = f;
        this.p = p;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getDf() {
        return df;
    }

    public void setDf(Integer df) {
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

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
