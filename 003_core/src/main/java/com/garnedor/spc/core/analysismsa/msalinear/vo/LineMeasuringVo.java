/*
 * Describes one row of a fitted-line coefficient table: a predictor name, its coefficient, that
 * coefficient's standard error and a p-value. Each is held as a string, so no numeric formatting
 * happens here, and null fields are omitted from JSON.
 */
package com.garnedor.spc.core.analysismsa.msalinear.vo;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * <p>
 * 该非线性分析结果高次项拟合线的公式模型
 * </p>
 *
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class LineMeasuringVo {

    /**
     * 预测变量
     */
    private String predictVariable;

    /**
     * 系数
     */
    private String coefficient;

    /**
     * 系数标准误
     */
    private String coefficientStandardError;

    /**
     * P值
     */
    private String pValue;

    public String getPredictVariable() {
        return predictVariable;
    }

    public void setPredictVariable(String predictVariable) {
        this.predictVariable = predictVariable;
    }

    public String getCoefficient() {
        return coefficient;
    }

    public void setCoefficient(String coefficient) {
        this.coefficient = coefficient;
    }

    public String getCoefficientStandardError() {
        return coefficientStandardError;
    }

    public void setCoefficientStandardError(String coefficientStandardError) {
        this.coefficientStandardError = coefficientStandardError;
    }

    /**
     * With the lowercase p, Jackson derives the property name pValue from this getter and from
     * setpValue, so it matches the field.
     */
    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }
}
