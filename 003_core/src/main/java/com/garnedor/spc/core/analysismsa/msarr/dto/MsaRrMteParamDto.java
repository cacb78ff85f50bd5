/*
 * Bundles the numeric results of a gage R&R variance breakdown: eleven BigDecimal values give the
 * variance of each source and, for four of them, a share of tolerance, and thirteen CIResult
 * fields give confidence intervals. The intervals fall into two groups, seven for plain variances
 * and six ending in CrCI for the tolerance-based figures, and the tolerance group has no entry for
 * total variance. The class only stores values through getters and setters, with no checks and no
 * derived values, so every field stays null until it is set.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

import com.garnedor.spc.formula.api.util.msa.dto.CIResult;

import java.math.BigDecimal;

/**
 * <p>
 * 量具R&R(交叉)分析参数Dto
 * </p>
 *
 */
public class MsaRrMteParamDto {

    /**
     * 测量人变量
     */
    private BigDecimal operatorVar;
    /**
     * 测量人-零件变量
     */
    private BigDecimal partOperatorVar;
    /**
     * 零件-零件变量
     */
    private BigDecimal partToPartVar;
    /**
     * 再现性变量
     */
    private BigDecimal reproducibilityVar;
    /**
     * 总量具R&R变量
     */
    private BigDecimal totalGageRrVar;

    /**
     * 总变异变量
     */
    private BigDecimal totalVariance;
    /**
     * 重复性变量
     */
    private BigDecimal repeatabilityVar;
    /**
     * 量具R&R% 公差
     */
    private BigDecimal totalGageRrVarCr;
    /**
     * 重复性 % 公差
     */
    private BigDecimal repeatabilityVarCr;
    /**
     * 再现性 % 公差
     */
    private BigDecimal reproducibilityVarCr;
    /**
     * 零件-零件 % 公差
     */
    private BigDecimal partToPartVarCr;



    //-----------------------------------------置信区间变量------------------------------------------------------------

    private CIResult repeatVarianceCI;

    /**
     * Each CIResult is stored by reference and is never built or copied here, so if CIResult is
     * mutable, a caller that changes one after setting it changes what this object holds.
     */
    private CIResult reproducibilityVarianceCI;

    private CIResult operatorVarianceCI;

    private CIResult partOperatorVarianceCI;

    private CIResult totalGageVarianceCI;

    private CIResult partVarianceCI;

    /**
     * totalVarianceCI is the only plain interval without a CrCI partner below, in line with the
     * lack of a tolerance-share value for total variance above.
     */
    private CIResult totalVarianceCI;

    /**
     * Each CrCI field pairs by name with a plain CI field above, for example repeatVarianceCI with
     * repeatVarianceCrCI. operatorVarianceCrCI and partOperatorVarianceCrCI exist only as
     * intervals, with no matching BigDecimal in the tolerance group.
     */
    private CIResult repeatVarianceCrCI;

    private CIResult reproducibilityVarianceCrCI;

    private CIResult operatorVarianceCrCI;

    private CIResult partOperatorVarianceCrCI;

    private CIResult totalGageVarianceCrCI;

    private CIResult partVarianceCrCI;

    /**
     * BigDecimal getters return the stored value directly; since BigDecimal is immutable, the only
     * way to change a stored number is through its setter.
     */
    public BigDecimal getOperatorVar() {
        return operatorVar;
    }

    public void setOperatorVar(BigDecimal operatorVar) {
        this.operatorVar = operatorVar;
    }

    public BigDecimal getPartOperatorVar() {
        return partOperatorVar;
    }

    public void setPartOperatorVar(BigDecimal partOperatorVar) {
        this.partOperatorVar = partOperatorVar;
    }

    public BigDecimal getPartToPartVar() {
        return partToPartVar;
    }

    public void setPartToPartVar(BigDecimal partToPartVar) {
        this.partToPartVar = partToPartVar;
    }

    public BigDecimal getReproducibilityVar() {
        return reproducibilityVar;
    }

    public void setReproducibilityVar(BigDecimal reproducibilityVar) {
        this.reproducibilityVar = reproducibilityVar;
    }

    public BigDecimal getTotalGageRrVar() {
        return totalGageRrVar;
    }

    /**
     * Setters accept any value including null and recompute nothing, so a change here leaves
     * repeatabilityVar, reproducibilityVar and every percentage as they were.
     */
    public void setTotalGageRrVar(BigDecimal totalGageRrVar) {
        this.totalGageRrVar = totalGageRrVar;
    }

    public BigDecimal getTotalVariance() {
        return totalVariance;
    }

    /**
     * Unlike its neighbours this name ends in Variance rather than Var, and its accessors follow
     * it, so the bean property is totalVariance.
     */
    public void setTotalVariance(BigDecimal totalVariance) {
        this.totalVariance = totalVariance;
    }

    public BigDecimal getRepeatabilityVar() {
        return repeatabilityVar;
    }

    public void setRepeatabilityVar(BigDecimal repeatabilityVar) {
        this.repeatabilityVar = repeatabilityVar;
    }

    /**
     * Cr values are stored as given and never scaled here, so the code that fills them decides
     * whether they are fractions or percentages.
     */
    public BigDecimal getTotalGageRrVarCr() {
        return totalGageRrVarCr;
    }

    public void setTotalGageRrVarCr(BigDecimal totalGageRrVarCr) {
        this.totalGageRrVarCr = totalGageRrVarCr;
    }

    public BigDecimal getRepeatabilityVarCr() {
        return repeatabilityVarCr;
    }

    public void setRepeatabilityVarCr(BigDecimal repeatabilityVarCr) {
        this.repeatabilityVarCr = repeatabilityVarCr;
    }

    public BigDecimal getReproducibilityVarCr() {
        return reproducibilityVarCr;
    }

    public void setReproducibilityVarCr(BigDecimal reproducibilityVarCr) {
        this.reproducibilityVarCr = reproducibilityVarCr;
    }

    public BigDecimal getPartToPartVarCr() {
        return partToPartVarCr;
    }

    public void setPartToPartVarCr(BigDecimal partToPartVarCr) {
        this.partToPartVarCr = partToPartVarCr;
    }

    /**
     * Interval names abbreviate differently from the BigDecimal fields: repeatVarianceCI goes with
     * repeatabilityVar, totalGageVarianceCI with totalGageRrVar, and partVarianceCI with
     * partToPartVar.
     */
    public CIResult getRepeatVarianceCI() {
        return repeatVarianceCI;
    }

    public void setRepeatVarianceCI(CIResult repeatVarianceCI) {
        this.repeatVarianceCI = repeatVarianceCI;
    }

    public CIResult getReproducibilityVarianceCI() {
        return reproducibilityVarianceCI;
    }

    public void setReproducibilityVarianceCI(CIResult reproducibilityVarianceCI) {
        this.reproducibilityVarianceCI = reproducibilityVarianceCI;
    }

    public CIResult getOperatorVarianceCI() {
        return operatorVarianceCI;
    }

    public void setOperatorVarianceCI(CIResult operatorVarianceCI) {
        this.operatorVarianceCI = operatorVarianceCI;
    }

    public CIResult getPartOperatorVarianceCI() {
        return partOperatorVarianceCI;
    }

    public void setPartOperatorVarianceCI(CIResult partOperatorVarianceCI) {
        this.partOperatorVarianceCI = partOperatorVarianceCI;
    }

    public CIResult getTotalGageVarianceCI() {
        return totalGageVarianceCI;
    }

    public void setTotalGageVarianceCI(CIResult totalGageVarianceCI) {
        this.totalGageVarianceCI = totalGageVarianceCI;
    }

    public CIResult getPartVarianceCI() {
        return partVarianceCI;
    }

    public void setPartVarianceCI(CIResult partVarianceCI) {
        this.partVarianceCI = partVarianceCI;
    }

    public CIResult getTotalVarianceCI() {
        return totalVarianceCI;
    }

    public void setTotalVarianceCI(CIResult totalVarianceCI) {
        this.totalVarianceCI = totalVarianceCI;
    }

    public CIResult getRepeatVarianceCrCI() {
        return repeatVarianceCrCI;
    }

    public void setRepeatVarianceCrCI(CIResult repeatVarianceCrCI) {
        this.repeatVarianceCrCI = repeatVarianceCrCI;
    }

    public CIResult getReproducibilityVarianceCrCI() {
        return reproducibilityVarianceCrCI;
    }

    public void setReproducibilityVarianceCrCI(CIResult reproducibilityVarianceCrCI) {
        this.reproducibilityVarianceCrCI = reproducibilityVarianceCrCI;
    }

    public CIResult getOperatorVarianceCrCI() {
        return operatorVarianceCrCI;
    }

    public void setOperatorVarianceCrCI(CIResult operatorVarianceCrCI) {
        this.operatorVarianceCrCI = operatorVarianceCrCI;
    }

    public CIResult getPartOperatorVarianceCrCI() {
        return partOperatorVarianceCrCI;
    }

    public void setPartOperatorVarianceCrCI(CIResult partOperatorVarianceCrCI) {
        this.partOperatorVarianceCrCI = partOperatorVarianceCrCI;
    }

    public CIResult getTotalGageVarianceCrCI() {
        return totalGageVarianceCrCI;
    }

    public void setTotalGageVarianceCrCI(CIResult totalGageVarianceCrCI) {
        this.totalGageVarianceCrCI = totalGageVarianceCrCI;
    }

    public CIResult getPartVarianceCrCI() {
        return partVarianceCrCI;
    }

    /**
     * The class declares no constructor, so the implicit no-argument one is the only one, each
     * instance starts empty, and these setters are the only way to fill it.
     */
    public void setPartVarianceCrCI(CIResult partVarianceCrCI) {
        this.partVarianceCrCI = partVarianceCrCI;
    }
}
