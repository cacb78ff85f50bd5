/*
 * Groups six standard-deviation values from a gage R&R variance breakdown as BigDecimal. It has
 * plain getters and setters with no checks, so a value can be null or any number unless the code
 * that fills it prevents that.
 */
package com.garnedor.spc.core.analysismsa.msarr.dto;

import java.math.BigDecimal;

/**
 * <p>
 * 量具R&R(交叉)分析参数Dto
 * </p>
 *
 */
public class MsaRrErrorClassProbablityParamDto {

    /**
     * 零件-零件
     */
    private BigDecimal partToPartSd;

    /**
     * 总量具R&R
     */
    private BigDecimal totalGageRrSd;

    /**
     * 总变异
     */
    private BigDecimal totalSd;

    /**
     * 重复性
     */
    private BigDecimal repeatabilitySd;

    /**
     * 评价人间
     */
    private BigDecimal reproducibilitySd;

    /**
     * 评价人 - 零件交互
     */
    private BigDecimal interactionSd;

    /**
     * BigDecimal is immutable, so a caller cannot alter the stored value through the returned
     * reference, only replace it with the setter.
     */
    public BigDecimal getPartToPartSd() {
        return partToPartSd;
    }

    public void setPartToPartSd(BigDecimal partToPartSd) {
        this.partToPartSd = partToPartSd;
    }

    public BigDecimal getTotalGageRrSd() {
        return totalGageRrSd;
    }

    public void setTotalGageRrSd(BigDecimal totalGageRrSd) {
        this.totalGageRrSd = totalGageRrSd;
    }

    public BigDecimal getTotalSd() {
        return totalSd;
    }

    public void setTotalSd(BigDecimal totalSd) {
        this.totalSd = totalSd;
    }

    public BigDecimal getRepeatabilitySd() {
        return repeatabilitySd;
    }

    public void setRepeatabilitySd(BigDecimal repeatabilitySd) {
        this.repeatabilitySd = repeatabilitySd;
    }

    public BigDecimal getReproducibilitySd() {
        return reproducibilitySd;
    }

    public void setReproducibilitySd(BigDecimal reproducibilitySd) {
        this.reproducibilitySd = reproducibilitySd;
    }

    /**
     * Nothing here ties interactionSd to the other five values; whether it is set at all depends
     * on the caller.
     */
    public BigDecimal getInteractionSd() {
        return interactionSd;
    }

    public void setInteractionSd(BigDecimal interactionSd) {
        this.interactionSd = interactionSd;
    }
}
