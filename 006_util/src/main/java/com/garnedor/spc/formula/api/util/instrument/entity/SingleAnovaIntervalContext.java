/*
 * Carries the figures a one-way ANOVA interval estimate needs: the error mean square, its degrees
 * of freedom, the total sample count and the number of groups (factor levels). Every setter
 * returns the same instance, so the four values can be set in one chained expression. Nothing is
 * validated or defaulted, so a field that is never set reads as null.
 */
package com.garnedor.spc.formula.api.util.instrument.entity;

import java.math.BigDecimal;

/**
 * 单因素方差区间估计关键指标封装类
 */
public class SingleAnovaIntervalContext {

    /** 组内均方（MSE） */
    private BigDecimal mse;

    /** 组内自由度（df_error） */
    private Integer dfError;

    /** 总样本数 */
    private Integer totalN;

    /** 组数，即单因素方差的因素水平数（k） */
    private Integer groupCount;

    public BigDecimal getMse() {
        return mse;
    }

    public SingleAnovaIntervalContext setMse(BigDecimal mse) {
        this.mse = mse;
        return this;
    }

    public Integer getDfError() {
        return dfError;
    }

    public SingleAnovaIntervalContext setDfError(Integer dfError) {
        this.dfError = dfError;
        return this;
    }

    public Integer getTotalN() {
        return totalN;
    }

    public SingleAnovaIntervalContext setTotalN(Integer totalN) {
        this.totalN = totalN;
        return this;
    }

    public Integer getGroupCount() {
        return groupCount;
    }

    public SingleAnovaIntervalContext setGroupCount(Integer groupCount) {
        this.groupCount = groupCount;
        return this;
    }
}
