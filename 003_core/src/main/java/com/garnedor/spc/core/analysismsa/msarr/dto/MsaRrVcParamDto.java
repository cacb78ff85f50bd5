/*
 * Holds the inputs for a variance-component calculation: four mean squares and a part-by-operator
 * p-value as BigDecimal, plus counts and degrees of freedom as ints. The class only stores values.
 * Nothing here derives the degrees of freedom from the counts or checks that they agree, so the
 * code that fills it must keep them consistent. Unset BigDecimal fields read as null, while unset
 * int fields read as 0.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

import java.math.BigDecimal;

/**
 * <p>
 * gr法参数dto
 * </p>
 */
public class MsaRrVcParamDto {

    /**
     * 零件方差
     */
    private BigDecimal msPart;

    /**
     * 操作员方差
     */
    private BigDecimal msOperator;

    /**
     * 部件*操作员方差
     */
    private BigDecimal msPartOperator;

    /**
     * 可重复性方差
     */
    private BigDecimal msRepeatability;

    /**
     * 操作员数量
     */
    private int operatorCount;

    /**
     * 零件数量
     */
    private int partCount;

    /**
     * 每组试验次数
     */
    private int rowCount;

    /**
     * p值(零件*操作员)
     */
    private BigDecimal pPartOperator;

    /**
     * 零件自由度
     */
    private int partDf;

    /**
     * 操作员自由度
     */
    private int operatorDf;

    /**
     * 交互自由度
     */
    private int interactionDf;

    /**
     * 可重复性自由度
     */
    private int repeatabilityDf;

    /**
     * Null until set, so arithmetic on the returned BigDecimal throws NullPointerException if the
     * caller skipped the setter.
     */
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

    public BigDecimal getMsRepeatability() {
        return msRepeatability;
    }

    public void setMsRepeatability(BigDecimal msRepeatability) {
        this.msRepeatability = msRepeatability;
    }

    /**
     * Defaults to 0 when never set; using an unset count as an integer divisor throws
     * ArithmeticException.
     */
    public int getOperatorCount() {
        return operatorCount;
    }

    public void setOperatorCount(int operatorCount) {
        this.operatorCount = operatorCount;
    }

    public int getPartCount() {
        return partCount;
    }

    public void setPartCount(int partCount) {
        this.partCount = partCount;
    }

    /**
     * Holds the trials per group; like the other counts it is a primitive int and so cannot signal
     * "unset" except by 0.
     */
    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    /**
     * Named with a lowercase p after get/set so the remainder, pPartOperator, matches the field
     * name.
     */
    public BigDecimal getpPartOperator() {
        return pPartOperator;
    }

    public void setpPartOperator(BigDecimal pPartOperator) {
        this.pPartOperator = pPartOperator;
    }

    /**
     * Set independently of partCount; with 10 parts, the caller must store the matching value
     * itself.
     */
    public int getPartDf() {
        return partDf;
    }

    public void setPartDf(int partDf) {
        this.partDf = partDf;
    }

    public int getOperatorDf() {
        return operatorDf;
    }

    public void setOperatorDf(int operatorDf) {
        this.operatorDf = operatorDf;
    }

    /**
     * Not computed from the operator and part degrees of freedom; it holds whatever the caller
     * supplies.
     */
    public int getInteractionDf() {
        return interactionDf;
    }

    public void setInteractionDf(int interactionDf) {
        this.interactionDf = interactionDf;
    }

    public int getRepeatabilityDf() {
        return repeatabilityDf;
    }

    public void setRepeatabilityDf(int repeatabilityDf) {
        this.repeatabilityDf = repeatabilityDf;
    }


}
