/*
 * Pairs a part label and an operator label with one measured BigDecimal. The only constructor sets
 * all three, and the setters replace them without any null or range check.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

/**
 * Gage R&R ANOVA 单条测量数据（部件、人员、测量值）
 */
public class GageRrAnovaMeasurement {
    private String part;
    private String operator;
    private BigDecimal measurement;

    public GageRrAnovaMeasurement(String part, String operator, BigDecimal measurement) {
        this.part = part;
        this.operator = operator;
        this.measurement = measurement;
    }

    public String getPart() {
        return part;
    }

    public void setPart(String part) {
        this.part = part;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public BigDecimal getMeasurement() {
        return measurement;
    }

    public void setMeasurement(BigDecimal measurement) {
        this.measurement = measurement;
    }
}
