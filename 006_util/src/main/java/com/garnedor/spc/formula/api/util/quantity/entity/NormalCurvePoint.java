/*
 * Despite its name, carries a whole normal curve as three lists: x positions, density under the
 * overall standard deviation, and density under the within-group standard deviation.
 */
package com.garnedor.spc.formula.api.util.quantity.entity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 用于表示分析图中绘制正态曲线上的点。
 */
public class NormalCurvePoint {
    private List<BigDecimal> x;      // X轴坐标 (特定点的值)
    private List<BigDecimal> overallDensity;   // 总体标准差下的概率密度f(x)
    private List<BigDecimal> withinDensity;    // 组内标准差下的概率密度f(x)

    /**
     * Keeps the given list references uncopied and does not check that the three lengths match, so
     * pairing entries by position relies on the code that builds the object.
     */
    public NormalCurvePoint(List<BigDecimal>  x, List<BigDecimal>  overallDensity, List<BigDecimal>  withinDensity) {
        this.x = x;
        this.overallDensity = overallDensity;
        this.withinDensity = withinDensity;
    }

    public List<BigDecimal>  getX() { return x; }
    public void setX(List<BigDecimal>  x) { this.x = x; }
    public List<BigDecimal>  getOverallDensity() { return overallDensity; }
    public void setOverallDensity(List<BigDecimal>  overallDensity) { this.overallDensity = overallDensity; }
    public List<BigDecimal>  getWithinDensity() { return withinDensity; }
    public void setWithinDensity(List<BigDecimal>  withinDensity) { this.withinDensity = withinDensity; }
}
