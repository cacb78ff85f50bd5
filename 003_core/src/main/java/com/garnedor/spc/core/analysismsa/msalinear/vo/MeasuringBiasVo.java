/*
 * Holds one row of a bias result table as four strings: reference value, bias, bias percentage and
 * p-value. It can be filled through the setters or all at once with the four-argument constructor,
 * and null fields are left out of JSON.
 */
package com.garnedor.spc.core.analysismsa.msalinear.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * <p>
 * 该非线性分析结果模型
 * </p>
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class MeasuringBiasVo {

    /**
     * 根据参考值
     */
    private String referenceValue;

    /**
     * 偏倚线
     */
    private String biasLine;

    /**
     * 偏倚百分数
     */
    private String biasPercentage;

    /**
     * P值
     */
    private String pValue;

    public String getReferenceValue() {
        return referenceValue;
    }

    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }

    public String getBiasLine() {
        return biasLine;
    }

    public void setBiasLine(String biasLine) {
        this.biasLine = biasLine;
    }

    public String getBiasPercentage() {
        return biasPercentage;
    }

    public void setBiasPercentage(String biasPercentage) {
        this.biasPercentage = biasPercentage;
    }

    /**
     * The lowercase p after get keeps the Jackson property name as pValue.
     */
    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }

    public MeasuringBiasVo() {
    }

    /**
     * Arguments are taken in field order; swapping two of them still compiles because all four are
     * String.
     */
    public MeasuringBiasVo(String referenceValue, String biasLine, String biasPercentage, String pValue) {
        this.referenceValue = referenceValue;
        this.biasLine = biasLine;
        this.biasPercentage = biasPercentage;
        this.pValue = pValue;
    }
}
