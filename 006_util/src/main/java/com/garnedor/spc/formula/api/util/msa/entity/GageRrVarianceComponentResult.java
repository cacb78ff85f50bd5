/*
 * Stores a variance-component table: seven rows (repeatability, operator, part-operator,
 * reproducibility, total gage R&R, part-to-part, total), each with five measures (variance,
 * standard deviation, study variation, study-variation percent and percent contribution), giving
 * thirty-five BigDecimal fields plus one boolean. Each value is written by a setter and returned
 * unchanged; nothing computes one measure from another or keeps the rows consistent. Unset
 * BigDecimal fields read as null and the boolean reads false.
 */
package com.garnedor.spc.formula.api.util.msa.entity;

import java.math.BigDecimal;

/**
 * The fields run in five blocks of seven in the same row order, so a new row has to be added to
 * every block, with a getter and setter in each, to keep the table complete.
 */
public class GageRrVarianceComponentResult {
    // 方差
    private BigDecimal repeatabilityVar;
    /**
     * Setting operatorVar and partOperatorVar does not fill reproducibilityVar, and
     * reproducibilityVar with repeatabilityVar does not fill totalGageRrVar; each is a separate
     * slot the caller sets.
     */
    private BigDecimal operatorVar;
    private BigDecimal partOperatorVar;
    private BigDecimal reproducibilityVar;
    private BigDecimal totalGageRrVar;
    private BigDecimal partToPartVar;
    /**
     * In this block the total row is named totalVariance, with accessors getTotalVariance and
     * setTotalVariance, while the other blocks use totalSd, totalSv, totalSvPercent and
     * totalVarCr; search by each block's own spelling when changing it.
     */
    private BigDecimal totalVariance;

    // 标准差
    private BigDecimal repeatabilitySd;
    /**
     * Standard deviations are stored apart from the variances: if a caller sets repeatabilityVar
     * to 0.04, repeatabilitySd stays null until it is set as well, even though the square root
     * would be 0.2.
     */
    private BigDecimal operatorSd;
    private BigDecimal partOperatorSd;
    private BigDecimal reproducibilitySd;
    private BigDecimal totalGageRrSd;
    private BigDecimal partToPartSd;
    private BigDecimal totalSd;

    // 研究变异
    private BigDecimal repeatabilitySv;
    /**
     * Study-variation values are likewise independent of the standard deviations above; no
     * multiplier is held or applied in this class.
     */
    private BigDecimal operatorSv;
    private BigDecimal partOperatorSv;
    private BigDecimal reproducibilitySv;
    private BigDecimal totalGageRrSv;
    private BigDecimal partToPartSv;
    private BigDecimal totalSv;

    // 研究变异百分比
    private BigDecimal repeatabilitySvPercent;
    /**
     * Nothing here fixes whether these percentages are fractions or values scaled by 100, or
     * checks their range; the scale is whatever the caller sets.
     */
    private BigDecimal operatorSvPercent;
    private BigDecimal partOperatorSvPercent;
    private BigDecimal reproducibilitySvPercent;
    private BigDecimal totalGageRrSvPercent;
    private BigDecimal partToPartSvPercent;
    private BigDecimal totalSvPercent;

    // %贡献率(Cr)
    private BigDecimal repeatabilityVarCr;
    /**
     * Contribution values are also caller-set, and nothing makes the component rows add up to
     * totalVarCr.
     */
    private BigDecimal operatorVarCr;
    private BigDecimal partOperatorVarCr;
    private BigDecimal reproducibilityVarCr;
    private BigDecimal totalGageRrVarCr;
    private BigDecimal partToPartVarCr;
    private BigDecimal totalVarCr;

    // 是否使用了整体历史标准偏差
    private boolean historicalSdUsed;

    // Getters and Setters
    public BigDecimal getRepeatabilityVar() {
        // BigDecimal is immutable, so returning the stored reference lets no caller alter the
        // value held here; the same holds for every getter in this class.
        return repeatabilityVar;
    }

    public void setRepeatabilityVar(BigDecimal repeatabilityVar) {
        // Accepts null and any value, negative included; no setter in this class validates or
        // rounds.
        this.repeatabilityVar = repeatabilityVar;
    }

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

    public BigDecimal getReproducibilityVar() {
        return reproducibilityVar;
    }

    public void setReproducibilityVar(BigDecimal reproducibilityVar) {
        this.reproducibilityVar = reproducibilityVar;
    }

    public BigDecimal getTotalGageRrVar() {
        return totalGageRrVar;
    }

    public void setTotalGageRrVar(BigDecimal totalGageRrVar) {
        this.totalGageRrVar = totalGageRrVar;
    }

    public BigDecimal getPartToPartVar() {
        return partToPartVar;
    }

    public void setPartToPartVar(BigDecimal partToPartVar) {
        this.partToPartVar = partToPartVar;
    }

    public BigDecimal getTotalVariance() {
        return totalVariance;
    }

    public void setTotalVariance(BigDecimal totalVariance) {
        this.totalVariance = totalVariance;
    }

    public BigDecimal getRepeatabilitySd() {
        return repeatabilitySd;
    }

    public void setRepeatabilitySd(BigDecimal repeatabilitySd) {
        this.repeatabilitySd = repeatabilitySd;
    }

    public BigDecimal getOperatorSd() {
        return operatorSd;
    }

    public void setOperatorSd(BigDecimal operatorSd) {
        this.operatorSd = operatorSd;
    }

    public BigDecimal getPartOperatorSd() {
        return partOperatorSd;
    }

    public void setPartOperatorSd(BigDecimal partOperatorSd) {
        this.partOperatorSd = partOperatorSd;
    }

    public BigDecimal getReproducibilitySd() {
        return reproducibilitySd;
    }

    public void setReproducibilitySd(BigDecimal reproducibilitySd) {
        this.reproducibilitySd = reproducibilitySd;
    }

    public BigDecimal getTotalGageRrSd() {
        return totalGageRrSd;
    }

    public void setTotalGageRrSd(BigDecimal totalGageRrSd) {
        this.totalGageRrSd = totalGageRrSd;
    }

    public BigDecimal getPartToPartSd() {
        return partToPartSd;
    }

    public void setPartToPartSd(BigDecimal partToPartSd) {
        this.partToPartSd = partToPartSd;
    }

    public BigDecimal getTotalSd() {
        return totalSd;
    }

    public void setTotalSd(BigDecimal totalSd) {
        this.totalSd = totalSd;
    }

    public BigDecimal getRepeatabilitySv() {
        return repeatabilitySv;
    }

    public void setRepeatabilitySv(BigDecimal repeatabilitySv) {
        this.repeatabilitySv = repeatabilitySv;
    }

    public BigDecimal getOperatorSv() {
        return operatorSv;
    }

    public void setOperatorSv(BigDecimal operatorSv) {
        this.operatorSv = operatorSv;
    }

    public BigDecimal getPartOperatorSv() {
        return partOperatorSv;
    }

    public void setPartOperatorSv(BigDecimal partOperatorSv) {
        this.partOperatorSv = partOperatorSv;
    }

    public BigDecimal getReproducibilitySv() {
        return reproducibilitySv;
    }

    public void setReproducibilitySv(BigDecimal reproducibilitySv) {
        this.reproducibilitySv = reproducibilitySv;
    }

    public BigDecimal getTotalGageRrSv() {
        return totalGageRrSv;
    }

    public void setTotalGageRrSv(BigDecimal totalGageRrSv) {
        this.totalGageRrSv = totalGageRrSv;
    }

    public BigDecimal getPartToPartSv() {
        return partToPartSv;
    }

    public void setPartToPartSv(BigDecimal partToPartSv) {
        this.partToPartSv = partToPartSv;
    }

    public BigDecimal getTotalSv() {
        return totalSv;
    }

    public void setTotalSv(BigDecimal totalSv) {
        this.totalSv = totalSv;
    }

    public BigDecimal getRepeatabilitySvPercent() {
        return repeatabilitySvPercent;
    }

    public void setRepeatabilitySvPercent(BigDecimal repeatabilitySvPercent) {
        this.repeatabilitySvPercent = repeatabilitySvPercent;
    }

    public BigDecimal getOperatorSvPercent() {
        return operatorSvPercent;
    }

    public void setOperatorSvPercent(BigDecimal operatorSvPercent) {
        this.operatorSvPercent = operatorSvPercent;
    }

    public BigDecimal getPartOperatorSvPercent() {
        return partOperatorSvPercent;
    }

    public void setPartOperatorSvPercent(BigDecimal partOperatorSvPercent) {
        this.partOperatorSvPercent = partOperatorSvPercent;
    }

    public BigDecimal getReproducibilitySvPercent() {
        return reproducibilitySvPercent;
    }

    public void setReproducibilitySvPercent(BigDecimal reproducibilitySvPercent) {
        this.reproducibilitySvPercent = reproducibilitySvPercent;
    }

    public BigDecimal getTotalGageRrSvPercent() {
        return totalGageRrSvPercent;
    }

    public void setTotalGageRrSvPercent(BigDecimal totalGageRrSvPercent) {
        this.totalGageRrSvPercent = totalGageRrSvPercent;
    }

    public BigDecimal getPartToPartSvPercent() {
        return partToPartSvPercent;
    }

    public void setPartToPartSvPercent(BigDecimal partToPartSvPercent) {
        this.partToPartSvPercent = partToPartSvPercent;
    }

    public BigDecimal getTotalSvPercent() {
        return totalSvPercent;
    }

    public void setTotalSvPercent(BigDecimal totalSvPercent) {
        this.totalSvPercent = totalSvPercent;
    }

    public BigDecimal getRepeatabilityVarCr() {
        return repeatabilityVarCr;
    }

    public void setRepeatabilityVarCr(BigDecimal repeatabilityVarCr) {
        this.repeatabilityVarCr = repeatabilityVarCr;
    }

    public BigDecimal getOperatorVarCr() {
        return operatorVarCr;
    }

    public void setOperatorVarCr(BigDecimal operatorVarCr) {
        this.operatorVarCr = operatorVarCr;
    }

    public BigDecimal getPartOperatorVarCr() {
        return partOperatorVarCr;
    }

    public void setPartOperatorVarCr(BigDecimal partOperatorVarCr) {
        this.partOperatorVarCr = partOperatorVarCr;
    }

    public BigDecimal getReproducibilityVarCr() {
        return reproducibilityVarCr;
    }

    public void setReproducibilityVarCr(BigDecimal reproducibilityVarCr) {
        this.reproducibilityVarCr = reproducibilityVarCr;
    }

    public BigDecimal getTotalGageRrVarCr() {
        return totalGageRrVarCr;
    }

    public void setTotalGageRrVarCr(BigDecimal totalGageRrVarCr) {
        this.totalGageRrVarCr = totalGageRrVarCr;
    }

    public BigDecimal getPartToPartVarCr() {
        return partToPartVarCr;
    }

    public void setPartToPartVarCr(BigDecimal partToPartVarCr) {
        this.partToPartVarCr = partToPartVarCr;
    }

    public BigDecimal getTotalVarCr() {
        return totalVarCr;
    }

    public void setTotalVarCr(BigDecimal totalVarCr) {
        this.totalVarCr = totalVarCr;
    }

    /**
     * A primitive boolean, so it reads false both when the caller set false and when it never set
     * it; there is no separate unset state.
     */
    public boolean isHistoricalSdUsed() {
        return historicalSdUsed;
    }

    public void setHistoricalSdUsed(boolean historicalSdUsed) {
        this.historicalSdUsed = historicalSdUsed;
    }
}
