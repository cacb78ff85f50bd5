/*
 * Holds one kappa row for an appraiser and a response value: the kappa, its standard error, z and
 * p, all as already formatted strings with no numeric checks.
 */
package com.garnedor.spc.core.analysismsa.msaattributeagreement.vo;

/**
  * 各评价人Kappa
 */
public class KappaVo {

    private String appraiser;

    private String response;

    private String kappa;

    private String seKappa;

    /**
     * z and p are stored as given. The class does not derive z from kappa and seKappa, so the
     * caller must set all of them consistently.
     */
    private String z;

    private String p;

    public String getAppraiser() {
        return appraiser;
    }

    public void setAppraiser(String appraiser) {
        this.appraiser = appraiser;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public String getKappa() {
        return kappa;
    }

    public void setKappa(String kappa) {
        this.kappa = kappa;
    }

    public String getSeKappa() {
        return seKappa;
    }

    public void setSeKappa(String seKappa) {
        this.seKappa = seKappa;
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
