/*
 * Holds one Kendall correlation row for an appraiser: the coefficient, its standard error, z and
 * p, each kept as a string and read back unchanged.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

/**
 * 各评价人Kendall相关系数
 */
public class KendallCorrelationVo {

    private String appraiser;

    private String coef;

    private String seCoef;

    /**
     * Unlike KendallConcordanceVo, this row has seCoef and z in place of chiSq and df. None of
     * these values is derived from another here.
     */
    private String z;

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

    public String getSeCoef() {
        return seCoef;
    }

    public void setSeCoef(String seCoef) {
        this.seCoef = seCoef;
    }

    public String getZ() {
        return z;
    }

    public void setZ(String z) {
        this.z = z;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }
}
