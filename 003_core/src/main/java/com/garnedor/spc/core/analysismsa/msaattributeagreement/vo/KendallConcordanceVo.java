/*
 * Holds one Kendall concordance row: appraiser, coefficient, chi-square statistic, degrees of
 * freedom and p value, each as a string set and returned unchanged.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

/**
 * 评价者之间的Kendall 协同系数
 */
public class KendallConcordanceVo {

    private String appraiser;

    private String coef;

    private String chiSq;

    /**
     * Degrees of freedom are text like the rest, so an integer such as 9 arrives as the string "9"
     * and must be parsed before any arithmetic.
     */
    private String df;

    private String p;

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    public String getCoef() {
        return coef;
    }

    public void setCoef(String coef) {
        this.coef = coef;
    }

    public String getChiSq() {
        return chiSq;
    }

    public void setChiSq(String chiSq) {
        this.chiSq = chiSq;
    }

    public String getDf() {
        return df;
    }

    public void setDf(String df) {
        this.df = df;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
