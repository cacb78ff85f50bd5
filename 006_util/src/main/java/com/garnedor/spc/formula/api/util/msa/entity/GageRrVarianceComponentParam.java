/*
 * Carries four mean squares, an optional historical standard deviation, a multiplier, two
 * tolerance values, four boolean switches and three counts for whoever reads them. Each value is
 * stored as set and read back unchanged; BigDecimal fields start null, booleans false and counts
 * 0, and no method checks one field against another.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

public class GageRrVarianceComponentParam {
    /**
     * None of the four mean squares is checked for null, sign or ordering here; a negative or
     * missing value passes straight through to the reader.
     */
    private BigDecimal msRepeatability;
    private BigDecimal msPart;
    private BigDecimal msOperator;
    private BigDecimal msPartOperator;
    private BigDecimal historicalSd;//历史标准差
    private BigDecimal studyVariationMultiplier;//研究变异系数
    private BigDecimal tolerance;//容差
    private BigDecimal singleTolerance;//单侧容差
    /**
     * useHistoricalSd is independent of historicalSd: turning the flag on does not require or
     * check a non-null historicalSd, and a value in historicalSd stays stored while the flag is
     * false.
     */
    private boolean useHistoricalSd;
    /**
     * The three needCalc flags are separate booleans; setting needCalcReproducibility does not
     * switch on needCalcOperator or needCalcInteraction, nor the reverse.
     */
    private boolean needCalcReproducibility;
    private boolean needCalcOperator;
    private boolean needCalcInteraction;
    /**
     * The counts accept any int; zero and negatives are not rejected, so code that divides by them
     * has to guard against zero itself.
     */
    private int partCount;
    private int operatorCount;
    private int trialCount;

    public BigDecimal getMsRepeatability() {
        return msRepeatability;
    }

    public void setMsRepeatability(BigDecimal msRepeatability) {
        this.msRepeatability = msRepeatability;
    }

    public BigDecimal getMsPart() {
        return msPart;
    }

    public void setMsPart(BigDecimal msPart) {
        this.msPart = msPart;
    }

    public BigDecimal getMsOperator() {
        return msOperator;
    }

    public void setMsOperator(BigDecimal msOperator) {
        this.msOperator = msOperator;
    }

    public BigDecimal getMsPartOperator() {
        return msPartOperator;
    }

    public void setMsPartOperator(BigDecimal msPartOperator) {
        this.msPartOperator = msPartOperator;
    }

    public BigDecimal getHistoricalSd() {
        return historicalSd;
    }

    public void setHistoricalSd(BigDecimal historicalSd) {
        this.historicalSd = historicalSd;
    }

    public BigDecimal getStudyVariationMultiplier() {
        return studyVariationMultiplier;
    }

    public void setStudyVariationMultiplier(BigDecimal studyVariationMultiplier) {
        this.studyVariationMultiplier = studyVariationMultiplier;
    }

    public BigDecimal getTolerance() {
        return tolerance;
    }

    public void setTolerance(BigDecimal tolerance) {
        this.tolerance = tolerance;
    }

    public BigDecimal getSingleTolerance() {
        return singleTolerance;
    }

    public void setSingleTolerance(BigDecimal singleTolerance) {
        this.singleTolerance = singleTolerance;
    }

    public boolean isUseHistoricalSd() {
        return useHistoricalSd;
    }

    public void setUseHistoricalSd(boolean useHistoricalSd) {
        this.useHistoricalSd = useHistoricalSd;
    }

    public boolean isNeedCalcReproducibility() {
        return needCalcReproducibility;
    }

    public void setNeedCalcReproducibility(boolean needCalcReproducibility) {
        this.needCalcReproducibility = needCalcReproducibility;
    }

    public boolean isNeedCalcOperator() {
        return needCalcOperator;
    }

    public void setNeedCalcOperator(boolean needCalcOperator) {
        this.needCalcOperator = needCalcOperator;
    }

    public boolean isNeedCalcInteraction() {
        return needCalcInteraction;
    }

    public void setNeedCalcInteraction(boolean needCalcInteraction) {
        this.needCalcInteraction = needCalcInteraction;
    }

    public int getPartCount() {
        return partCount;
    }

    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    public int getOperatorCount() {
        return operatorCount;
    }

    public void setOperatorCount(int operatorCount) {
        this.operatorCount = operatorCount;
    }

    public int getTrialCount() {
        return trialCount;
    }

    public void setTrialCount(int trialCount) {
        this.trialCount = trialCount;
    }
}
