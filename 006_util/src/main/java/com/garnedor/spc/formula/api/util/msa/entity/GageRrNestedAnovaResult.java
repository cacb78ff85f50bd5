/*
 * Gathers the figures of one ANOVA table as separate fields: sums of squares, degrees of freedom,
 * mean squares, and F and P statistics, each set and read through its own accessor. None is
 * derived from another, so BigDecimal entries left unset stay null while the int degrees of
 * freedom read as 0.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

/**
 * 嵌套ANOVA计算结果
 */
public class GageRrNestedAnovaResult {
    // 平方和
    private BigDecimal ssOperator;
    /**
     * Nothing checks that ssOperator, ssPartOperator and ssRepeatability add up to ssTotal; a
     * caller changing one has to update ssTotal as well.
     */
    private BigDecimal ssPartOperator;
    private BigDecimal ssRepeatability;
    private BigDecimal ssTotal;

    // 自由度
    private int dfOperator;
    /**
     * dfTotal is stored on its own, not summed from the other three, so it keeps whatever value
     * was set even when they change.
     */
    private int dfPartOperator;
    private int dfRepeatability;
    private int dfTotal;

    // 均方
    private BigDecimal msOperator;
    /**
     * Only three mean squares are kept and there is no total row; a caller needing one divides
     * ssTotal by dfTotal itself.
     */
    private BigDecimal msPartOperator;
    private BigDecimal msRepeatability;

    // F值和P值
    private BigDecimal fOperator;
    /**
     * F and P exist only for the operator and part-operator rows; repeatability has neither.
     */
    private BigDecimal fPartOperator;
    private BigDecimal pOperator;
    private BigDecimal pPartOperator;

    // Getters and Setters
    public BigDecimal getSsOperator() { return ssOperator; }
    public void setSsOperator(BigDecimal ssOperator) { this.ssOperator = ssOperator; }
    public BigDecimal getSsPartOperator() { return ssPartOperator; }
    public void setSsPartOperator(BigDecimal ssPartOperator) { this.ssPartOperator = ssPartOperator; }
    public BigDecimal getSsRepeatability() { return ssRepeatability; }
    public void setSsRepeatability(BigDecimal ssRepeatability) { this.ssRepeatability = ssRepeatability; }
    public BigDecimal getSsTotal() { return ssTotal; }
    public void setSsTotal(BigDecimal ssTotal) { this.ssTotal = ssTotal; }
    public int getDfOperator() { return dfOperator; }
    public void setDfOperator(int dfOperator) { this.dfOperator = dfOperator; }
    public int getDfPartOperator() { return dfPartOperator; }
    public void setDfPartOperator(int dfPartOperator) { this.dfPartOperator = dfPartOperator; }
    public int getDfRepeatability() { return dfRepeatability; }
    public void setDfRepeatability(int dfRepeatability) { this.dfRepeatability = dfRepeatability; }
    public int getDfTotal() { return dfTotal; }
    public void setDfTotal(int dfTotal) { this.dfTotal = dfTotal; }
    public BigDecimal getMsOperator() { return msOperator; }
    public void setMsOperator(BigDecimal msOperator) { this.msOperator = msOperator; }
    public BigDecimal getMsPartOperator() { return msPartOperator; }
    public void setMsPartOperator(BigDecimal msPartOperator) { this.msPartOperator = msPartOperator; }
    public BigDecimal getMsRepeatability() { return msRepeatability; }
    public void setMsRepeatability(BigDecimal msRepeatability) { this.msRepeatability = msRepeatability; }
    /**
     * These accessors put a lower-case f or p right after get or set to mirror the field names;
     * tools that find bean properties through accessor names take the property name from them, so
     * renaming an accessor changes that name.
     */
    public BigDecimal getfOperator() { return fOperator; }
    public void setfOperator(BigDecimal fOperator) { this.fOperator = fOperator; }
    public BigDecimal getfPartOperator() { return fPartOperator; }
    public void setfPartOperator(BigDecimal fPartOperator) { this.fPartOperator = fPartOperator; }
    public BigDecimal getpOperator() { return pOperator; }
    public void setpOperator(BigDecimal pOperator) { this.pOperator = pOperator; }
    public BigDecimal getpPartOperator() { return pPartOperator; }
    public void setpPartOperator(BigDecimal pPartOperator) { this.pPartOperator = pPartOperator; }
}
