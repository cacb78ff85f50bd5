/*
 * Fixes the four values of a binomial probability-plot point in the constructor and exposes only
 * getters, so the point cannot be altered through its own methods once built.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;

/**
 * 二项概率图散点（X、Cum(%)、Z、平均排名Z）
 */
public class BinomialPoint {
    private BigDecimal x;     // X值（反正弦变换，弧度）
    private BigDecimal y;     // Cum（百分比形式）
    private BigDecimal z;     // Z值
    private BigDecimal avgZ;  // 平均排名对应的Z值

    public BinomialPoint(BigDecimal x, BigDecimal y, BigDecimal z, BigDecimal avgZ) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.avgZ = avgZ;
    }

    public BigDecimal getX() { return x; }
    public BigDecimal getY() { return y; }
    public BigDecimal getZ() { return z; }
    public BigDecimal getAvgZ() { return avgZ; }
}
