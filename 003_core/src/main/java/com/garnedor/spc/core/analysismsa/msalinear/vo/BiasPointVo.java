/*
 * Carries one reference value, the bias numbers measured against it, and their mean for a bias
 * chart. The reference value and mean are kept as strings while the biases stay BigDecimal, and
 * null fields are dropped from JSON.
 */
package com.garnedor.spc.core.analysismsa.msalinear.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.math.BigDecimal;
import java.util.List;

/**
 * <p>
 * 偏倚分析图的数据模型
 * </p>
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class BiasPointVo {
    public BiasPointVo() {
    }

    /**
     * 参考值
     */
    private String referenceValue;

    /**
     * 参考值下的偏倚
     */
    private List<BigDecimal> biasValue;

    /**
     * 所有偏倚的平均值
     */
    private String averageBias;

    public String getReferenceValue() {
        return referenceValue;
    }

    public void setReferenceValue(String referenceValue) {
        this.referenceValue = referenceValue;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<BigDecimal> getBiasValue() {
        return biasValue;
    }

    public void setBiasValue(List<BigDecimal> biasValue) {
        this.biasValue = biasValue;
    }

    public String getAverageBias() {
        return averageBias;
    }

    public void setAverageBias(String averageBias) {
        this.averageBias = averageBias;
    }
}
