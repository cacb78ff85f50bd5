/*
 * Holds three string lists for a normal-curve plot: x positions, overall density values and
 * within-subgroup density values. Setters store the lists as given, and nothing here checks that
 * they have the same length, which pairing by index relies on.
 */
package com.garnedor.spc.core.analysisManage.analysisTool.vo;

import java.util.List;

/**
 * 拟合正态曲线
 */
public class NormalCurvePointVO {
    /**
     * x轴
     */
    private List<String> x;

    /**
     * 总体拟合正态曲线值left轴
     */
    private List<String> overallDensity;


    /**
     * 组内拟合正态曲线LEFT轴值
     */
    private List<String> withinDensity;

    public List<String> getX() {
        return x;
    }

    public void setX(List<String> x) {
        this.x = x;
    }

    public List<String> getOverallDensity() {
        return overallDensity;
    }

    public void setOverallDensity(List<String> overallDensity) {
        this.overallDensity = overallDensity;
    }

    public List<String> getWithinDensity() {
        return withinDensity;
    }

    public void setWithinDensity(List<String> withinDensity) {
        this.withinDensity = withinDensity;
    }
}
