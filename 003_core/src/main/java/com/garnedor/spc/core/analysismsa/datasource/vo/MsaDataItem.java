/*
 * Holds one data entry as five strings, var, op, meas, ref and trial, for JSON exchange, with no
 * checks or conversion.
 */
package com.garnedor.spc.core.analysismsa.datasource.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Jackson leaves null fields out of the JSON it writes, so an item with only meas set is written
 * with that one property.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MsaDataItem {


    private String var;

    private String op;

    private String meas;

    private String ref;

    private String trial;

    public String getVar() {
        return var;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public String getOp() {
        return op;
    }

    public void setOp(String op) {
        this.op = op;
    }

    public String getMeas() {
        return meas;
    }

    public void setMeas(String meas) {
        this.meas = meas;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getTrial() {
        return trial;
    }

    public void setTrial(String trial) {
        this.trial = trial;
    }

    /**
     * Jackson needs this constructor to create an instance before it calls the setters.
     */
    public MsaDataItem(){}
    /**
     * The arguments come in the order var, op, meas, ref, trial; all are Strings, so a swapped
     * pair still compiles.
     */
    public MsaDataItem(String var, String op, String meas, String ref, String trial) {
        this.var = var;
        this.op = op;
        this.meas = meas;
        this.ref = ref;
        this.trial = trial;
    }
}
