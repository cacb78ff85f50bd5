/*
 * Holds nine PPM figures as strings in three sets, each split into an LSL, a USL and a total
 * value. The accessors only store and return the text, with no numeric parsing.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

/**
 * ppm数据类
 */
public class PpmDataVO {
    /**
     * Nothing here derives ppmTotal from ppmLsl and ppmUsl, so whoever fills the object must keep
     * the three consistent.
     */
    private String ppmLsl;
    private String ppmUsl;
    private String ppmTotal;
    /**
     * This Group-suffixed set and the set below use the same LSL, USL and total split, so each
     * exPpm field has a Group twin.
     */
    private String exPpmLslGroup;
    private String exPpmUslGroup;
    private String exPpmTotalGroup;
    private String exPpmLsl;
    private String exPpmUsl;
    private String exPpmTotal;

    public String getPpmLsl() {
        return ppmLsl;
    }

    public void setPpmLsl(String ppmLsl) {
        this.ppmLsl = ppmLsl;
    }

    public String getPpmUsl() {
        return ppmUsl;
    }

    public void setPpmUsl(String ppmUsl) {
        this.ppmUsl = ppmUsl;
    }

    public String getPpmTotal() {
        return ppmTotal;
    }

    public void setPpmTotal(String ppmTotal) {
        this.ppmTotal = ppmTotal;
    }

    public String getExPpmLslGroup() {
        return exPpmLslGroup;
    }

    public void setExPpmLslGroup(String exPpmLslGroup) {
        this.exPpmLslGroup = exPpmLslGroup;
    }

    public String getExPpmUslGroup() {
        return exPpmUslGroup;
    }

    public void setExPpmUslGroup(String exPpmUslGroup) {
        this.exPpmUslGroup = exPpmUslGroup;
    }

    public String getExPpmTotalGroup() {
        return exPpmTotalGroup;
    }

    public void setExPpmTotalGroup(String exPpmTotalGroup) {
        this.exPpmTotalGroup = exPpmTotalGroup;
    }

    public String getExPpmLsl() {
        return exPpmLsl;
    }

    public void setExPpmLsl(String exPpmLsl) {
        this.exPpmLsl = exPpmLsl;
    }

    public String getExPpmUsl() {
        return exPpmUsl;
    }

    public void setExPpmUsl(String exPpmUsl) {
        this.exPpmUsl = exPpmUsl;
    }

    public String getExPpmTotal() {
        return exPpmTotal;
    }

    public void setExPpmTotal(String exPpmTotal) {
        this.exPpmTotal = exPpmTotal;
    }
}
