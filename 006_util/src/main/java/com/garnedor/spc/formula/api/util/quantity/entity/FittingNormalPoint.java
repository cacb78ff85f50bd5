/*
 * Sets three BigDecimal values once in the constructor and exposes only getters, with no method to
 * change them afterwards.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;

/**
 * 正态概率图上的点（X：原始值，Y：理论Z分数，Z：累积百分比）
 */
public class FittingNormalPoint {
    private BigDecimal x;
    private BigDecimal y;
    private BigDecimal z;

    public FittingNormalPoint(BigDecimal x, BigDecimal y, BigDecimal z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BigDecimal getX() { return x; }
    public BigDecimal getY() { return y; }
    public BigDecimal getZ() { return z; }
}
